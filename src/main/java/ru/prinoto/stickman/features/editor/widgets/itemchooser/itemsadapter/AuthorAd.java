/*
 * List element holding a Uri; its constructor sets weight 1.
 */
package ru.prinoto.stickman.features.editor.widgets.itemchooser.itemsadapter;

import android.net.Uri;

class AuthorAd extends ListElement {

    Uri mUri;

    AuthorAd(Uri uri) {
        super();
        mWeight = 1;
        this.mUri = uri;
    }

}
