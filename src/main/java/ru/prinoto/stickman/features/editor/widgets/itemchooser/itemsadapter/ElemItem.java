/*
 * Item list element with weight 2 that orders items among themselves and defers to the base
 * comparison for other element kinds.
 */
package ru.prinoto.stickman.features.editor.widgets.itemchooser.itemsadapter;

import ru.prinoto.stickman.units.manifest.Item;

/**
 * List element wrapping an item; items with a full name come first, then by system name
 */
class ElemItem extends ListElement {

    Item mItem;

    ElemItem(Item item) {
        super();
        mWeight = 2;
        mItem = item;
    }

    @Override
    public int compareTo(ListElement another) {
        if (another instanceof ElemItem) {
            Item otherItem = ((ElemItem) another).mItem;
            if (mItem.mFullName == null && otherItem.mFullName != null) {
                return 1;
            }
            if (otherItem.mFullName == null && mItem.mFullName != null) {
                return -1;
            }
            // Reached when both items have a full name or neither does; system names then sort
            // ascending, so "a" comes before "b".
            return mItem.mSystemName.compareTo(otherItem.mSystemName);
        }
        return super.compareTo(another);
    }
}
