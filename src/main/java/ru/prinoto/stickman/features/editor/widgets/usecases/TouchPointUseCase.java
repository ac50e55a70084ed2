/*
 * Turns the editor's touch stream into drags of points and transform handlers. down classifies the
 * touch through doTouchDown, stores the result on the selection presenter and updates the
 * selection. move reads that stored result and drags either a handler or the captured point across
 * the scene's selected range. up tries to attach a straying active unit to a nearby master,
 * finishes the move on its root master, clears the stored result and re-activates the handlers
 * there. Calls are expected in the order down, then moves, then up, and every capture commits a
 * selection undo step first.
 */
package ru.prinoto.stickman.features.editor.widgets.usecases;

import android.graphics.PointF;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.LinkedList;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.features.editor.widgets.presenters.SelectionPresenter;
import ru.prinoto.stickman.features.editor.widgets.presenters.TransformingHandlersPresenter;
import ru.prinoto.stickman.features.editor.widgets.state.TouchDownResult;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.SceneUndoManager;
import ru.prinoto.stickman.units.SlavesRegistry;
import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.handlers.AbstractHandler;
import ru.prinoto.stickman.units.handlers.manipulators.PointManipulator;
import ru.prinoto.stickman.utils.MathUtils;
import ru.prinoto.stickman.widgets.TempState;

public class TouchPointUseCase {
    @SuppressWarnings("unused")
    private static final String TAG = "TouchPointUseCase";

    /**
     * Capture distance, in the same coordinates as touch events and point positions. The
     * comparison with it is strict, so a finger exactly 50 away does not capture.
     */
    private static final int CAPTURE_RAD = 50;

    public void down(@Nonnull Frame frame, @Nonnull SelectionPresenter selectionPresenter, float[] eventXy) {
        TouchDownResult result = doTouchDown(frame, selectionPresenter, eventXy);
        selectionPresenter.setTouchDownResult(result);

        // Selection follows the result. A miss clears the selection and the handlers; with shift
        // set, the slave hanging on the captured point is swapped in; otherwise the captured unit
        // and point are selected.
        if (result.isFruitless()) {
            selectionPresenter.clearSelection();
            selectionPresenter.clearHandlers();
        } else if (TempState.sShift) {
            // The captured point is looked up as an attach point in the frame's slave registry. If
            // a slave hangs there, it is detached and shifted and then selected by its base point.
            // The stored result is replaced with a zero-offset capture of that base, so later
            // moves drag the slave. Without a slave, the selection is left unchanged.
            Unit cloned = frame.slaves().getSlave(result.mCaptured);
            if (cloned != null) {
                cloned.detachAndShift();
                selectionPresenter.selectUnit(cloned, cloned.getBasePoint());
                selectionPresenter.setTouchDownResult(TouchDownResult
                        .capturedUnitPoint(cloned, cloned.getBasePoint(), new float[]{0, 0}));
            }
        } else {
            selectionPresenter.selectUnit(result.mActiveUnit, result.mCaptured);
        }

        // Just to clear prev. track. We don't track just now itself - the first event
        // is reported to soon
        selectionPresenter.mPointer = new PointF(-Float.MAX_VALUE, -Float.MAX_VALUE);
    }

    public boolean up(@Nonnull Frame frame, @Nonnull SelectionPresenter selectionPresenter) {
        selectionPresenter.mPointer = null;

        // With no active unit, up reports false and leaves the stored touch-down result in place.
        Optional<Unit> optAUnit = selectionPresenter.getActiveUnit(frame);
        if (!optAUnit.isPresent()) {
            return false;
        }

        Unit aUnit = optAUnit.get();
        // Attaching is tried before the root master is looked up and its move finished.
        tryAttach(frame, aUnit);
        Unit highestMaster = aUnit.getRootMaster();

        highestMaster.onFinishMove();


        // If was masserted, then no slave is now selected (after onFinishMove)
        UPoint lastTouched = selectionPresenter.capturedPoint(frame).orNull();
        // If the last captured point now holds a slave, that slave becomes selected with no
        // captured point.
        if (lastTouched != null && frame.slaves().hasSlave(lastTouched)) {
            selectionPresenter.selectUnit(frame.slaves().getSlave(lastTouched), null);
        }
        selectionPresenter.clearTouchDownResult();
        // Handlers are re-activated on the root master, not on the unit that was dragged.
        selectionPresenter.activateHandlers(highestMaster);

        return true;
    }

