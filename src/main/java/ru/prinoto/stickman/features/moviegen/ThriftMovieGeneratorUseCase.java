/*
 * Produces the movie as a stream of frames rather than all at once. generateChunks interpolates
 * each consecutive pair of source frames on the SingleTaskExecutor thread and emits each
 * interpolated list. generate flattens these lists in order, applies frame-by-frame animation
 * state, numbers the frames and feeds each to the dialog logbook. buildObservable gathers the
 * frames into a fresh Scene, emits each frame id, and on completion stores that scene on the stage
 * as an already completed future. Nothing runs until subscription.
 */
package ru.prinoto.stickman.features.moviegen;

import com.google.inject.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.CartoonStage;
import ru.prinoto.stickman.generator.interpolator.ConstantLengthInterpolator;
import ru.prinoto.stickman.generator.interpolator.IInterpolator;
import ru.prinoto.stickman.generator.interpolator.NullInterpolator;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;

public class ThriftMovieGeneratorUseCase {

    private final static String TAG = "ThriftMovieGenerator";

    private final CartoonStage mCartoonStage;
    private final OngoingAnimations mFBFLogbook;
    /**
     * Built from the stage's scene at construction and fed every generated frame during
     * generation.
     */
    public final OngoingDialogs mDialogLogbook;

    public ThriftMovieGeneratorUseCase(@Nonnull CartoonStage cartoonStage) {
        mCartoonStage = cartoonStage;
        mFBFLogbook = new OngoingAnimations(cartoonStage);
        mDialogLogbook = new OngoingDialogs(cartoonStage.scene());
    }

    public Observable<Frame> generate() {
        Scene fromScene = mCartoonStage.scene();
        // Throws at call time, before any Observable exists, when the scene has fewer than two
        // frames.
        Preconditions.checkArgument(fromScene.getFrames().size() > 1);

        // copy parameters from our current scene, make a new "generated" scene
        Scene genScene = mCartoonStage.makeScene();
        genScene.mConfig.copy(fromScene.mConfig);
        genScene.mSize = fromScene.mSize;
        genScene.mSpeedMods = fromScene.mSpeedModifier.getFineSpeedValues(fromScene.getFramesNumber());
        fromScene.mMasks.copyInto(genScene.mMasks); // copy masks as is
        genScene.mUnitAnimations.putAll(fromScene.mUnitAnimations); // copy animations assigned to objects

        // Created per generate call, so resubscribing the same Observable continues numbering from
        // where it stopped.
        AtomicInteger counter = new AtomicInteger(0);
        return generateChunks(fromScene, genScene) // Observable<List<Frame>>
                .concatMap(Observable::fromIterable) // Observable<Frame>
                .map(mFBFLogbook::applyFBF)
                .doOnNext(f -> f.setId(counter.getAndIncrement()))
                .doOnNext(mDialogLogbook::collectSpeechPoints);
    }

    private Observable<List<Frame>> generateChunks(@Nonnull Scene fromScene, @Nonnull Scene genScene) {
        // Chosen once per generation, based on the source scene's mNoInterpolation flag.
        IInterpolator interpolator = fromScene.mConfig.mNoInterpolation ? new NullInterpolator() : new ConstantLengthInterpolator();

        return Observable.<List<Frame>>create(framesObs -> {
            // Loops i from 0 to n-2, pairing frame i with i+1. Example: with 4 frames, 3 chunks
            // are emitted, each holding at least one frame because the count is raised to 1.
            for (int frameStart = 0; frameStart < fromScene.getFramesNumber() - 1; frameStart++) {
                Frame from = fromScene.getFrames().get(frameStart);
                framesObs.onNext(
                        interpolator.interpolate(from, fromScene.getFrames().get(frameStart + 1),
                                fromScene.mConfig.mNoInterpolation ? Math.max((int) (genScene.mConfig.mNoInterpolationFramesNumber * genScene.getSpeedMod(frameStart)), 1) :
                                        Math.max((int) (genScene.mConfig.mInterframesNumber * genScene.getSpeedMod(frameStart)), 1),
                                genScene)
                );
            }
            framesObs.onComplete();
        }).subscribeOn(Schedulers.from(SingleTaskExecutor.instance));
    }

    public Observable<Integer> buildObservable() {
        // A separate scene with the same copied settings collects the frames, because generate
        // does not expose its own genScene.
        Scene movie = mCartoonStage.makeScene();
        Scene fromScene = mCartoonStage.scene();
        movie.mConfig.copy(fromScene.mConfig);
        movie.mSize = fromScene.mSize;
        movie.mSpeedMods = fromScene.mSpeedModifier.getFineSpeedValues(fromScene.getFramesNumber());
        fromScene.mMasks.copyInto(movie.mMasks);
        movie.mUnitAnimations.putAll(fromScene.mUnitAnimations);
        return generate()
                .doOnNext(movie::addFrame)
                .map(Frame::getId)
                .doOnComplete(() -> {
                    // Stored only on completion; an error or disposal leaves the stage's previous
                    // future in place.
                    mCartoonStage.mLastGeneratedMovie = CompletableFuture.completedFuture(movie);
                });
    }

}
