/*
 * Edits one Bézier curve, held by mCommand, through touch gestures. handleDown decides what the
 * finger grabbed, checking in this order: a curve point, a control of the selected point, the
 * curve line, the inside of a closed shape, or, in initial drawing mode, empty space where a new
 * point may go. It stores that choice in mDraggingHandler, mDraggingShape or mCandidate.
 * handleMove applies the finger's movement to the choice. handleUp adds the candidate point or
 * closes the curve, then rebuilds handlers and path. Double taps toggle points between smooth and
 * sharp, reset controls or split a segment.
 */
package ru.prinoto.stickman.editor2.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.commands.BaseCommand;
import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.tools.drawers.BezierCurveDrawer;
import ru.prinoto.stickman.editor2.tools.points.BezierControl;
import ru.prinoto.stickman.editor2.tools.points.BezierPoint;
import ru.prinoto.stickman.editor2.tools.points.DraggablePoint;
import ru.prinoto.stickman.editor2.tools.points.PointHandler;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;
import ru.prinoto.stickman.editor2.utils.Constants;
import ru.prinoto.stickman.editor2.utils.MathUtils;
import ru.prinoto.stickman.editor2.vector.CommandsManager;
import ru.prinoto.stickman.editor2.vector.kurwa.ISingleUndoWriter;

/**
 * Acts as a state representation of current command. On any touch event it accepts current mode and forward the event
 * to the appropriate method
 */
public class BezierTool extends BaseTool {

    /**
     * Largest distance between the down and up positions for which a drawing-mode tap adds its
     * point. For a candidate at (100,100), lifting at (110,100) adds it (10 < 15), while lifting
     * at (120,100) drops it.
     */
    private static final float SET_CREATE_POINT_THRESHOLD = 15f;

    /**
     * A control arm shorter than this counts as collapsed in makeSmooth, which then aims at the
     * neighbouring point instead.
     */
    private static final float CTRL_THRESHOLD = 15;

    /**
     * Default length to use in smoothing points
     */
    private static final float DEFAULT_HANDLER_LENGTH = 80;

    /**
     * Distance within which the point will be split
     */
    private static final float SPLIT_RADIUS = 100f;

    public static int DEFAULT_FILL_COLOR = Color.parseColor("#CA7AFF");
    public static int DEFAULT_STROKE_COLOR = Color.parseColor("#FFCC00");
    public static float DEFAULT_STROKE_WIDTH = 8f;

    private BezierPoint mSelectedPoint;
    public boolean mSingleCurveMode = false;

    /**
     * Maybe create new point with this tool?
     */
    private BezierPoint mCandidate;
    /**
     * When false, grabbing the curve line still consumes the touch and records undo, but nothing
     * is dragged.
     */
    public boolean mAllowCatchingCurves = true;
    public boolean mAllowMoving = true;
    public boolean mAllowClosing = true;

    public boolean mLargeControls = false;

    /**
     * Scale passed to handler lookup and to control drawing; defaults to 1.
     */
    public IScaleProvider mScaleProvider = () -> {
        return 1f;
    };

    /**
     * Receives undo snapshots from commitUndo. The default throws, so a writer must be assigned
     * before commitUndo runs on a non-empty curve.
     */
    public ISingleUndoWriter mUndoWriter = curve -> {
        throw new IllegalStateException();
    };



    /**
     * With no command, this returns a new, unattached curve on every call, so changes made through
     * it are not kept.
     */
    protected BezierCurve curve() {
        if (mCommand == null) {
            return new BezierCurve();
        } else {
            return mCommand.mCurve;
        }
    }

    @Override
    public BaseCommand createNewCommand() {
        BezierCommand comm = new BezierCommand(
                new BezierCurve(DEFAULT_FILL_COLOR, DEFAULT_STROKE_COLOR, DEFAULT_STROKE_WIDTH));
        setCommand(comm);
        return comm;
    }

    /**
     * Also clears the selection, so no point of the previous curve stays selected.
     */
    public void setCommand(BezierCommand comm) {
        mCommand = comm;
        mSelectedPoint = null;
    }

    public void startEditCommand(BaseCommand comm) {
        setCommand((BezierCommand) comm);
    }
    
    public void stopEditCommand() {
        mCommand = null;
    }

