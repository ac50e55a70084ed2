/*
 * Plain mutable holder of naming, SVG options, a thumbnail and a destination path for saving.
 */
package ru.prinoto.stickman.editor2.data;

import android.graphics.Bitmap;

public class SaveItemConfig {

    public String ownName;

    public String packName;

    public boolean withSVG;

    public boolean oldSVGFormat;

    public Bitmap thumb;

    public String dstPath;
}
