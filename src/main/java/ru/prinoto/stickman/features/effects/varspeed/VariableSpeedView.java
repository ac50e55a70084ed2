/*
 * Edits a scene's per-frame speed as a draggable Bezier curve laid over a Bars strip. After the
 * first global layout, when sizes are known, updateBarsAndCurve builds one grid point per frame,
 * fills in speeds from the scene's modifier, rebuilds the curve from the modifier's speed points
 * and hands the grid to Bars. When a drag ends, the handler is notified, the points are snapped to
 * bar positions and written back as speed points, and then everything is rebuilt. Height maps to
 * speed: the middle means 1, the top 0.2, the bottom 7. setScene must run before that first
 * layout, because the rebuild reads mScene.
 */
package ru.prinoto.stickman.features.effects.varspeed;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.lansatro.animation2.R;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.DrawingSurface;
import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.tools.BezierTool;
import ru.prinoto.stickman.editor2.tools.ToolsManager;
import ru.prinoto.stickman.editor2.tools.points.BezierPoint;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;
import ru.prinoto.stickman.editor2.vector.CommandsManager;
import ru.prinoto.stickman.editor2.vector.State;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.speed.SpeedModifier;
import ru.prinoto.stickman.units.speed.SpeedPoint;

public class VariableSpeedView extends FrameLayout {

    private static final String TAG = "VariableSpeedFragment";
    /**
     * Set once the change handler has fired on a touch-up, which requires a handler to be set.
     */
    public boolean mTampered = false;
    public Bars mBarsView;
    private BezierCurve mCurve;
    public DrawingSurface mVectorSurface;
    private Scene mScene;
    private GlobalLayoutListener mListener;
    /**
     * This handler is dispatched synchronously at every touch-up, before the new points are
     * stored.
     */
    public Handler onCurveChangedHandler;


    public VariableSpeedView(Context context) {
        super(context);
        init(context);
    }

    public VariableSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private SpeedModifier modifier() {
        return mScene.mSpeedModifier;
    }


    private void init(@Nonnull Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.varspeed_view, this, true);
        mVectorSurface = (DrawingSurface) v.findViewById(R.id.surface);
        mBarsView = (Bars) v.findViewById(R.id.varspeed);

        // The surface neither pans nor takes multitouch, and it skips its background so the Bars
        // strip beneath stays visible.
        mVectorSurface.mMovingCanvas = false;
        mVectorSurface.mNoMultitouch = true;
        mVectorSurface.mDrawBackground = false;
        
        mVectorSurface.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // CommandsManager and State are static singletons, so this setup is shared with any other
        // users of them.
        CommandsManager.sInstance.init();
        CommandsManager.sInstance.mNoClip = true;
        State.sInstance.initPureStack();

        mVectorSurface.mOnTouchListener = new DrawingSurface.OnTouch() {
            @Override
            public void onUp() {
                // The handler runs at once, so its undo snapshot holds the speeds before this
                // change.
                if (onCurveChangedHandler != null) {
                    onCurveChangedHandler.dispatchMessage(onCurveChangedHandler.obtainMessage());
                    mTampered = true;
                }

                // If a point was dragged past a neighbour, the modifier keeps its old points, and
                // the rebuild below redraws the last valid curve.
                if (!pointsOrderBroken()) {
                    snapToGrid();
                    mScene.mSpeedModifier.setPoints(curveToSpeedPoints());
                }
                updateBarsAndCurve();
            }

            private boolean pointsOrderBroken() {
                // Only adjacent points are compared, and equal x positions count as ordered.
                for (int i=0; i < mCurve.getPoints().size() - 1; i++) {
                    BezierPoint p1 = mCurve.getPoints().get(i);
                    BezierPoint p2 = mCurve.getPoints().get(i+1);

                    if (p1.x > p2.x) {
                        return true;
                    }
                }
                return false;
            }
        };

        mListener = new GlobalLayoutListener();

