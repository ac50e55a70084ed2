/*
 * Directory list element with weight 0 and its own ordering among directories.
 */
package ru.prinoto.stickman.features.editor.widgets.itemchooser.itemsadapter;

import ru.prinoto.stickman.units.manifest.Dir;
import ru.prinoto.stickman.units.manifest.Manifest;

/**
 * List element wrapping a directory
 */
class ElemDir extends ListElement {

    Dir mDir;

    ElemDir(Dir dir) {
        super();
        mWeight = 0;
        mDir = dir;
    }

    @Override
    public int compareTo(ListElement another) {
        if (another instanceof ElemDir) {
            Dir dir = ((ElemDir) another).mDir;
            // Any element compared against the custom directory sorts after it.
            if (dir.mDirName.equals(Manifest.CUSTOM_DIR_NAME)) {
                return 1;
            }
            // Reversed operands sort names descending: this "a" against "b" gives a positive
            // result.
            return dir.mDirName.compareTo(mDir.mDirName);
        }
        return super.compareTo(another);
    }
}
