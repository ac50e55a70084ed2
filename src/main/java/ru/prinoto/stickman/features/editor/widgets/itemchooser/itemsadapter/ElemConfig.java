/*
 * ListElement subtype that differs from the base only by the weight it sets.
 */
package ru.prinoto.stickman.features.editor.widgets.itemchooser.itemsadapter;

/**
 * List element opening the packs configuration; weight 4 puts it after the items.
 */
class ElemConfig extends ListElement {

    ElemConfig() {
        super();
        mWeight = 4;
    }
}
