/*
 * Builds a dummy picture lazily, saves it through the repository, and writes the returned id into
 * the picture before emitting it.
 */
package ru.prinoto.stickman.editor2.fingerpaint.model;

import io.reactivex.Single;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.skeleton.IBonePictureRepository;

/**
 * Makes new bone pictures and stores them, so that they have their database id from the start.
 */
public class BonePictureFactory {

    private final IBonePictureRepository mRepository;

    public BonePictureFactory(@Nonnull IBonePictureRepository repository) {
        mRepository = repository;
    }

    /**
     * A stored picture with one empty frame; the store runs when the Single is subscribed.
     */
    public Single<BonePicture> createEmpty() {
        return Single.fromCallable(BonePicture::dummy)
                .flatMap(pic -> mRepository.saveBonePicture(pic).map(id -> {
                    // Set before the picture is emitted, so subscribers never see the unsaved id.
                    pic.mId = id.intValue();
                    return pic;
                }));
    }
}