    public boolean move(@Nonnull Frame frame, @Nonnull SelectionPresenter selectionPresenter, @Nonnull float[] eventXy) {
        float x = eventXy[0];
        float y = eventXy[1];

        if (selectionPresenter.mPointer != null) {
            selectionPresenter.mPointer.set(x, y);
        }

        TouchDownResult touchDownResult = selectionPresenter.mTouchDownResult;
        // A fruitless down makes every move a no-op returning false. Past this check, the get()
        // calls assume the presenter still resolves a captured point and an active unit.
        if (touchDownResult.isFruitless()) {
            return false;
        }

        final UPoint lastTouched = selectionPresenter.capturedPoint(frame).get();

        if (TransformingHandlersPresenter.isHandlerPoint(lastTouched.getId())) {
            selectionPresenter.handlersPresenter().getHandlerById(lastTouched.getId()).move(lastTouched, x, y);
        } else {
            // Subtracting the stored offset keeps the point under the same spot of the finger.
            // Touching at (110, 205) a point at (100, 200) stores the offset (10, 5), so a move to
            // (130, 215) places the point at (120, 210).
            float nX = x - touchDownResult.mTouchOffset[0];
            float nY = y - touchDownResult.mTouchOffset[1];

            Unit unit = selectionPresenter.getActiveUnit(frame).get();
            // The point with the captured id is moved in each unit of this name across the scene's
            // selected range, looked up in that unit by findPointById.
            frame.getScene().selectedRange().apply(unit.getName(),
                    u -> PointManipulator.move(u, u.findPointById(lastTouched.getId()), nX, nY));
        }
        return true;
    }

    /**
     * here we say if we should move point or unit
     */
    private TouchDownResult doTouchDown(@Nonnull Frame frame,
                                        @Nonnull SelectionPresenter selectionPresenter,
                                        float[] fingerXy) {
        Optional<UPoint> optionPoint = frame.findNearestDraggablePoint(fingerXy[0], fingerXy[1], selectionPresenter.mAllowedPoints);
        // The touch misses when the frame is unselected or when no draggable point allowed by
        // mAllowedPoints is found.
        if (frame.isUnselected() || !optionPoint.isPresent()) {
            return TouchDownResult.fruitless(fingerXy[0], fingerXy[1]);
        }

        final UPoint nearest = optionPoint.get();
        // Records whether the scene's unit latch holds a name. It decides between checking the
        // latched unit and the fallback capture further down.
        boolean latchEmpty = !frame.getScene().getUnitLatch().has();

        Unit activeUnit = selectionPresenter.getActiveUnit(frame).orNull();
        Collection<Unit> allConnected = new LinkedList<>();

        // The nearest point counts only if it belongs to the structure of the active unit or,
        // failing that, of the latched unit. In either case allConnected becomes non-empty.
        if (activeUnit != null && activeUnit.doesBelongToStructure(nearest)) {
            allConnected.addAll(activeUnit.getAllConnected());
        } else if (!latchEmpty){
            Optional<Unit> unitOpt = frame.findUnitByExactName(frame.getScene().getUnitLatch().getName().get());

            if (unitOpt.isPresent() && unitOpt.get().doesBelongToStructure(nearest)) {
                allConnected.addAll(unitOpt.get().getAllConnected());
            }
        }

        // Example: a finger at (30, 40) with the nearest point at (0, 0) gives a length of 50,
        // which is not below CAPTURE_RAD. The point is not captured and the handlers get the
        // touch.
        boolean squareClose = !allConnected.isEmpty()
                && MathUtils.getLength(fingerXy[0], fingerXy[1], nearest.x, nearest.y) < CAPTURE_RAD;

        if (squareClose) {
            Unit hostUnit = nearest.getHostUnit();
            onStartMoveUnit(frame, hostUnit);
            return TouchDownResult.capturedUnitPoint(hostUnit, nearest, new float[] {fingerXy[0] - nearest.x, fingerXy[1] - nearest.y});
        } else {
            // Handlers are asked only when no point of the relevant structure was captured, so a
            // close point wins over a handler lying under the finger.
            TouchDownResult hts = selectionPresenter.handlersPresenter().onTouchDown(fingerXy);
            if (hts.isHandlerTouched()) {
                Preconditions.checkNotNull(hts.mHandler);
                onStartMoveHandler(frame, hts.mHandler);
                return hts;
            } else {
                // Little hack to catch unit when trackers are hidden
                if (latchEmpty && MathUtils.getLength(fingerXy[0], fingerXy[1], nearest.x, nearest.y) < CAPTURE_RAD) {
                    Unit hostUnit = nearest.getHostUnit();
                    onStartMoveUnit(frame, hostUnit);
                    return TouchDownResult.capturedUnitPoint(hostUnit, nearest, new float[] {fingerXy[0] - nearest.x, fingerXy[1] - nearest.y});
                }
            }
        }

        return TouchDownResult.fruitless(fingerXy[0], fingerXy[1]);
    }

