/*
 * Keeps the editor's selection as a unit name plus a captured point id, not as object references,
 * and resolves both against the Frame passed to each call. A selection therefore lasts across
 * frame changes while a unit with the same name exists on the new frame. Id -1 means no capture,
 * non-negative ids are a unit's own points, and ids that
 * TransformingHandlersPresenter.isHandlerPoint accepts belong to handlers, which are looked up
 * through the shared handlers presenter. Selection updates also bind or clear those handlers and
 * notify the frame.
 */
package ru.prinoto.stickman.features.editor.widgets.presenters;

import android.graphics.PointF;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.features.editor.widgets.state.TouchDownResult;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.handlers.AbstractHandler;

/**
 * This is a main selection logic class
 */
public class SelectionPresenter {

    /**
     * Stands for no active unit; hasActiveUnit checks for it before any frame lookup.
     */
    public static final String NO_UNIT_NAME = "-";

    /**
     * pointBelongsToUnit treats only ids of 0 and above as unit points, so this value is never
     * taken for a real point.
     */
    public static final int NO_CAPTURE_POINT = -1;

    private final TransformingHandlersPresenter mHandlersPresenter;

    // selection dynamic state
    private String mActiveUnitName = NO_UNIT_NAME;
    private int mCapturedPointId = NO_CAPTURE_POINT; // a point that this unit holds (can move)
    public Set<String> mAllowedPoints = new HashSet<>(); // POC, todo introduce "capture" mode

    // latest touch state
    public PointF mPointer;
    /**
     * Filled in by setTouchDownResult; clearTouchDownResult sets it back to null and also releases
     * the captured point.
     */
    public TouchDownResult mTouchDownResult;

    SelectionPresenter(TransformingHandlersPresenter mHandlersPresenter) {

        this.mHandlersPresenter = mHandlersPresenter;
    }

    public void selectUnit(@Nullable Unit unit, @Nullable UPoint point) {
        // Only the name and id are kept, so later lookups find whatever unit carries that name on
        // the frame given then.
        mActiveUnitName = unit == null ? NO_UNIT_NAME : unit.getName();
        mCapturedPointId = point == null ? NO_CAPTURE_POINT : point.getId();
    }

    public Optional<Unit> getActiveUnit(Frame frame) {
        // Absent both when nothing is selected and when the selected name is not on this frame.
        return hasActiveUnit(frame) ? frame.findUnitByExactName(mActiveUnitName) : Optional.absent();
    }

    /**
     * @return captured point for this frame, may be handler point or ordinary one
     */
    public Optional<UPoint> capturedPoint(@Nonnull Frame frame) {
        if (mCapturedPointId == NO_CAPTURE_POINT) {
            return Optional.absent();
        }

        Optional<Unit> unit = getActiveUnit(frame);
        if (!unit.isPresent()) {
            return Optional.absent();
        }

        // Handler ids resolve to the handler's center point; other ids are looked up on the active
        // unit, and an id that unit lacks gives absent.
        if (TransformingHandlersPresenter.isHandlerPoint(mCapturedPointId)) {
            return Optional.of(mHandlersPresenter.getHandlerById(mCapturedPointId).center());
        } else {
            UPoint p = unit.get().findPointById(mCapturedPointId);
            return Optional.fromNullable(p);
        }
    }

