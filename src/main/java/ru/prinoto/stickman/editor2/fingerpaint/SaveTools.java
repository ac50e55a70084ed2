/*
 * Saves finger-paint results. A drawn background travels as a Bg holding its full bitmap,
 * thumbnail and command queue. A bone picture is rasterized and its frames written to the
 * presenter's picture repository inside a Single that runs off the main thread. Nothing happens
 * until the Single is subscribed.
 */
package ru.prinoto.stickman.editor2.fingerpaint;

import android.graphics.Bitmap;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.fingerpaint.commands.CommandsQueue;
import ru.prinoto.stickman.editor2.fingerpaint.model.BonePainterPresenter;
import ru.prinoto.stickman.editor2.fingerpaint.model.BonePicture;

/**
 * Saving the finger-paint results: bone pictures go to the bone pictures database, and
 * backgrounds are handed to the assets repository as a {@link Bg}.
 */
public class SaveTools {

    /**
     * A drawn background: the rendered bitmap, its thumbnail and the commands that draw it.
     */
    public static class Bg {
        /** Width and height of a background thumbnail. */
        public static final int[] THUMB_SIZE = {196, 196};

        /**
         * The full-size render of the background.
         */
        public Bitmap mBitmap;
        /**
         * The thumbnail, sized by THUMB_SIZE.
         */
        public Bitmap mThumb;
        /**
         * The commands that redraw the background.
         */
        public CommandsQueue mCommands;
    }

    /**
     * Renders every frame of the picture from its commands (scaled down by the drawing scale) and
     * replaces the stored frames of the picture with them, on an io thread.
     */
    public static Single<BonePicture> saveBonePicture(@Nonnull BonePicture pic,
                                                      @Nonnull BonePainterPresenter presenter) {
        // fromCallable defers the work until subscription; an exception in the callable reaches
        // the subscriber's onError.
        return Single.fromCallable(() -> {
            // Rasterizes first so that the frames written next hold the fresh bitmaps; the
            // presenter's SVG repository is passed along for the rasterizing.
            Rasterization.rasterize(pic, FingerDrawView.SCALE, presenter.svgRepo());
            // Stores the picture's frames under its id.
            presenter.bonepicRepo().setFramesToBone(pic.mId, pic.mFrames.values());
            // Emits the same picture object that was passed in.
            return pic;
        }).subscribeOn(Schedulers.io());
    }
}
