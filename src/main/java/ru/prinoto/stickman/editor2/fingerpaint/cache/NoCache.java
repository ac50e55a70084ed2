/*
 * Loads each bitmap synchronously on its first get and keeps it in a map until evictAll, so
 * repeated gets of one id reach the repository once. A load that yields null is stored, but it
 * still reads as missing, so the next get loads again.
 */
package ru.prinoto.stickman.editor2.fingerpaint.cache;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.data.assets.SvgBitmapsRepository;

/**
 * Loads bitmaps from the repository at once on the calling thread, for one-off work such as
 * rasterization. Loaded bitmaps are kept until evictAll.
 */
public class NoCache implements IBitmapsCache {

    private final SvgBitmapsRepository mRepository;
    private final Map<String, Bitmap> mLoaded = new HashMap<>();

    public NoCache(@Nonnull SvgBitmapsRepository repository) {
        mRepository = repository;
    }

    @Override
    public Bitmap get(@Nonnull String id) {
        Bitmap bm = mLoaded.get(id);
        if (bm == null) {
            bm = mRepository.loadEmbeddedBitmap(id);
            mLoaded.put(id, bm);
        }
        return bm;
    }

    @Override
    public int[] getBounds(@Nonnull String id) {
        Bitmap bm = mLoaded.get(id);
        // A loaded bitmap gives its own size; otherwise the bounds come from the repository
        // without loading the bitmap.
        return bm != null ? new int[] {bm.getWidth(), bm.getHeight()} : mRepository.loadEmbeddedBitmapBounds(id);
    }

    /**
     * Nothing else ever drops loaded bitmaps, so the map only grows until this is called.
     */
    public void evictAll() {
        mLoaded.clear();
    }
}
