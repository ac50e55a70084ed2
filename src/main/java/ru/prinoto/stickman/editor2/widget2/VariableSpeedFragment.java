/*
 * Edits one speed value per frame transition through a single bezier curve drawn over the frame
 * bars of a VariableSpeed view. Pivot points (frame index plus speed) go through
 * VariableSpeed.slice to get per-frame speeds and bar x positions, then through makeCurve and
 * resetVectorCommand into a BezierCommand on the shared CommandsManager and Bezier tool. On touch
 * up, the curve is snapped to the bars and read back into pivot points, which are reapplied and
 * reported through mEventHandler. Apply and cancel both broadcast ACTION locally; only apply adds
 * the JSON pivot points. The first apply waits for layout so that the grid has a real height.
 */
package ru.prinoto.stickman.editor2.widget2;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.Stuff;
import com.lansatro.fingerpaint.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.prinoto.stickman.editor2.DrawingSurface;
import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.tools.BezierTool;
import ru.prinoto.stickman.editor2.tools.ToolsManager;
import ru.prinoto.stickman.editor2.tools.points.BezierPoint;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;
import ru.prinoto.stickman.editor2.vector.CommandsManager;
import ru.prinoto.stickman.editor2.vector.State;

/**
 * Lets the user edit the speed values of the frames of a slide
 * with a bezier curve drawn over a frame grid.
 */
public class VariableSpeedFragment extends Fragment {

    private static final String TAG = "VariableSpeedFragment";

    public static final String ACTION = "action.varspeed";

    public static final String EXTRA_SPEEDS = "action.varspeed.speeds";

    private BezierCurve mCurve;

    private Button mApply;
    private Button mPreparing;

    private VariableSpeed mVarSpeed;
    private DrawingSurface mVectorSurface;

    /**
     * When set, it gets an empty message after each finished edit, and mTampered becomes true.
     */
    public Handler mEventHandler;
    public PivotPoint[] mPivotPoints;
    public boolean mTampered = false;

