/*
 * Runs the preview screen. It generates the stage's movie, prepares its audio, and then plays the
 * movie while reporting progress to an attached view. preparePreview subscribes to requestPreview
 * and turns each index into a generating percent. On completion it hands the last generated movie
 * to prepareAudio, and every outcome of that step runs a callback that shows the finished state
 * and calls startPlaying. Playback waits for the stage's movie future, gives the scene's
 * currentFrame to the stickman presenter, and reports progress on the main thread. All
 * subscriptions share one CompositeDisposable, which is cleared on detach.
 */
package ru.prinoto.stickman.features.preview;

import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.CartoonStage;
import ru.prinoto.stickman.features.editor.widgets.presenters.IStickmanView;
import ru.prinoto.stickman.features.editor.widgets.presenters.SVPresenter;
import ru.prinoto.stickman.units.Scene;

public class SimplePreviewPresenter extends AbstractPreviewPresenter {

    private static final String TAG = "SimplePreviewPresenter";

    /**
     * Holds every subscription started here; clear() on detach cancels them and leaves the
     * container usable for later adds.
     */
    private final CompositeDisposable mCompDisposable = new CompositeDisposable();

    /**
     * Null before attach and after detach, so the callbacks below check it before use.
     */
    private ISimplePreviewView mView;

    SimplePreviewPresenter(@Nonnull CartoonStage stage, final int width, final int height,
                           @Nullable IPlaybackCallback playbackCallback) {
        super(stage, width, height, playbackCallback);
    }

    /**
     * Points the view back at this presenter and binds the drawing widget to the shared stickman
     * presenter.
     */
    void onAttachView(ISimplePreviewView view, IStickmanView stickmanView) {
        mView = view;
        mView.setPresenter(this);
        mStickmanPresenter.onViewAttached(stickmanView);
    }

    void onDetachView() {
        // Playback is stopped before the widget is unbound, the view is dropped and the
        // subscriptions are cleared.
        doStopPlayback();
        mStickmanPresenter.onViewDetach();
        mView = null;
        mCompDisposable.clear();
    }

    @Override
    public ISimplePreviewView getView() {
        return mView;
    }

    @Override
    public void startPlaying() {
        Log.e(TAG, "onPlayRequested");
        // A request made while the player is already ticking is ignored, so a second playback
        // stream is not started on top of the first.
        if (mPlayerUseCase.isTicking()) {
            return;
        }

        // fromFuture blocks until the stage's movie future yields a scene, and
        // subscribeOn(computation) keeps that wait off the main thread. The frame fetcher is set
        // before playback starts so the widget draws the scene's current frame.
        Disposable d2 = Observable.fromFuture(stage().getMovie())
            .subscribeOn(Schedulers.computation())
            .flatMap(scene -> {
                mStickmanPresenter.setFrameFetcher(scene::currentFrame);
                return startPlayback(scene, false);
            })
                .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(s -> {
                if (mView != null) {
                    mView.showPlayingStarted();
                }
            })
            .subscribe(frame -> {
                if (mView != null) {
                    mView.showPlaybackProgress(getProgress());
                }
            }, fail -> {
                fail.printStackTrace();
                if (mView != null) {
                    mView.showError(fail);
                }
            }, () -> {
                // isEnd separates a run that reached the end from one that was stopped. Both go
                // through onStopPlaybackRequested, but only the first also reports
                // onPlaybackFinishedNaturally.
                boolean isEnd = getMovieSync().isEnd();
                onStopPlaybackRequested(isEnd);
                if (mView != null && isEnd) {
                    mView.onPlaybackFinishedNaturally();
                }
            });

        mCompDisposable.add(d2);
    }


    /**
     * Playback stops and the overlay is hidden while the user seeks.
     */
    void onSeekingStarted() {
        doStopPlayback();
        if (mView != null) {
            mView.showOverlay(false);
        }
    }

    public void onStopClicked() {
        doStopPlayback();
    }

    private void preparePreview() {

        // This callback is shared by all three outcomes of the audio step, so playback starts
        // whether the merge succeeds, fails or yields nothing.
        Runnable ready = () -> {
            if (mView != null) {
                mView.showGeneratedFinished();
            }
            startPlaying();
        };

        // requestPreview emits indices that are turned into percents on the main thread. Its
        // completion passes the last generated movie on to the audio step.
        Disposable d = requestPreview()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(s -> {
                    Log.d(TAG, "started generating");
                    if (mView != null) {
                        mView.showGeneratingStarted();
                    }
                })
                .subscribe(i -> {
                            // Maps the index onto 0..100 across frames 0..N-1; for 11 frames,
                            // index 5 gives 50. A one-frame scene divides by one.
                            int percent = i * 100 / Math.max(1, stage().scene().getFramesNumber() - 1);
                            if (mView != null) {
                                mView.showGeneratingProgress(percent);
                            }
                        },
                        (e) -> {
                            if (mView != null) {
                                mView.showError(e);
                            }
                        }, () -> {
                            prepareAudio(mCartoonStage.mLastGeneratedMovie.get(), ready);
                        });

        mCompDisposable.add(d);
    }

    /**
     * Builds the audio merge command on the io scheduler. Success, error and empty completion each
     * end in ready.run(), so an error is shown but playback still follows.
     */
    private void prepareAudio(@Nonnull Scene scene, @Nonnull Runnable ready) {
        Disposable d3 = mCartoonStage.audio().prepareMergeCommand(scene)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tmpFile -> ready.run(),
                        (err) -> {
                            err.printStackTrace();
                            Log.e(TAG, "Can't merge");
                            mView.showError(err);
                            ready.run();
                        }, () -> {
                            Log.e(TAG, "Merging yielded nothing");
                            ready.run();
                        });
        mCompDisposable.add(d3);
    }

    @Override
    public void onGenerateRequested() {
        try {
            // A RejectedExecutionException thrown while generation is being set up is caught and
            // ignored.
            preparePreview();
        } catch (RejectedExecutionException ex) {
            // just skip
        }
    }

    @Override
    public void onStopPlaybackRequested(boolean isEnd) {
        doStopPlayback();
        if (mView != null) {
            mView.showPlaybackStopped(isEnd);
        }
    }

    @Override
    public void onSetPlaybackProgress(int progress) {
        // Seeking does nothing until the movie future is done, so the get() below returns without
        // blocking.
        if (!stage().getMovie().isDone()) {
            return;
        }
        try {
            Scene scene = stage().getMovie().get();
            // Maps 0..100 onto a frame index; with 40 frames, progress 50 gives 0.5 * 40, which is
            // frame 20.
            float fProgress = progress / 100f;
            scene.setFrame((int) (fProgress * scene.getFramesNumber()));
            if (mView != null) {
                mView.showPlaybackProgress(fProgress);
            }
        } catch (ExecutionException | InterruptedException exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public SVPresenter stickmanPresenter() {
        return mStickmanPresenter;
    }
}
