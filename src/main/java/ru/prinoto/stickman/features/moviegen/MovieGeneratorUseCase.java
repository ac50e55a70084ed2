/*
 * Builds a new Scene by interpolating between consecutive frames of the stage's current scene.
 * buildObservable hands generate to the shared one-task executor, stores the resulting Future on
 * the stage, and returns a BehaviorSubject that reports how many source frames have been started,
 * then completes or errors. Inside generate the frame range is cut into one slice per processor,
 * and the slices run on a fixed pool. Their results are joined in submission order, then
 * frame-by-frame animations are applied in sequence through OngoingAnimations. cancel interrupts
 * the slice futures of the most recent generate run.
 */
package ru.prinoto.stickman.features.moviegen;

import android.util.Log;

import com.google.inject.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.CartoonStage;
import ru.prinoto.stickman.generator.interpolator.ConstantLengthInterpolator;
import ru.prinoto.stickman.generator.interpolator.IInterpolator;
import ru.prinoto.stickman.generator.interpolator.NullInterpolator;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;

public class MovieGeneratorUseCase {

    private final static String TAG = "MovieGenerator";

    /**
     * Both the pool size and the number of slices per run; equals the processor count seen when
     * the instance is built.
     */
    private final int THREADS_NUMBER = threadsNumber();

    private final ExecutorService mSliceExecutor = Executors.newFixedThreadPool(THREADS_NUMBER);

    private final CartoonStage mCartoonStage;
    private final int mStartIndex, mEndIndex;
    private final OngoingAnimations mFBFLogbook;

    /**
     * Replaced by each generate run once its slices are submitted; until then it is null and
     * cancel does nothing.
     */
    private CancelHandler mCancelHandler;

    public static class CancelHandler {

        private final Collection<? extends Future<?>> mFutures;

        private CancelHandler(Collection<? extends Future<?>> futures) {
            mFutures = futures;
        }

        void cancel() {
            // cancel(true) interrupts running slices, and doGenerateSlice stops at its next
            // interrupt check; the joining future.get then throws and generate reports the error.
            mFutures.forEach(f -> f.cancel(true));
        }
    }

    private int threadsNumber() {
        return Runtime.getRuntime().availableProcessors();
    }

    public MovieGeneratorUseCase(@Nonnull CartoonStage cartoonStage) {
        // Default range spans the whole scene, from index 0 to the scene's lastIndex().
        this(cartoonStage, 0, cartoonStage.scene().lastIndex());
    }

    public MovieGeneratorUseCase(@Nonnull CartoonStage cartoonStage, int start, int end) {
        mCartoonStage = cartoonStage;
        mStartIndex = start;
        mEndIndex = end;
        mFBFLogbook = new OngoingAnimations(cartoonStage);
    }

    public Observable<Integer> buildObservable() {
        // Starting at 0 means a subscriber gets a value immediately, before any frame is
        // processed.
        BehaviorSubject<Integer> subject = BehaviorSubject.createDefault(0);
        try {
            // SingleTaskExecutor takes a task only when its thread is idle, so a second request
            // while generating is rejected and surfaces as onError; mLastGeneratedMovie then keeps
            // its earlier value.
            mCartoonStage.mLastGeneratedMovie = SingleTaskExecutor.instance.submit(() -> generate(mCartoonStage, mStartIndex, mEndIndex, subject));
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "Rejected task");
            subject.onError(e);
        } catch (Exception e) {
            e.printStackTrace();
            subject.onError(e);
        }