        // The grid and the curve depend on the view's size, so they are built on the first global
        // layout rather than now.
        scheduleUpdateControls();
    }

    private void scheduleUpdateControls() {
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(mListener);
        }
    }


    public void setScene(@Nonnull Scene scene) {
        mScene = scene;
        // An empty modifier is reset for the scene's frame count, so makeCurve has points to draw.
        if (mScene.mSpeedModifier.isEmpty()) {
            mScene.mSpeedModifier.resetFor(mScene.getFramesNumber());
        }
    }



    public void updateBarsAndCurve() {
        // Bars sit SPAN (50) unscaled pixels apart starting at x = 0, so frame 3 sits at 150.
        int frameWidth = (int) Bars.SPAN;

        int frames = mScene.getFramesNumber();
        Bars.GridPoint[] grid = new Bars.GridPoint[frames];

        for (int i=0; i<frames; i++) {
            Bars.GridPoint p = new Bars.GridPoint();
            p.index = i;
            p.barX = i * frameWidth;
            grid[i] = p;
        }

        // Each fine speed value is copied onto the grid point with the same index.
        float[] speeds = modifier().getFineSpeedValues(mScene.getFramesNumber());
        for (int i=0; i<speeds.length; i++) {
            grid[i].speed = speeds[i];
        }

        // The curve comes from the modifier's coarse speed points, not from the per-frame values.
        makeCurve(modifier().mPoints, grid);

        mBarsView.setGrid(grid);
    }



    public void hlFrame(int i) {
        // The bars and the vector surface move by the same dx, so the curve points stay over their
        // frames.
        float dx = mBarsView.hlIndex(i);
        mVectorSurface.shift(dx, 0);
        mBarsView.invalidate();
    }


    private void makeCurve(SpeedPoint[] points, Bars.GridPoint[] grid) {
        Log.d(TAG, "Len " + points.length);
        
        CommandsManager.sInstance.clear();
        
        BezierTool t = (BezierTool) ToolsManager.setTool(ToolsManager.TOOL.BEZIER);
        t.mAllowCatchingCurves = false;
        t.mAllowMoving = false;
        t.mAllowClosing = false;
        t.mSingleCurveMode = true;

        mCurve = new BezierCurve();

        BezierPoint[] bezierPoints;
        // At least two speed points are required, because the first and last are pinned.
        Preconditions.checkState(points.length > 1);

        bezierPoints = FluentIterable.from(points).transform(new Function<SpeedPoint, BezierPoint>() {
            @Override
            public BezierPoint apply(SpeedPoint input) {
                // x is the bar of the point's frame index, and y comes from its speed at the
                // current height. Example: speed 1 with height 400 gives y = 200.
                return new BezierPoint(grid[input.index].barX, speedToY(input.speedValue, getHeight()));
            }
        }).toArray(BezierPoint.class);


        // Both end points are pinned in x, so snapToGrid leaves them in place.
        bezierPoints[0].mXPinned = true;
        bezierPoints[bezierPoints.length - 1].mXPinned = true;

        mCurve.addPoints(bezierPoints);
        mCurve.updatePath(true);


        BezierCommand c = new BezierCommand(mCurve);
        c.mInitialDrawingMode = false;
        CommandsManager.sInstance.commitCommand(c);

        // The committed command is handed to the current tool for editing; snapToGrid later reads
        // the curve back through that tool's command.
        ToolsManager.getCurrentTool().startEditCommand(c);
    }

    /**
     * Inverse of speedToY. Example with h = 400: y = 100 gives percent 0.5 and speed 0.6, while y
     * = 300 gives 1 + 0.5 * 6 = 4.
     */
    public static float yToSpeed(float y, float h) {
        float mid = h / 2f;
        float percent = Math.abs((mid - y) / mid);

        if (y < mid) {
            return (1 - percent * 0.8f);
        } else {
            return 1 + percent * 6f;
        }
    }


    private SpeedPoint[] curveToSpeedPoints() {
        SpeedPoint[] points = new SpeedPoint[mCurve.getPoints().size()];
        Preconditions.checkState(points.length > 1);

        for (int i=0; i<mCurve.getPoints().size(); i++) {
            BezierPoint p = mCurve.getPoints().get(i);
            // Each speed point defaults to index 0. Its index is set from the bar whose x lies
            // within 0.1 of the point, and the last match wins. This matches exactly after
            // snapToGrid, which sets x to a bar's barX.
            SpeedPoint sp = new SpeedPoint(0, 1.0f);
            for (Bars.GridPoint gp : mBarsView.getGrid()) {
                if (Math.abs(gp.barX - p.x) < 0.1f) {
                    sp.index = gp.index;
                }
            }

            sp.speedValue = yToSpeed(p.y, getHeight());
            points[i] = sp;
        }

        return points;
    }



    private void snapToGrid() {
        Bars.GridPoint[] grid = mBarsView.getGrid();

        // The curve is taken from the current tool's command, which is what receives the user's
        // drags.
        BezierCurve curve = ToolsManager.getCurrentTool().mCommand.mCurve;
        for (BezierPoint p : curve.getPoints()) {
            if (!p.mXPinned) {
                snapPointToGrid(p, grid);
            }
        }

        curve.updatePath(true);
    }

    private void snapPointToGrid(BezierPoint p, Bars.GridPoint[] grid) {
        // x is truncated before distances are compared, and the strict < keeps the lower index on
        // a tie. Example: x = 74.9 becomes 74, at distance 24 from bar 50 and 26 from bar 100, so
        // it snaps to 50.
        int px = (int)p.x;

        int index = 0;
        float min = Float.MAX_VALUE;

        for (int i=0; i<grid.length; i++) {
            if (Math.abs(grid[i].barX - px) < min) {
                min = Math.abs(grid[i].barX - px);
                index = i;
            }
        }

        p.x = grid[index].barX;
        // After snapping, both control handles are reset.
        p.mControl1.reset();
        p.mControl2.reset();
    }



    /**
     * A speed of 1 maps to the middle. Speeds below 1 rise toward 0.2 at the top, and speeds above
     * 1 fall toward 7 at the bottom; values outside that range land outside the view.
     */
    public static float speedToY(float s, float h) {
        float mid = h / 2f;

        float r;
        if (s <= 1) {
            r = (mid - (1 - s) / 0.8f * mid);
        } else {
            r = mid + (s - 1) / 6f * mid;
        }


        return r;
    }

    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            ViewTreeObserver observer = VariableSpeedView.this.getViewTreeObserver();
            // The listener removes itself, so this rebuild runs once per scheduling; later
            // rebuilds come from onUp or explicit calls.
            observer.removeGlobalOnLayoutListener(this);

            updateBarsAndCurve();
        }
    }

}