    @Override
    public BaseTool.TouchDownResult handleDown(PointF coordinate) {

        if (mCommand == null) {
            return BezierTouchDownResult.empty();
        }

        setBBVisible(false);
        mLastX = coordinate.x;
        mLastY = coordinate.y;

        PointHandler h = curve().findHandlerAtPoint2(coordinate, mScaleProvider).orNull();
        boolean isBezierPoint = h != null && DraggablePoint.TYPE.BEZIER.is(h.getPoint());
        boolean isControlPoint = false;
        // When control points are disabled, a control hit leaves h set. catchCurve is then skipped
        // and the touch falls to the closed-shape or drawing-mode branches.
        if (!Constants.NO_CONTROL_POINTS) {
            isControlPoint = h != null && h.getPoint().getType() == DraggablePoint.TYPE.CONTROL;

            // continue with controls only for the currently selected point
            if (isControlPoint) {
                if (((BezierControl) h.getPoint()).getMaster() != mSelectedPoint) {
                    isControlPoint = false;
                    h = null;
                }
            }
        }

        boolean isCurve = false;
        // The curve line itself is tried only when no point or control was taken.
        if (h == null) {
            h = curve().catchCurve(coordinate);
            isCurve = h != null;
        }

        if (isCurve || isBezierPoint || isControlPoint) {

            mDraggingHandler = h;
            mDraggingShape = false;

            // The snapshot is taken before any movement, so one undo step restores the state from
            // before this drag.
            commitUndo();

            if (isBezierPoint) {
                mSelectedPoint = h == null ? null : (BezierPoint) h.getPoint();
                return BezierTouchDownResult.fromBezier(mSelectedPoint == null ? BezierTouchDownResult.NO_POINT : mSelectedPoint.mId);
            } else if (isControlPoint) {
                mSelectedPoint = ((BezierControl) h.getPoint()).getMaster();
                return BezierTouchDownResult.fromControl(mSelectedPoint.mId);
            } else {
                mDraggingHandler = mAllowCatchingCurves ? mDraggingHandler : null;
                mSelectedPoint = null;
                return BezierTouchDownResult.from(BezierTouchDownResult.TYPE.INTERACTIVE);
            }

        } else if (curve().isClosed()) {
            // On a closed curve, a touch inside the filled area drags the whole shape; handleMove
            // then moves the curve with shiftBy.
            if (mAllowMoving && containsExact(coordinate.x, coordinate.y)) {
                commitUndo();
                mSelectedPoint = null;
                mDraggingShape = true;
                mDraggingHandler = null;
                return BezierTouchDownResult.from(BezierTouchDownResult.TYPE.ENTIRE_SHAPE);
            } else {
                return BezierTouchDownResult.empty();
            }
        } else if (mCommand.mInitialDrawingMode) { // We can just draw points without any handler
            // The point is only a candidate here; handleUp adds it if the finger did not travel
            // far.
            mCandidate = new BezierPoint(coordinate);
            return BezierTouchDownResult.from(BezierTouchDownResult.TYPE.BEZIER);

        } else {
            return BezierTouchDownResult.empty();
        }

    }

    @Override
    public boolean handleMove(PointF coordinate) {
        if (mCommand == null)
            return false;

        // The first move after a reset only records the position, so no jump measured from the
        // sentinel values is applied.
        if (mLastX == Float.MIN_VALUE && mLastY == Float.MIN_VALUE) {
            mLastX = coordinate.x;
            mLastY = coordinate.y;
            return true;
        }

        if (mDraggingHandler != null) {
            float dx = coordinate.x - mLastX;
            float dy = coordinate.y - mLastY;
            // A pinned axis of the dragged point takes zero movement, so a point pinned in x moves
            // only vertically.
            dx = mDraggingHandler.getPoint().mXPinned ? 0 : dx;
            dy = mDraggingHandler.getPoint().mYPinned ? 0 : dy;
            curve().moveHandler(mDraggingHandler, dx, dy);
        } else if (mDraggingShape) {
            curve().shiftBy(coordinate.x - mLastX, coordinate.y - mLastY);
        }

        mLastX = coordinate.x;
        mLastY = coordinate.y;

        return true;
    }
    
    @Override
    public boolean handleUp(PointF coordinate) {
        if (mCommand == null)
            return false;

        setBBVisible(true);
        mDraggingShape = false;

        mLastX = mLastY = Float.MIN_VALUE; 
        mLastAngle = -Double.MIN_VALUE; 

        if (mCandidate != null) {
            if (mCandidate.distanceTo(coordinate) < SET_CREATE_POINT_THRESHOLD) {
                commitUndo();
                curve().mPoints.add(mCandidate);
            }
            mCandidate = null;
        } else if (mDraggingHandler != null
                && mDraggingHandler.getPoint().getType() == DraggablePoint.TYPE.BEZIER
                && maybeClose((BezierPoint) mDraggingHandler.getPoint())) {
            // A dragged end point dropped near the other end has closed the curve, so selection
            // and drag are cleared.
            mSelectedPoint = null;
            mDraggingHandler = null;
        }
        mDraggingHandler = null;

        curve().updateHandlers();
        curve().updatePath(true);

        return true;
    }

