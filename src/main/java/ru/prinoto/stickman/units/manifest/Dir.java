/*
 * Named folder grouping items within a pack; equality and hashing use only the folder name, so two
 * Dir objects with the same name but different item lists count as the same key.
 */
package ru.prinoto.stickman.units.manifest;

import java.util.LinkedList;
import java.util.List;

public class Dir implements IItem {

    public List<Item> mItems = new LinkedList<>();
    public String mDirName;

    public Dir(String dirName) {
        mDirName = dirName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Dir) {
            return mDirName.equals(((Dir) obj).mDirName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mDirName.hashCode();
    }
}
