/*
 * Plays a Scene by ticking at a fixed millisecond interval on its own thread. Each tick is moved
 * to the observe scheduler, mapped to LAST_FRAME or PROGRESS, and then advances the scene by one
 * frame. Playback stops once movie.isEnd() reports true or stopSignal emits.
 */
package ru.prinoto.stickman.features.moviegen;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.units.Scene;

public class MoviePlayerUseCase {

    public static final long PROGRESS = 0L;
    public static final long LAST_FRAME = 1L;

    /**
     * A dedicated thread keeps tick timing independent of work on the observe scheduler.
     */
    private Scheduler mTickScheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    private Scheduler mObserveScheduler;

    private final static String TAG = "MoviePlayerUseCase";

    private final long mTimeFrame;

    public MoviePlayerUseCase(long timeFrame, @Nonnull Scheduler observeScheduler) {
        mTimeFrame = timeFrame;
        mObserveScheduler = observeScheduler;
    }

    /**
     * Set on the first tick, not on subscription, and cleared in doFinally on completion, error or
     * disposal.
     */
    private boolean mIsEmitting = false;

    public boolean isTicking() {
        return mIsEmitting;
    }

    public Observable<Long> buildObservable(@Nonnull Scene movie, @Nonnull ObservableSource<Long> stopSignal) {
        return Observable.interval(mTimeFrame, TimeUnit.MILLISECONDS, mTickScheduler)
                .doOnNext(tick -> mIsEmitting = true)
                .observeOn(mObserveScheduler)
                .takeUntil((Long l) -> movie.isEnd())
                .takeUntil(stopSignal)
                .map(tick -> isLastFrame(movie) ? LAST_FRAME : PROGRESS)
                .doOnNext(tick -> movie.showNext())
                .doFinally(() -> mIsEmitting = false);
    }

    /**
     * Checked before showNext, so LAST_FRAME marks the tick that moves onto the final frame.
     * Example: with 5 frames, index 3 is true and the step goes to index 4.
     */
    private boolean isLastFrame(@Nonnull Scene movie) {
        return movie.getCurrentIndex() == movie.getFramesNumber() - 2;
    }
}
