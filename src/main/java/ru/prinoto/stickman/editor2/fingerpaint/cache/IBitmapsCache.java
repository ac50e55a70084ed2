package ru.prinoto.stickman.editor2.fingerpaint.cache;

import android.graphics.Bitmap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Gives the bitmaps that cached bitmap commands refer to by their stored id.
 */
public interface IBitmapsCache {

    /**
     * @return the bitmap, or null while it is not available yet
     */
    @Nullable
    Bitmap get(@Nonnull String id);

    /**
     * @return width and height of the stored bitmap
     */
    int[] getBounds(@Nonnull String id);
}
