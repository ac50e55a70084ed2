/*
 * Base for preview presenters: it wraps a CartoonStage, sets up a scene presenter to draw with the
 * camera applied and the movie area clipped, and pairs a movie generator with a player scheduled
 * on the Android main thread. Subclasses implement the request methods, combining the
 * requestPreview variants, which return generation observables, with startPlayback, which
 * positions the scene, notifies the optional callback and returns the player stream.
 * doStopPlayback emits on a valve subject shared with every stream built by startPlayback, and
 * getMovieSync and getProgress read the stage's movie future without blocking on unfinished work.
 */
package ru.prinoto.stickman.features.preview;

import com.lansatro.commons.utils.BuildType;
import com.lansatro.commons.utils.Perks;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.CartoonStage;
import ru.prinoto.stickman.features.editor.widgets.presenters.DrawingConfig;
import ru.prinoto.stickman.features.editor.widgets.presenters.SVPresenter;
import ru.prinoto.stickman.features.moviegen.MovieGeneratorUseCase;
import ru.prinoto.stickman.features.moviegen.MoviePlayerUseCase;
import ru.prinoto.stickman.units.Scene;

public abstract class AbstractPreviewPresenter {
    /**
     * Cap on the end index requested by requestSingleChunkPreview.
     */
    static final int DEFAULT_CHUNK = 150;

    public interface IPlaybackCallback {
        void onStarted(@Nonnull Scene movie, int currentFrame);
        void onStopped();
    }

    protected final CartoonStage mCartoonStage;
    protected SVPresenter mStickmanPresenter;
    protected final MovieGeneratorUseCase mGeneratorUseCase;
    protected final MoviePlayerUseCase mPlayerUseCase;
    private final PublishSubject<Long> mPlaybackValve = PublishSubject.create();
    protected final IPlaybackCallback mPlaybackCallback;

    public AbstractPreviewPresenter(CartoonStage stage) {
        // Defaults to the whole scene, frames 0 through lastIndex, with no playback callback.
        this(stage, 0, stage.scene().lastIndex(), null);
    }

    public AbstractPreviewPresenter(CartoonStage stage, int startFrom, int endAt,
                                    @Nullable IPlaybackCallback playbackCallback) {
        mCartoonStage = stage;
        mStickmanPresenter = SVPresenter.fromScene(stage.scene());
        mPlaybackCallback = playbackCallback;

        DrawingConfig config = mStickmanPresenter.getDrawingConfig();
        config.mApplyCamera = true;
        config.mIsPreview = true;
        config.mClipMovieArea = true;

        // The main-thread scheduler means player emissions reach subscribers on the UI thread.
        mPlayerUseCase = new MoviePlayerUseCase(16L, AndroidSchedulers.mainThread());
        mGeneratorUseCase = new MovieGeneratorUseCase(stage, startFrom, endAt);
    }

    private static int restrict(int frNumber) {
        int pframes = !BuildType.isGPlayPaid() ? Perks.getInt("maxpframes") : 0;
        if (pframes != 0) {
            return Math.min(frNumber, pframes);
        } else {
            return frNumber;
        }
    }

    public final CartoonStage stage() {
        return mCartoonStage;
    }

    public final Scene scene() {
        return stage().scene();
    }

    abstract public IPreviewView getView();



    ////////////////////////
    // ---- REQUESTS ---- //
    ////////////////////////

    abstract public void onGenerateRequested();

    abstract public void startPlaying();

    abstract public void onStopPlaybackRequested(boolean updateView);

    abstract public void onSetPlaybackProgress(int percent);

    ///////////////////////
    // ---- \REQUESTS ---- //
    ///////////////////////


    protected Observable<Integer> requestSingleChunkPreview() {
        // The end index is the smaller of lastIndex and 150: a scene with lastIndex 39 requests 0
        // to 39, and one with lastIndex 999 requests 0 to 150.
        return mGeneratorUseCase.buildObservable(0, Math.min(scene().lastIndex(), DEFAULT_CHUNK));
    }

    protected Observable<Integer> requestPreview(int startAt, int upto) {
        return mGeneratorUseCase.buildObservable(startAt, upto);
    }

    protected Observable<Integer> requestPreview() {
        return mGeneratorUseCase.buildObservable();
    }

    public void cancel() {
        mGeneratorUseCase.cancel();
    }

    /**
     * Playing
     */
    protected Observable<Long> startPlayback(@Nonnull final Scene movie, boolean fromStart) {
        final int current;
        // A movie already at its end restarts at frame 0 even when fromStart is false.
        if (fromStart || movie.isEnd()) {
            current = 0;
        } else {
            current = movie.getCurrentIndex();
        }
        // The index is written back before the callback, so onStarted sees the scene at the frame
        // it is given.
        movie.setCurrentIndex(current);

        if (mPlaybackCallback != null) {
            mPlaybackCallback.onStarted(movie, current);
        }

        // Passing the shared valve lets a later doStopPlayback signal this stream.
        return mPlayerUseCase.buildObservable(movie, mPlaybackValve);
    }



    /**
     * Returns progress 0 ... 1
     */
    public float getProgress() {
        // Returns 0 while generation is still running, so get() below never waits.
        if (!stage().getMovie().isDone()) {
            return 0;
        }

        int current;
        int frNum;
        try {
            current = stage().getMovie().get().getCurrentIndex();
            frNum = stage().getMovie().get().getFramesNumber();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return 0f;
        }

        // Float division: frame 30 of 120 gives 0.25.
        return current / (float)frNum;
    }

    @Nullable
    public Scene getMovieSync() {
        Scene movie = null;
        try {
            // Returns null rather than blocking when there is no movie future or it is unfinished;
            // get() is reached only once isDone is true.
            if (stage().getMovie() != null && stage().getMovie().isDone()) {
                movie = stage().getMovie().get();
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

        return movie;
    }

    protected void doStopPlayback() {
        if (mPlaybackCallback != null) {
            mPlaybackCallback.onStopped();
        }
        // The callback is notified first, and the valve emits even when no playback stream is
        // active.
        mPlaybackValve.onNext(0L);
    }
    

    ////////////
    // STICKMAN
    ////////////

    public SVPresenter stickmanPresenter() {
        return mStickmanPresenter;
    }
}
