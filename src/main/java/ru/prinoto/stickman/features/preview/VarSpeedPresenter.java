/*
 * Presents the variable-speed screen. It links the curve editing tools to an undo manager, records
 * scene speed undo points as the curve moves, regenerates the movie on Apply, and plays it while
 * the view highlights the source frame. Generation reports percent progress, and on completion it
 * shows the finished state and starts playback directly, with no audio step. Each playback
 * emission updates the seek position and highlights the origin frame of the stickman presenter's
 * current frame. View callbacks check for a null view because detach drops it, and every
 * subscription goes into one CompositeDisposable.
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

import ru.prinoto.stickman.CartoonStage;
import ru.prinoto.stickman.editor2.tools.BezierTool;
import ru.prinoto.stickman.editor2.tools.SelectorTool;
import ru.prinoto.stickman.editor2.tools.ToolsManager;
import ru.prinoto.stickman.editor2.vector.kurwa.CurveUndoManager;
import ru.prinoto.stickman.features.editor.widgets.presenters.IStickmanView;
import ru.prinoto.stickman.features.editor.widgets.presenters.SVPresenter;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneUndoManager;

class VarSpeedPresenter extends AbstractPreviewPresenter {

    private static final String TAG = "VarSpeedPresenter";

    private IVarSpeedView mView;

    private CompositeDisposable mCompDisposable = new CompositeDisposable();

    /**
     * Receives commits from the Bezier and selector tools through the mUndoWriter hooks set in the
     * constructor.
     */
    private CurveUndoManager mUndoManager = new CurveUndoManager();

    VarSpeedPresenter(@Nonnull CartoonStage stage) {
        super(stage);

        // The casts assume ToolsManager returns these tool types for these keys. Assigning
        // mUndoWriter routes the commits of each tool to this presenter's curve undo manager.
        BezierTool bezierTool = (BezierTool) ToolsManager.getTool(ToolsManager.TOOL.BEZIER);
        bezierTool.mUndoWriter = mUndoManager::commit;
        SelectorTool selectorTool = (SelectorTool) ToolsManager.getTool(ToolsManager.TOOL.SELECTOR);
        selectorTool.mUndoWriter = mUndoManager::commit;
    }

    public void onAttachView(IVarSpeedView view, IStickmanView stickmanView) {
        mView = view;
        mView.setPresenter(this);
        mStickmanPresenter.onViewAttached(stickmanView);
    }

    public void onDetachView() {
        mStickmanPresenter.onViewDetach();
        mView = null;
        // clear rather than dispose, so the presenter stays usable after re-attaching
        mCompDisposable.clear();
    }

    /**
     * Casts the current tool, so a call made while some tool other than the selector is current
     * throws ClassCastException.
     */
    SelectorTool getTool() {
        return (SelectorTool) ToolsManager.getCurrentTool();
    }

    @Override
    public IVarSpeedView getView() {
        return mView;
    }

    @Override
    public void startPlaying() {
        // The wait on the movie future runs on the computation scheduler. The frame fetcher is set
        // before playback so the widget and the highlight read the same scene.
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
            .subscribe(i -> {
                // On each tick, the seek bar takes getProgress and the curve highlights the origin
                // frame of the frame the stickman presenter shows.
                if (mView != null) {
                    mView.showPlaybackProgress(getProgress());
                    mView.highlightFrame(mStickmanPresenter.frame().mOriginFrameIndex);
                }
            }, fail -> {
                fail.printStackTrace();
                if (mView != null) {
                    mView.showError(fail);
                }
            }, () -> {
                // Completion reports a stop with isEnd false, whether or not the last frame was
                // reached.
                if (mView != null) {
                    mView.showPlaybackStopped(false);
                }
            });

        mCompDisposable.add(d2);
    }

    @Override
    public void onGenerateRequested() {
        try {
            preparePreview();
        } catch (RejectedExecutionException ex) {
            // just skip
        }
    }

    @Override
    public void onSetPlaybackProgress(int progress) {
        // Seeking is ignored until the movie future is done, so get() does not block.
        if (!stage().getMovie().isDone()) {
            return;
        }

        try {
            final Scene scene = stage().getMovie().get();

            // Progress 25 over 80 frames gives 0.25 * 80, which is frame 20. The highlight then
            // uses that frame's origin index.
            float fProgress = progress / 100f;
            scene.setFrame((int) (fProgress * scene.getFramesNumber()));
            if (mView != null) {
                mView.showPlaybackProgress(fProgress);
                mView.highlightFrame(scene.currentFrame().mOriginFrameIndex);
            }
        } catch (ExecutionException | InterruptedException exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onStopPlaybackRequested(boolean isEnd) {
        doStopPlayback();
        if (mView != null) {
            mView.showPlaybackStopped(isEnd);
        }
    }

    private void preparePreview() {

        Disposable d = requestPreview()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(s -> {
                    Log.d(TAG, "started generating");
                    if (mView != null) {
                        mView.showGeneratingStarted();
                    }
                })
                .subscribe(i -> {
                        // Index to percent over frames 0..N-1; a one-frame scene counts as one step.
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
                        // Playback begins straight after the finished state is shown, with no
                        // audio preparation between them.
                        if (mView != null) {
                            mView.showGeneratedFinished();
                        }
                        startPlaying();
                    });

        mCompDisposable.add(d);
    }


    /**
     * Restores only when a speed-effects state is pending; otherwise the click changes nothing.
     */
    public void onUndoClicked() {
        Scene scene = stage().scene();
        if (scene.getUndoManager().hasToRestore(SceneUndoManager.WHAT.SPEED_EFFECTS)) {
            scene.getUndoManager().restore();
        }
    }

    /**
     * Applying regenerates the movie from the edited speeds. When generation completes,
     * preparePreview shows the result and starts playback.
     */
    public void onApplyClicked() {
        onGenerateRequested();
    }

    @Override
    public SVPresenter stickmanPresenter() {
        return mStickmanPresenter;
    }

    public void onSpeedModifierMoved() {
        // A speed-effects undo point is recorded on every curve move; once it is in, the undo
        // button shows whether there is one to restore.
        scene().getUndoManager().commitObservable(SceneUndoManager.WHAT.SPEED_EFFECTS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // The undo button is refreshed only after the commit completes, so
                    // hasToRestore sees the new point.
                    if (mView != null) {
                        mView.updateWidgets();
                    }
                });
    }
}
