/*
 * Coordinates the present-units widget. Units are read from the current frame through a frame
 * fetcher, and ordering, latching and pasting are delegated to RearrangeUseCase, LatchUseCase and
 * PasteUnitsUseCase. After updating the model, each user action tells the view, when one is
 * attached, to refresh, select, redraw or report an error. Pasting runs asynchronously, and its
 * subscription is held until detachView clears it.
 */
package ru.prinoto.stickman.features.editor.widgets.presentunits;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.BasePresenter;
import ru.prinoto.stickman.CopyPasteBuffer;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.features.editor.widgets.presenters.SVPresenter;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneUndoManager;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.UnitLatch;
import ru.prinoto.stickman.units.manifest.IManifest;

public class PresentUnitsPresenter implements BasePresenter<PresentUnitsView> {
    private final RearrangeUseCase mRearrangeUseCase;
    private final LatchUseCase mLatchUseCase;
    private final PasteUnitsUseCase mCopyPasteUseCase;
    private final SceneUndoManager mUndoManager;
    /**
     * Holds paste subscriptions. detachView clears them, disposing any still running, so their
     * callbacks never reach a detached view.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private final SVPresenter.IFrameFetcher mFrameFetcher;
    private PresentUnitsView mView;
    private final Scheduler mActionsScheduler;
    private final Scheduler mObserveScheduler;

    public PresentUnitsPresenter(@Nonnull SVPresenter.IFrameFetcher frameFetcher,
                                 @Nonnull Scheduler observeScheduler,
                                 @Nonnull CopyPasteBuffer cpBuffer,
                                 @Nonnull IManifest manifest) {
        mFrameFetcher = frameFetcher;

        // The undo manager and latch come from the scene that is current at construction and are
        // kept. frame() and scene() are re-read on every call.
        mUndoManager = scene().getUndoManager();
        UnitLatch unitLatch = scene().getUnitLatch();

        mLatchUseCase = new LatchUseCase(unitLatch);
        mRearrangeUseCase = new RearrangeUseCase();
        // Paste work is subscribed on the Android main thread, and its result is observed on the
        // scheduler passed in.
        mActionsScheduler = AndroidSchedulers.mainThread();
        mObserveScheduler = observeScheduler;

        // The stage's unit assets are read once, from the stage that is current at construction.
        mCopyPasteUseCase = new PasteUnitsUseCase(SceneManager.getInstance().getCurrentStage().mUnitsAssets, manifest, cpBuffer, mActionsScheduler);
    }

    void onUnitsRearranged(@Nonnull Map<String, Integer> newWeights) {
        // Weights are applied across the scene's selected range, not just the current frame.
        mRearrangeUseCase.assignNewWeights(scene().selectedRange(), newWeights);

        if (mView != null) {
            mView.notifyUnitsRearranged();
        }
    }

    Frame frame() {
        // Each call asks the fetcher again, so callers always get the frame current at that
        // moment.
        return mFrameFetcher.get();
    }

    Scene scene() {
        return frame().getScene();
    }

    @Override
    public void attachView(PresentUnitsView view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
        mDisposables.clear();
    }

    @Override
    public PresentUnitsView getView() {
        return mView;
    }

    @Override
    public boolean isViewAttached() {
        return mView != null;
    }

    public Collection<? extends Unit> getUnits() {
        return frame().getUnits();
    }

    public void onBeforeDragging() {
        // Records an undo point of kind SELECTION before the drag changes any arrange values.
        commitUndo();

        if (mView != null) {
            mView.onUndoCommitted();
        }
    }

    public void onFlipLatchUnitRequested(@Nonnull String unitName) {
        // The returned boolean is ignored. The view is notified either way, so rows re-dim to
        // match the new latch state.
        mLatchUseCase.flipLatchOnUnit(unitName, frame());

        if (mView != null) {
            mView.notifyUnitsRearranged();
        }
    }

    public void onSelectionRequested(@Nonnull String unitToSelect) {
        // The latch is updated first, being cleared when the selection is outside the latched
        // structure. The selection is then forwarded to the editor through the view.
        mLatchUseCase.onUnitSelected(unitToSelect, frame());

        if (mView != null) {
            mView.selectUnitByName(unitToSelect);
        }
    }

    public void onPasteUnitRequested() {
        // Pastes onto the scene's selected range. On completion the list is refreshed and the
        // scene redrawn, and on failure the error goes to the view.
        Disposable d = mCopyPasteUseCase.pasteOn(scene().selectedRange())
                .observeOn(mObserveScheduler)
                .subscribe(() -> {
                    if (mView != null) {
                        mView.update();
                        mView.redraw();
                    }
                }, e -> {
                    if (mView != null) {
                        mView.onError(e);
                    }
                });

        mDisposables.add(d);
    }

    private void commitUndo() {
        mUndoManager.commit(SceneUndoManager.WHAT.SELECTION);
    }

    public boolean hasLatch() {
        return mLatchUseCase.hasLatch();
    }

    public boolean hasAnythingToPaste() {
        return mCopyPasteUseCase.hasAnythingToPaste();
    }

    public boolean isInLatchedStructure(String unitName) {
        return mLatchUseCase.isInLatchedStructure(unitName, frame());
    }
}