    /**
     * Frame that is highlighted once the first layout has run.
     */
    public int mHlFrame = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.varspeed_test, null);
        return v;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        mApply = (Button) view.findViewById(R.id.slice_btn);
        mApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ACTION);
                // The cancel button sends the same ACTION without EXTRA_SPEEDS, so the extra is
                // the only difference between the two broadcasts.
                intent.putExtra(EXTRA_SPEEDS, Stuff.sGson.toJson(mPivotPoints));
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });

        mPreparing = (Button) view.findViewById(R.id.preparing);
        mPreparing.setVisibility(View.VISIBLE);

        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ACTION);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });

        mVectorSurface = (DrawingSurface) view.findViewById(R.id.surface);
        mVectorSurface.mMovingCanvas = false;
        mVectorSurface.mNoMultitouch = true;
        mVectorSurface.mDrawBackground = false;
        mVectorSurface.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mVarSpeed = (VariableSpeed) view.findViewById(R.id.varspeed);

        // Shared singletons are prepared before any curve is committed; resetVectorCommand later
        // clears and fills CommandsManager.sInstance.
        CommandsManager.sInstance.init();
        CommandsManager.sInstance.mNoClip = true;
        State.sInstance.initPureStack();

        mVectorSurface.mOnTouchListener = new DrawingSurface.OnTouch() {
            @Override
            public void onUp() {
                int height = mVarSpeed.getHeight();

                // If a point was dragged past its right neighbour, the drag is not read back; the
                // previous mPivotPoints are reapplied and the curve is rebuilt from them.
                if (!pointsOrderBroken()) {
                    snapToGrid();
                    mPivotPoints = makePivotPoints(height);
                }
                // Reapplying always rebuilds both the grid and the curve, so the snapped positions
                // become the newly committed curve.
                applyPivotPoints(mPivotPoints, height);

                if (mEventHandler != null) {
                    mEventHandler.obtainMessage().sendToTarget();
                    mTampered = true;
                }
            }

            private boolean pointsOrderBroken() {
                for (int i = 0; i< mCurve.getPoints().size()-1; i++) {
                    BezierPoint p1 = mCurve.getPoints().get(i);
                    BezierPoint p2 = mCurve.getPoints().get(i+1);

                    if (p1.x > p2.x) {
                        return true;
                    }
                }
                return false;
            }
        };

        // deffered init stage
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs after the first layout, when mVarSpeed has a real height; mPivotPoints must
                // be non-null by then because slice reads its last element.
                VariableSpeedFragment.this.applyPivotPoints(mPivotPoints, mVarSpeed.getHeight());
                hlFrame(mHlFrame);

                // Removes itself so that later layouts do not rebuild the curve and discard edits.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public void setPreparingStatus(boolean status) {
        mPreparing.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    /**
     * Adapts saved pivot points to a new slide length.
     * CASE 1  - No previous settings present: two new marks are created.
     * CASE 2  - Adding frames: the last mark is moved to the new last index.
     * CASE 3  - Removing frames: PivotPoint.index serves as a frame identifier,
     *           marks beyond the new last index are dropped and the first mark
     *           reaching it is moved onto it.
     * Returns null when the new length is 1.
     */
    public static PivotPoint[] changeLength(PivotPoint[] savedMarks, final int newLen) {
        // Example: marks at indices 0, 3, 7 (8 frames). With newLen 5 the target is 4, so trimTo
        // keeps 0 and 3 and moves the 7 mark to 4. With newLen 12, extendTo moves 7 to 11. Both
        // modify the passed marks in place.
        if (newLen == 1) {
            Log.d(TAG, "changeLength:  newLen is 1 - deleting pivot points");
            return null;
        }
        final int targetIndex = newLen - 1;
        if (savedMarks == null) {
            return createNew(targetIndex);
        } else {
            // The last mark's index plus one is the frame count, which is also what slice assumes;
            // marks must be sorted by index.
            final int lenPrevious = savedMarks[savedMarks.length - 1].index + 1;
            if (lenPrevious == newLen) {
                Log.d(TAG, "changeLength:  nothing changed");
                return savedMarks;
            } else if (lenPrevious > newLen) {
                Log.d(TAG, "changeLength:  trim to index " + targetIndex);
                return trimTo(savedMarks, targetIndex);
            } else {
                Log.d(TAG, "changeLength:  extend to index " + targetIndex);
                return extendTo(savedMarks, targetIndex);
            }
        }
    }

    private static PivotPoint[] createNew(int targetIndex) {
        // Both ends at speed 1, which speedToY puts on the vertical center line, so the curve
        // starts flat.
        PivotPoint[] pn = new PivotPoint[] {new PivotPoint(0, 1), new PivotPoint(targetIndex, 1)};
        Log.d(TAG, "changeLength: init new pivotpoints");
        return pn;
    }

    private static PivotPoint[] trimTo(PivotPoint[] currentMarks, int targetIndex) {
        List<PivotPoint> trimmedMap = new ArrayList<>();

        for (PivotPoint p : currentMarks){
            // Stops at the first mark at or past the target, so exactly one mark ends at
            // targetIndex; a mark already at targetIndex keeps its position.
            if (p.index < targetIndex) {
                trimmedMap.add(p);
            } else {
                p.index = targetIndex;
                trimmedMap.add(p);
                break;
            }
        }
        return trimmedMap.toArray(new PivotPoint[]{});
    }

    private static PivotPoint[] extendTo(PivotPoint[] currentMarks, int targetIndex) {
        currentMarks[currentMarks.length - 1].index = targetIndex;
        return currentMarks;
    }

    /**
     * Sets the pivot points, creating default ones when none are given,
     * and optionally reapplies them to (re)create the bezier curve.
     */
    public PivotPoint[] setPivotPoints(PivotPoint[] speedTrackingMarks, int slideLen, boolean resetBezier) {
        if (speedTrackingMarks == null) {
            // slideLen - 1 is the last frame index, so the default curve spans every frame.
            mPivotPoints = createNew(slideLen - 1);
        } else {
            mPivotPoints = speedTrackingMarks;
        }
        if (resetBezier) {
            // Reads the view height, so this is only meaningful after layout.
            applyPivotPoints(mPivotPoints, mVarSpeed.getHeight());
        }
        return mPivotPoints;
    }

    public void applyPivotPoints(PivotPoint[] pp, int height) {
        // init or reapply speed values
        VariableSpeed.GridPoint[] points = VariableSpeed.slice(pp, height);
        // slice must run first because makeCurve takes the x positions from its grid bars.
        makeCurve(pp, points, height);
        mVarSpeed.setGrid(points);
    }

    public void hlFrame(int newIndex) {

        // this method can be called before a Surface is created, but it still needs an already
        // created VariableSpeed view

        if (getView() != null) {
            // hlIndex returns how far the grid's X_OFFSET moved, for example from 0 to 500 - 3*50
            // = 350 for frame 3 in a 1000 px view. The surface is shifted by the same amount so
            // the curve stays over its bars.
            float difX = mVarSpeed.hlIndex(newIndex);
            mVectorSurface.shift(difX, 0);
            mVarSpeed.invalidate();
        }
    }

    public static float[] getSpeedValues(PivotPoint[] savedMarks, int slideLen) {
        float[] speeds;
        // A slide of slideLen frames has slideLen - 1 transitions, so there is one speed per
        // transition and the default is 1.
        if (savedMarks == null) {
            // no data saved yet
            speeds = new float[slideLen - 1];
            Arrays.fill(speeds, 1f);
        } else {
            final int lenPrevious = savedMarks[savedMarks.length - 1].index;
            // Saved marks must already match the slide length (see changeLength), otherwise this
            // throws.
            if (slideLen - 1 != lenPrevious) {
                throw new IllegalStateException();
            }
            // this should result in equality (slideLen - 1) == (marksLen - 1) for identical configurations
            speeds = new float[lenPrevious];
            // The height only sets the y scale: slice converts speeds to y and back, so the result
            // depends on it only through integer rounding of y. The last grid entry is not read.
            VariableSpeed.GridPoint[] grid = VariableSpeed.slice(savedMarks, 1000);
            for (int i = 0;i<speeds.length;i++) {
                speeds[i] = grid[i].speed;
            }
        }

        return speeds;
    }

    /**
     * Builds the bezier curve through the given pivot points placed on the grid.
     */
    private void makeCurve(PivotPoint[] frameSpeeds, VariableSpeed.GridPoint[] grid, int height) {
        PointF[] pivots = new PointF[frameSpeeds.length];
        for (int i = 0;i<frameSpeeds.length;i++) {
            PivotPoint pp = frameSpeeds[i];
            // x comes from the bar of the mark's frame index, and y from its speed.
            pivots[i] = new PointF(grid[pp.index].barX, speedToY(pp.speedValue, height));
        }
        resetVectorCommand(pivots);
    }

    /**
     * Maps the upper half linearly from 1 at the center to 0.2 at y = 0, and the lower half from 1
     * to 7 at y = height. Example: height 400, y 100 gives deviation 0.5 and speed 0.6; y outside
     * the view goes past these limits.
     */
    public static float yToSpeed(float y, int height) {
        int centerY = height / 2;

        // deviation should be in the interval [0,1]
        float deviation = Math.abs(((centerY - y) / centerY));

        if (y < centerY) {
            return 1f - deviation * 0.8f;
        }
        return 1f + deviation * 6f;
    }

    /**
     * Exact inverse of yToSpeed using the same truncated centerY, e.g. speed 0.6 with height 400
     * gives 200 - 0.5*200 = 100.
     */
    public static float speedToY(float speed, int height) {
        int centerY = height / 2;
        if (speed <= 1f) {
            float deviation = ((1f - speed) / 0.8f) * centerY;
            return centerY - deviation;
        } else {
            float deviation = ((speed - 1f) / 6f) * centerY;
            return centerY + deviation;
        }
    }

    private void resetVectorCommand(PointF[] pivots) {

        // Cleared first so that only one curve command exists at a time.
        CommandsManager.sInstance.clear();

        BezierTool tool = (BezierTool) ToolsManager.setTool(ToolsManager.TOOL.BEZIER);
        tool.mAllowCatchingCurves = false;
        tool.mAllowMoving = false;
        tool.mAllowClosing = false;
        tool.mSingleCurveMode = true;

        if (pivots == null) {
            // make a pivot curve
            VariableSpeed.GridPoint[] grid = mVarSpeed.getGrid();

            mCurve = BezierCurve.makeLine(grid[0].barX, (int) (ScrProps.screenHeight / 2),
                grid[grid.length - 1].barX, (int) (ScrProps.screenHeight / 2));

            // pin x of the created points
            for (BezierPoint p : mCurve.getPoints()) {
                p.mXPinned = true;
            }
            mCurve.updatePath(true);
        } else {
            // create points from saved values
            mCurve = new BezierCurve();
            for (int i = 0;i<pivots.length;i++) {
                BezierPoint p = new BezierPoint(pivots[i].x, pivots[i].y);
                mCurve.addPoint(p);

                // Only the first and last points are flagged mXPinned; inner points keep the flag
                // unset.
                if (i == 0 || i == pivots.length - 1) {
                    p.mXPinned = true;
                }
            }

            mCurve.updatePath(true);
        }

        BezierCommand command = new BezierCommand(mCurve);
        command.mInitialDrawingMode = false;
        // The command is committed before it is put into edit mode on the current tool, which
        // setTool above made the Bezier tool.
        CommandsManager.sInstance.commitCommand(command);

        ToolsManager.getCurrentTool().startEditCommand(command);
    }

    private PivotPoint[] makePivotPoints(int height) {
        int n = 0;
        // Each curve point is matched to the bar whose on-screen x (barX + X_OFFSET) lies within
        // 0.1 px; snapToGrid places points exactly there, so it must run first. A point that
        // matches no bar keeps index -1.
        PivotPoint[] pivots = new PivotPoint[mCurve.getPoints().size()];

        for (BezierPoint p : mCurve.getPoints()) {
            PivotPoint pp = new PivotPoint(-1, 1);
            for (int i=0;i<mVarSpeed.getGrid().length;i++) {

                if (Math.abs((mVarSpeed.getGrid()[i].barX + mVarSpeed.X_OFFSET) - p.x) < 0.1f) {
                    pp.index = mVarSpeed.getGrid()[i].index;
                }
            }

            // The speed comes from the point's y, which snapping leaves unchanged.
            pp.speedValue = yToSpeed(p.y, height);

            pivots[n++] = pp;
        }
        return pivots;
    }

    /**
     * Snaps the curve to points on the VariableSpeed widget
     */
    private void snapToGrid() {
        VariableSpeed.GridPoint[] grid = mVarSpeed.getGrid();
        // This is the curve of the command committed in resetVectorCommand, that is mCurve.
        BezierCurve c = ToolsManager.getCurrentTool().mCommand.mCurve;

        for (BezierPoint p : c.getPoints()) {
            snapPointToGrid(p, grid);
        }

        c.updatePath(true);
    }

    /**
     * Moves the point to its closest bar and resets its control points. Touches only x coordinate.
     */
    private void snapPointToGrid(BezierPoint point, VariableSpeed.GridPoint[] grid) {
        int closestBarIndex = 0;
        int px = (int) point.x;
        float difX = Float.MAX_VALUE;

        for (int i=0; i < grid.length;i++) {

            // Strict comparison, so a tie goes to the lower bar index.
            if (Math.abs(grid[i].barX - px) < difX) {
                difX = Math.abs(grid[i].barX - px);
                closestBarIndex = i;
            }
        }

        // Stored as the bar's on-screen position, which is what makePivotPoints compares against;
        // y and its speed are left unchanged.
        point.x = grid[closestBarIndex].barX + mVarSpeed.X_OFFSET;
        point.mControl1.reset();
        point.mControl2.reset();
    }

    @Keep
    public static class PivotPoint {
        /**
         * Frame index on the grid; speedValue 1 lies on the center line, lower values above it and
         * higher values below it.
         */
        public int index;
        public float speedValue;

        public PivotPoint(int index, float value) {
            this.index = index;
            this.speedValue = value;
        }
    }

}
