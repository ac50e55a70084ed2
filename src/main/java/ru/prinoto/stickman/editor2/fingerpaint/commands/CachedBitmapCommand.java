/*
 * Places a repository bitmap known only by its stored id. The four-argument draw takes a cache and
 * a paint and fetches the bitmap at draw time; the plain ICommand draw paints nothing. Bounds
 * collapse to a point, and copy keeps only the id and the transform.
 */
package ru.prinoto.stickman.editor2.fingerpaint.commands;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.editor2.fingerpaint.cache.IBitmapsCache;

/**
 * A bitmap kept in the bitmaps repository and referred to by its stored id. It is drawn only
 * through a bitmaps cache, and its size is known only to the cache.
 */
public class CachedBitmapCommand extends AbstractBitmapCommand {

    public final String mStoredId;

    public CachedBitmapCommand(@Nonnull String storedId) {
        mStoredId = storedId;
    }

    /**
     * Draws nothing while the cache has not loaded the bitmap yet.
     */
    public void draw(@Nonnull Canvas canvas, @Nullable float[] offset, @Nonnull IBitmapsCache cache,
                     @Nonnull Paint paint) {
        Bitmap bm = cache.get(mStoredId);
        // A null answer skips the command entirely; no placeholder is painted.
        if (bm == null) {
            return;
        }
        canvas.save();
        if (offset != null) {
            canvas.translate(offset[0], offset[1]);
        }
        canvas.drawBitmap(bm, mTransform, paint);
        canvas.restore();
    }

    /**
     * Without a cache the bitmap can't be had, so nothing is drawn.
     */
    @Override
    public void draw(@Nonnull Canvas canvas, @Nullable float[] offset) {
    }

    /**
     * Without a cache the size is unknown: the box is the transformed origin only.
     */
    @Override
    public RectF boundingBox() {
        RectF r = new RectF();
        // Mapping the empty rectangle at the origin gives a zero-size box wherever the transform
        // sends 0,0: a translation by 5,7 gives 5,7,5,7.
        mTransform.mapRect(r);
        return r;
    }

    @Override
    public CachedBitmapCommand copy() {
        CachedBitmapCommand c = new CachedBitmapCommand(mStoredId);
        // The id string is shared and only the matrix values are copied, so the copy moves
        // independently.
        c.mTransform.set(mTransform);
        return c;
    }
}