    /**
     * see if given point is almost the first one, and if so - close points and smooth
     */
    public boolean maybeClose(BezierPoint p) {
        // Only the first or last point of an open curve can close it, and only when areClose
        // reports the two ends near each other. After an undo snapshot, the ends are joined and
        // the curve is marked closed.
        boolean isAnormousPoint = p == curve().getFirstPoint() || p == curve().getLastPoint();
        if (!curve().isClosed() && isAnormousPoint) {
            if (curve().areClose(curve().getLastPoint(), curve().getFirstPoint())) {
                commitUndo();
                curve().joinPoints(curve().getFirstPoint(), curve().getLastPoint());
                curve().setClosed(true);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onDoubleTap(PointF pointF) {
        if (mCommand != null) {
            // The snapshot comes first, so a double tap on a non-empty curve records an undo step
            // even when it changes nothing.
            commitUndo();

            PointHandler hand = curve().findHandlerAtPoint(pointF, mScaleProvider).orNull();
            // A tap on a point toggles it between sharp and smooth, and a tap on a control resets
            // that control; with smoothing disabled, both do nothing. A tap on nothing, or on an
            // interactive handler, tries to split the nearest segment instead.
            if (hand != null && hand.getPoint().getType() != DraggablePoint.TYPE.INTERACTIVE) {
                if (hand.getPoint().getType() == DraggablePoint.TYPE.BEZIER && !Constants.NO_SMOOTHING) {
                    BezierPoint p = (BezierPoint) hand.getPoint();
                    smoothSharpPoint(curve(), p );
                } else if (hand.getPoint().getType() == DraggablePoint.TYPE.CONTROL && !Constants.NO_SMOOTHING) {
                    BezierControl ctrl = (BezierControl) hand.getPoint();
                    ctrl.reset();
                }
            } else {
                BezierCurve.Position pos = curve().findClosestPosition(pointF);
                // The split happens only within SPLIT_RADIUS of the tap, at the segment and
                // parameter t that findClosestPosition reports.
                if (pos != null && MathUtils.getLength(pos.point, pointF) <= SPLIT_RADIUS) {
                    curve().splitAt(pos.segment, pos.t);
                    curve().updatePath(true);
                }
            }
        }
    }





    /**
     * Sharp points, as judged by isSharp, are smoothed. Any other point is made sharp by
     * collapsing both of its controls onto the point.
     */
    public static void smoothSharpPoint(@Nonnull BezierCurve curve, @Nonnull BezierPoint p) {
        if (p.isSharp()) {
            makeSmooth(curve, p);
        } else {
            makeSharp(curve, p);
        }
    }

    private static void makeSharp(@Nonnull BezierCurve curve, @Nonnull BezierPoint p) {
        p.mControl1.set(p.x, p.y);
        p.mControl2.set(p.x, p.y);
        curve.updatePath(true);
    }

    /**
     * Make point smooth with relatively to its neighbours.
     * For a point D it is done like:
     * <p/>
     * A---B---C
     * Ʌ       |
     * |       V
     * *       D
     * | *   ^
     * |   * |
     * *     E
     * <p/>
     * The line starts from D and lasts DEFAULT_HANDLER_LENGTH long, having a slope of
     * equal to bessector of ABC and CDE (starred dots).
     */
    private static void makeSmooth(@Nonnull BezierCurve curve, @Nonnull BezierPoint p) {

        Matrix m = new Matrix();

        // A control at least CTRL_THRESHOLD long gives the direction. A shorter one is replaced by
        // the previous or next point, wrapping to the last or first point when there is none.
        DraggablePoint prevPoint = p.mControl1.getLength() < CTRL_THRESHOLD
                ? curve.getPreviousPoint(p) : p.mControl1;
        prevPoint = prevPoint == null ? curve.getLastPoint() : prevPoint;
        DraggablePoint nextPoint = p.mControl2.getLength() < CTRL_THRESHOLD
                ? curve.getNextPoint(p) : p.mControl2;
        nextPoint = nextPoint == null ? curve.getFirstPoint() : nextPoint;

        float BC[] = new float[2];
        float CD[] = new float[2];

        BC[0] = prevPoint.x - p.x;
        BC[1] = prevPoint.y - p.y;
        CD[0] = nextPoint.x - p.x;
        CD[1] = nextPoint.y - p.y;

        // get average
        float SH[] = new float[2];
        // SH points from the point toward the midpoint of its two references. For p at (0,0),
        // previous (-10,10) and next (10,10): BC is (-10,10), CD is (10,10) and SH is (0,10),
        // which is scaled below to (0,80).
        SH[0] = (BC[0] + CD[0]) / 2;
        SH[1] = (BC[1] + CD[1]) / 2;

        // normalize
        float dist = MathUtils.getLength(0, 0, SH[0], SH[1]);
        if (dist == 0) {
            // Neighbours lie on a straight line through the point: use the normal of BC instead
            SH[0] = -BC[1];
            // For example, previous (-10,0) and next (10,0) around (0,0) give SH (0,0), so the
            // normal (0,-10) is used instead. When both references sit on the point itself, the
            // method returns and leaves the point unchanged.
            SH[1] = BC[0];
            dist = MathUtils.getLength(0, 0, SH[0], SH[1]);
            if (dist == 0) {
                return;
            }
        }
        SH[0] = SH[0] / dist * DEFAULT_HANDLER_LENGTH;
        SH[1] = SH[1] / dist * DEFAULT_HANDLER_LENGTH;

        // get the perpendicular, both points
        // 1. point A
        float A[] = {SH[0], SH[1]};
        m.reset();
        m.postRotate(90);
        // Rotating SH by +90 and -90 degrees gives the two tangent directions; with SH at (0,80),
        // A becomes (-80,0) and B becomes (80,0).
        m.mapPoints(A);
        // point B
        float B[] = {SH[0], SH[1]};
        m.reset();
        m.postRotate(-90);
        m.mapPoints(B);

        // get angle between BC and our both points
        float BCpoints[] = {prevPoint.x - p.x, prevPoint.y - p.y};
        double angleA = MathUtils.getAngleBetweenVector(BCpoints, A);
        // more than 90 -> B on the right, else A
        if (Math.toDegrees(angleA) < 90) {
            p.mControl1.set(p.x + A[0], p.y + A[1]);
            p.mControl2.set(p.x + B[0], p.y + B[1]);
        } else {
            p.mControl1.set(p.x + B[0], p.y + B[1]);
            p.mControl2.set(p.x + A[0], p.y + A[1]);
        }

        curve.updatePath(true);
    }

    /**
     * Unlike the base reset, this also drops the command, the selection and any pending candidate
     * point.
     */
    public void resetState() {
        super.resetState();
        mSelectedPoint = null;

        mCommand = null;
        mCandidate = null;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mCommand != null && curve() != null && !curve().isEmpty()) {
            if (mDrawShape) {
                if (mSingleCurveMode) {
                    // Single-curve mode overwrites the curve's own fill, stroke width and stroke
                    // colour before drawing, so the change stays on the curve afterwards.
                    curve().mFillColor = Color.TRANSPARENT;
                    curve().mStrokeWidth = 10;
                    curve().mStrokeColor = Constants.VAR_SPEED_BEZIER_COLOR;
                }
                BezierCurveDrawer.drawPath(curve(), canvas);
            }
            if (mDrawControls) {
                int pid = mSelectedPoint == null ? -1 : mSelectedPoint.mId;
                BezierCurveDrawer.drawPoints(curve(), canvas, true, pid, mLargeControls, mScaleProvider);
            }
        }
    }

    /**
     * Variant where the caller picks the highlighted point id and the single-curve style is not
     * applied.
     */
    public void draw(@Nonnull Canvas canvas, int pid) {
        if (mCommand != null && curve() != null && !curve().isEmpty()) {
            if (mDrawShape) {
                BezierCurveDrawer.drawPath(curve(), canvas);
            }
            if (mDrawControls) {
                BezierCurveDrawer.drawPoints(curve(), canvas, true, pid, mLargeControls, mScaleProvider);
            }
        }
    }

    public void resetInternalState() {
        stopEditCommand();
        curve().clear();
    }

    @Override
    public void commitNewCommand() {
        if (mCommand != null) {
            CommandsManager.sInstance.commitCommand(mCommand);
        }
    }

    @Override
    public boolean containsExact(float x, float y) {
        return curve().containsExact(x,y);
    }

    @Override
    public ToolsManager.TOOL getType() {
        return ToolsManager.TOOL.BEZIER;
    }

    public BezierPoint getSelectedPoint() {
        return mSelectedPoint;
    }

    @Override
    public boolean commitUndo() {
        // Nothing is written for an empty curve, so the default throwing writer is not reached in
        // that case.
        if (curve() == null || curve().isEmpty()) {
            return false;
        }
        mUndoWriter.commit(curve());
        return true;
    }

}
