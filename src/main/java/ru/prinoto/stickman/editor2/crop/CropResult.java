/*
 * Immutable result of a crop: the bitmap, the optional outline and two offsets, all fixed at
 * construction.
 */
package ru.prinoto.stickman.editor2.crop;

import android.graphics.Bitmap;

import javax.annotation.Nullable;

import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;

/**
 * A cut-out picture: the bitmap, the outline it was cut along (if any) and where the edge start
 * lies inside the bitmap.
 */
public class CropResult {

    public final Bitmap bitmap;
    @Nullable
    public final BezierCurve curve;
    /**
     * Horizontal and vertical offsets of the edge start inside the bitmap, in bitmap pixels.
     */
    public final float xpad;
    public final float ypad;

    public CropResult(Bitmap bitmap, @Nullable BezierCurve curve, float xpad, float ypad) {
        this.bitmap = bitmap;
        this.curve = curve;
        this.xpad = xpad;
        this.ypad = ypad;
    }
}