    // -----------------------------------------------------------------------
    // Manage undo & handlers
    // -----------------------------------------------------------------------

    private void onStartMoveHandler(@Nonnull Frame frame,
                                    @Nonnull AbstractHandler handler) {
        // The selection undo step is committed before the handler starts its move.
        frame.getScene().getUndoManager().commit(SceneUndoManager.WHAT.SELECTION);
        handler.onStartMove();
    }

    private void onStartMoveUnit(@Nonnull Frame frame,
                                 @Nonnull Unit unit) {
        // A unit capture needs only the undo commit; the drag itself happens in move.
        frame.getScene().getUndoManager().commit(SceneUndoManager.WHAT.SELECTION);
    }

    private boolean tryAttach(@Nonnull Frame frame,
                              @Nonnull Unit aUnit) {
        // Only straying units can attach. Other units return false without touching the scene.
        if (!SlavesRegistry.isStraying(aUnit)) {
            return false;
        }

        final Collection<Frame> affectedFrames = new LinkedList<>();
        // The nearest master point to the unit's base is looked up in this frame only.
        UPoint closeMaster = frame.findCloseMasterPoint(aUnit.getBasePoint());

        // canAttachTo is checked here for this frame and again inside the loop. In each frame of
        // the range, the master is found anew by its unit's name and point id.
        if (aUnit.canAttachTo(closeMaster)) {
            final String frameName = closeMaster.getHostUnit().getName();
            final int masterPointId = closeMaster.getId();
            frame.getScene().selectedRange().apply(aUnit.getName(), u -> {
                Optional<Unit> mOpt = u.getOwnFrame().findUnitByExactName(frameName);
                if (mOpt.isPresent()) {
                    Unit master = mOpt.get();
                    UPoint attachAt = master.findPointById(masterPointId);
                    if (u.canAttachTo(attachAt)) {
                        u.doAttachTo(attachAt);
                        affectedFrames.add(u.getOwnFrame());
                    }
                }
            });
        }

        // Attaching counts as a success only if at least one frame in the range attached. Only
        // then is vibrate called with 30, when vibration is enabled in the settings, and the unit
        // latch is cleared.
        if (!affectedFrames.isEmpty()) {
            if (StickmanApp.getSettings().mVibrate) {
                StickmanApp.vibrate(30);
            }
            frame.getScene().getUnitLatch().clear();
            return true;
        }

        return false;
    }


}