    /**
     * Should be called when some frame changes appear
     */
    public void onSelectionUpdate(@Nonnull Frame frame) {
        // All three outcomes below end with frame.onUnitsChanged.
        Optional<Unit> activeUnitOptional = frame.findUnitByExactName(mActiveUnitName);
        boolean activeUnitOnFrame = activeUnitOptional.isPresent();

        if (!activeUnitOnFrame) {
            clearSelection();
            mHandlersPresenter.onSelectionCleared();

            frame.onUnitsChanged();
            return;
        }

        if (frame.isUnselected()) {
            clearSelection();
            mHandlersPresenter.onSelectionCleared();

            frame.onUnitsChanged();
            return;
        }

        Unit unit = activeUnitOptional.get();
        UPoint expP = null;
        // Example: with active unit "arm" and captured id 3, point 3 is looked up on the new
        // frame's "arm"; if it is missing, expP stays null and selectUnit resets the capture to
        // -1.
        if (mCapturedPointId == NO_CAPTURE_POINT) {
            // nothing
        } else if (pointBelongsToUnit(mCapturedPointId)) {
            expP = unit.findPointById(mCapturedPointId);
        } else if (TransformingHandlersPresenter.isHandlerPoint(mCapturedPointId)) {
            expP = mHandlersPresenter.getHandlerPoint(mCapturedPointId);
        } else {
            // Reached by an id that is not -1, not non-negative and not a handler id.
            throw new IllegalStateException(" point id = " + mCapturedPointId);
        }
        selectUnit(unit, expP);
        // Here the handlers bind to the unit itself.
        mHandlersPresenter.onSelection(unit);

        frame.onUnitsChanged();
    }

    private void releaseCapturedPoint() {
        mCapturedPointId = NO_CAPTURE_POINT;
    }

    public void clearSelection() {
        selectUnit(null, null);
    }

    /**
     * @param unit name of the unit to select
     * @return unit that matched to this name if any
     */
    Unit selectByName(@Nonnull Frame frame, @Nonnull String unit) {
        // any previous touch state cleared
        releaseCapturedPoint();

        // Takes the first unit whose name equals the argument, in the order getUnits returns them.
        Optional<Unit> find = FluentIterable.from(frame.getUnits())
                .firstMatch(u1 -> unit.equals(u1.getName()));

        if (find.isPresent()) {
            selectUnit(find.get(), capturedPoint(frame).orNull());
            return find.get();
        } else {
            clearSelection();
            return null;
        }
    }

    //========================== Find by coordinates ===========================

    public void setTouchDownResult(@Nonnull TouchDownResult mTouchDownResult) {
        this.mTouchDownResult = mTouchDownResult;
    }

    public void clearTouchDownResult() {
        mTouchDownResult = null;
        releaseCapturedPoint();
    }

    //=============================== Handlers =================================

    public void activateHandlers(@Nonnull Unit interestedStructureRoot) {
        mHandlersPresenter.onSelection(interestedStructureRoot);
    }

    public void clearHandlers() {
        mHandlersPresenter.onSelectionCleared();
    }

    public Collection<Unit> getCapturedStructure(@Nonnull Frame frame) {
        Optional<UPoint> capturedPoint = capturedPoint(frame);
        if (!capturedPoint.isPresent()) {
            return Collections.emptySet();
        }

        UPoint p = capturedPoint.get();
        // A handler's structure is everything connected to the unit it controls, or empty when it
        // controls none; an ordinary point gives everything connected to its host unit.
        if (TransformingHandlersPresenter.isHandlerPoint(p.getId())) {
            // handler point: the structure controlled by the handler
            AbstractHandler handler = mHandlersPresenter.getHandlerById(p.getId());
            return handler.getControlled() == null ? Collections.emptySet() : handler.getControlled().getAllConnected();
        } else {
            return p.getHostUnit().getAllConnected();
        }
    }

    //===================================================

    private boolean hasActiveUnit(Frame frame) {
        // Checking the sentinel first skips a frame lookup when nothing is selected.
        return !NO_UNIT_NAME.equals(mActiveUnitName) && frame.findUnitByExactName(mActiveUnitName).isPresent();
    }

    public TransformingHandlersPresenter handlersPresenter() {
        return mHandlersPresenter;
    }

    private boolean pointBelongsToUnit(int mCapturedPointId) {
        // Ids of 0 and above are points of a unit; -1 and handler ids fall outside this test.
        return mCapturedPointId >= 0;
    }

}
