/*
 * A ListElement subtype whose only difference from the base is the weight set in its constructor.
 */
package ru.prinoto.stickman.features.editor.widgets.itemchooser.itemsadapter;

/**
 * List element inviting the user to make an item in the items editor; weight 6 puts it last.
 */
class EditorAd extends ListElement {

    EditorAd() {
        super();
        mWeight = 6;
    }
}
