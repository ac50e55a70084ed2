/*
 * Serves bitmaps for cached bitmap commands from an AsyncLruCache keyed by stored id, capped at
 * CAPACITY entries. Its createValue loads a bitmap through the repository's loadEmbeddedBitmap,
 * and its createStub supplies null as the placeholder. BitmapLoadedEvent::new is handed over as
 * the event factory. Bounds skip the cache and come straight from the repository, so a bitmap's
 * size is known even before the bitmap itself is.
 */
package ru.prinoto.stickman.editor2.fingerpaint.cache;

import android.graphics.Bitmap;

import com.lansatro.commons.utils.AsyncLruCache;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.data.assets.SvgBitmapsRepository;

/**
 * Loads bitmaps from the repository on an io thread and keeps the most recent ones. A bitmap
 * that is not loaded yet is answered with null, and a {@link BitmapLoadedEvent} is posted once it
 * is, so the screen can redraw.
 */
public class AsyncBitmapsCache implements IBitmapsCache {

    /**
     * Entry limit handed to the cache.
     */
    private static final int CAPACITY = 32;

    private final SvgBitmapsRepository mRepository;
    private final AsyncLruCache<String, Bitmap> mCache;

    public AsyncBitmapsCache(@Nonnull SvgBitmapsRepository repository) {
        mRepository = repository;
        mCache = new AsyncLruCache<String, Bitmap>(BitmapLoadedEvent::new, CAPACITY) {
            @Override
            public Bitmap createValue(String key) {
                return mRepository.loadEmbeddedBitmap(key);
            }

            @Override
            public Bitmap createStub(String key) {
                // A null stub is what makes get answer null while a load is pending;
                // CachedBitmapCommand.draw then draws nothing for that id.
                return null;
            }
        };
    }

    @Override
    public Bitmap get(@Nonnull String id) {
        return mCache.get(id);
    }

    @Override
    public int[] getBounds(@Nonnull String id) {
        // Read from the repository on every call; nothing here keeps the result.
        return mRepository.loadEmbeddedBitmapBounds(id);
    }
}
