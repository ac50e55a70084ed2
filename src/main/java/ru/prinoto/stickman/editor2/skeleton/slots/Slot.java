/*
 * Pairs a list index with an item file name; the empty marker is the literal "-".
 */
package ru.prinoto.stickman.editor2.skeleton.slots;

/**
 * A place in the items list: its number and the item file that fills it, "-" when empty.
 */
public class Slot {

    public int mIndex;

    public String mName;

    public Slot(int index, String name) {
        mIndex = index;
        mName = name;
    }

    /**
     * A null name does not count as empty, since only "-" matches.
     */
    public boolean isEmpty() {
        return "-".equals(mName);
    }
}