        return subject;
    }

    /**
     * Same as the no-argument form but uses the given range instead of the one fixed at
     * construction.
     */
    public Observable<Integer> buildObservable(int startIndex, int endIndex) {
        BehaviorSubject<Integer> subject = BehaviorSubject.createDefault(0);
        try {
            mCartoonStage.mLastGeneratedMovie = SingleTaskExecutor.instance.submit(() -> generate(mCartoonStage, startIndex, endIndex, subject));
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "Rejected task");
            subject.onError(e);
        } catch (Exception e) {
            e.printStackTrace();
            subject.onError(e);
        }
        return subject;
    }

    public void cancel() {
        if (mCancelHandler != null) {
            mCancelHandler.cancel();
        }
    }

    /**
     * Generation algorithm without checking if the same sets, types of objects are present on
     * two start and end frames of the range
     */
    private Scene generate(@Nonnull CartoonStage stage, int startFrame, int endFrame, @Nonnull BehaviorSubject<Integer> progress) throws Exception {
        Scene fromScene = stage.scene();
        try {
            // At least two frames are needed because every step interpolates frame i toward frame
            // i+1.
            Preconditions.checkArgument(fromScene.getFrames().size() > 1);
        } catch (IllegalArgumentException e) {
            progress.onError(e);
            throw e;
        }

        // copy parameters from our current scene, make a new "generated" scene
        Scene genScene = stage.makeScene();
        genScene.mConfig.copy(fromScene.mConfig);
        genScene.mSize = fromScene.mSize;
        // Speed modifiers are expanded to one value per source frame and read back through
        // genScene.getSpeedMod(i) while slicing.
        genScene.mSpeedMods = fromScene.mSpeedModifier.getFineSpeedValues(fromScene.getFramesNumber());

        // copy masks as is
        fromScene.mMasks.copyInto(genScene.mMasks);

        // Unit animations are copied only when the range reaches the last source frame.
        if (endFrame == fromScene.getFramesNumber() - 1) {
            // copy animations assigned to objects
            genScene.mUnitAnimations.putAll(fromScene.mUnitAnimations);
        }

        // interpolate
        List<Future<List<Frame>>> futures = new LinkedList<>();
        // Example: startFrame 0, endFrame 10, 4 threads gives granularity 2 and slices [0,2),
        // [2,4), [4,6), [6,10); the last slice takes the remainder. With fewer steps than threads
        // granularity is 0, so every slice but the last is empty.
        int granularFrames = endFrame - startFrame;
        int granularity = granularFrames / THREADS_NUMBER;
        // Shared by all slices, so progress counts steps started across threads, not their order.
        AtomicInteger f = new AtomicInteger();
        for (int s = 0; s < THREADS_NUMBER; s++) {
            int rangeStart = s * granularity;
            // Slice ends are exclusive source indices; endFrame itself is only ever the target of
            // the final step.
            int rangeEnd = s == THREADS_NUMBER - 1 ? granularFrames : rangeStart + granularity;
            futures.add(mSliceExecutor.submit(() -> doGenerateSlice(startFrame + rangeStart, startFrame + rangeEnd, fromScene, genScene, f, progress)));
        }

        mCancelHandler = new CancelHandler(futures);

        long start= System.currentTimeMillis();

        // put frames in the right order
        try {
            // Futures are read in submission order, so frames land in source order whatever order
            // the slices finish in; each get blocks until its slice is done.
            for (Future<List<Frame>> future : futures) {
                genScene.getFrames().addAll(future.get());
            }
        } catch (Exception e) {
            // Failure or cancellation of any slice errors the progress stream and also fails the
            // Future stored on the stage.
            progress.onError(e);
            throw e;
        }

        // generate FBF animations
        genScene.getFrames().forEach(mFBFLogbook::applyFBF);

        genScene.ffToStart();

        progress.onComplete();

        return genScene;
    }

    /**
     * Numbers the frames 0, 1, 2... in list order.
     */
    private void assignFrameNumbers(Scene genScene) {
        int i = 0;
        for(Frame frame : genScene.getFrames()) {
            frame.setId(i++);
        }
    }

    /**
     * For each source index i in [frameStart, frameEnd) it interpolates frame i to i+1. The
     * interframe count is the configured number times the speed modifier for i, truncated, and
     * never below 1. Example: 10 interframes with modifier 0.25 gives 2, while modifier 0.05 gives
     * 0, which is raised to 1.
     */
    private static List<Frame> doGenerateSlice(int frameStart, int frameEnd, @Nonnull Scene fromScene, @Nonnull Scene genScene,
                                               @Nonnull AtomicInteger counter,
                                               @Nonnull BehaviorSubject<Integer> progress) {
        Log.e(TAG, "gen slice " + frameStart + " -> " + frameEnd);
        final List<Frame> sceneSlice = new LinkedList<>();
        // Empty slices occur when granularity is 0.
        if (frameStart == frameEnd) {
            return sceneSlice;
        }

        IInterpolator interpolator = fromScene.mConfig.mNoInterpolation ? new NullInterpolator() : new ConstantLengthInterpolator();
        for (int i = frameStart; i < frameEnd; i++) {
            progress.onNext(counter.incrementAndGet());
            Frame from = fromScene.getFrames().get(i);
            List<Frame> interp = interpolator.interpolate(from, fromScene.getFrames().get(i + 1),
                    fromScene.mConfig.mNoInterpolation ? Math.max((int) (genScene.mConfig.mNoInterpolationFramesNumber * genScene.getSpeedMod(i)), 1) : Math.max((int) (genScene.mConfig.mInterframesNumber * genScene.getSpeedMod(i)), 1),
                    genScene);

            // Checked after each step: an interrupt from cancel or a null interpolation ends the
            // slice, returning the frames gathered so far. Thread.interrupted also clears the
            // flag.
            if (Thread.interrupted() || interp == null) {
                Log.d(TAG, "generate: interrupted");
                return sceneSlice;
            }

            sceneSlice.addAll(interp);
        }
        return sceneSlice;
    }

    /**
     * Returns whatever future the stage last stored, which any generator writing that field may
     * have replaced.
     */
    public Future<Scene> getMovie() {
        return mCartoonStage.mLastGeneratedMovie;
    }

}
