/*
 * Lets the items presenter refresh its list, open the item editor, or launch an author's URI.
 */
package ru.prinoto.stickman.features.editor.widgets.itemchooser.itemsadapter;

import android.net.Uri;

/**
 * Contract between the items list and its presenter.
 */
public interface ItemsAdapterContract {

    /**
     * The items list.
     */
    interface View {
        void notifyDataChanged();

        void launchItemEditor();

        void launchAuthorAd(Uri uri);
    }
}
