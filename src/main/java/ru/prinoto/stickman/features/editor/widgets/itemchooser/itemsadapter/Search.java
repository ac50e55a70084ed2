/*
 * Another ListElement subtype, set apart from the others only by its weight.
 */
package ru.prinoto.stickman.features.editor.widgets.itemchooser.itemsadapter;

/**
 * List element opening the search dialog; weight 5 puts it after the configuration element.
 */
class Search extends ListElement {

    Search() {
        super();
        mWeight = 5;
    }
}
