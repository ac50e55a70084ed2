/*
 * Wraps an async LRU cache keyed by bone picture id, with a capacity of 64, whose values come from
 * the repository's front picture and whose misses are answered by a stub.
 */
package ru.prinoto.stickman.editor2.skeleton.cache;

import com.lansatro.commons.utils.AsyncLruCache;
import com.lansatro.commons.utils.BitmapUtils;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.skeleton.DisplayThumb;
import ru.prinoto.stickman.editor2.skeleton.IBonePictureRepository;

/**
 * Front frames of the bone pictures that the skeleton editor draws. A picture not yet cached is
 * loaded in the background and drawn as an empty pixel until {@link BonepicCachedEvent} comes.
 */
public class BonePicturesCache {

    private static final int CAPACITY = 64;

    private final AsyncLruCache<Long, DisplayThumb> mCache;

    public BonePicturesCache(@Nonnull IBonePictureRepository repo) {
        // BonepicCachedEvent::new is the factory the cache is given for the event it posts once a
        // value has loaded.
        mCache = new AsyncLruCache<Long, DisplayThumb>(BonepicCachedEvent::new, CAPACITY) {
            @Override
            public DisplayThumb createValue(Long id) {
                return repo.frontPictureOf(id);
            }

            @Override
            public DisplayThumb createStub(Long id) {
                // The stub uses the shared BitmapUtils.pixel bitmap and leaves the pads and state
                // at 0.
                DisplayThumb stub = new DisplayThumb();
                stub.bitmap = BitmapUtils.pixel;
                return stub;
            }
        };
    }

    @Nonnull
    public DisplayThumb getFrontFrame(long bonePictureId) {
        // Never null: a miss gives the stub while the real picture loads.
        return mCache.get(bonePictureId);
    }

    /**
     * Forgets the picture, so it is read again from the repository when next drawn.
     */
    public void evict(long bonePictureId) {
        // PictureState.restore calls this after rewriting a picture's frames, so the old front
        // frame is not drawn again.
        mCache.remove(bonePictureId);
    }
}
