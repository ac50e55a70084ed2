/*
 * Draws an in-memory bitmap through the inherited transform, which every constructor starts as a
 * plain translation to x, y. The bounds map the bitmap's pixel rectangle through that transform.
 * isTrivial scans the pixels row by row for any non-zero alpha. copy shares the same Bitmap and
 * filter but gives the new command its own transform and name.
 */
package ru.prinoto.stickman.editor2.fingerpaint.commands;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A bitmap held in memory and drawn through the command's transform, optionally through a colour
 * filter (e.g. the pale onion skin).
 */
public class BitmapCommand extends AbstractBitmapCommand {

    public Bitmap mBitmap;

    public String mName;

    private final ColorFilter mFilter;

    public BitmapCommand(Bitmap bitmap) {
        this(bitmap, 0, 0, null);
    }

    public BitmapCommand(Bitmap bitmap, float x, float y) {
        this(bitmap, x, y, null);
    }

    public BitmapCommand(Bitmap bitmap, float x, float y, @Nullable ColorFilter filter) {
        mBitmap = bitmap;
        mFilter = filter;
        mTransform.setTranslate(x, y);
    }

    @Override
    public void draw(@Nonnull Canvas canvas, @Nullable float[] offset) {
        // FILTER_BITMAP_FLAG smooths the bitmap when the transform scales or rotates it; a null
        // filter leaves the colours unchanged.
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        p.setColorFilter(mFilter);
        canvas.save();
        if (offset != null) {
            canvas.translate(offset[0], offset[1]);
        }
        canvas.drawBitmap(mBitmap, mTransform, p);
        canvas.restore();
    }

    @Override
    public RectF boundingBox() {
        RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        // mapRect gives the axis-aligned box of the transformed rectangle, so a 10 by 20 bitmap
        // rotated 90 degrees yields a 20 by 10 box.
        mTransform.mapRect(r);
        return r;
    }

    /**
     * @return true if the bitmap is missing or has no visible pixel
     */
    public boolean isTrivial() {
        if (mBitmap == null) {
            return true;
        }
        int w = mBitmap.getWidth();
        // One row buffer is reused for every line, so the scan holds w ints instead of the whole
        // bitmap.
        int[] row = new int[w];
        for (int y = 0; y < mBitmap.getHeight(); y++) {
            mBitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int px : row) {
                // Returns at the first pixel with any alpha; only a fully transparent bitmap is
                // read to the end.
                if (Color.alpha(px) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public BitmapCommand copy() {
        // The Bitmap object is shared, not duplicated, so pixel changes show in both commands.
        BitmapCommand c = new BitmapCommand(mBitmap, 0, 0, mFilter);
        c.mTransform.set(mTransform);
        c.mName = mName;
        return c;
    }
}
