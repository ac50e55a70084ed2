/*
 * Base type for chooser rows. compareTo orders rows by ascending mWeight, which defaults to zero.
 */
package ru.prinoto.stickman.features.editor.widgets.itemchooser.itemsadapter;

public abstract class ListElement implements Comparable<ListElement> {
    int mWeight = 0;

    @Override
    public int compareTo(ListElement another) {
        return Integer.compare(mWeight, another.mWeight);
    }
}
