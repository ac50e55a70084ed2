/*
 * Navigation row that sorts ahead of default-weight rows because its weight is -5. mBackToPacks
 * decides where a click leads, and any two Navigate objects count as equal.
 */
package ru.prinoto.stickman.features.editor.widgets.itemchooser.itemsadapter;

class Navigate extends ListElement {
    boolean mBackToPacks;
    Navigate(boolean backToPacks) {
        mWeight = -5;
        mBackToPacks = backToPacks;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Navigate;
    }

    @Override
    public int hashCode() {
        return mWeight;
    }
}
