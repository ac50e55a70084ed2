/*
 * Renders the current frame of a Scene onto an Android canvas and lets the user edit it by touch.
 * onDraw sets the canvas to mMatrix, or to a matrix built from the frame's camera move, and paints
 * these layers in order, each over the last: background, grid, outer pane, onion skins, units,
 * skeletons, camera rectangle and handlers. Single-finger touches are mapped into scene
 * coordinates and go through handleCommonTouchDown, move and onUpAction. These steps share
 * mActiveUnit, mCaptured, mSelectedPoint, mLastX/mLastY and mTouchOffset. Two-finger touches go to
 * processMultitouch and the scale detector to pan or zoom the scene. Callers must call setScene
 * and then updateViewportProps before drawing or touching.
 */
package ru.prinoto.stickman.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.google.inject.internal.Preconditions;
import com.lansatro.commons.utils.GraphicUtils;
import com.lansatro.commons.utils.MatrixUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.newvp.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.MainActivity2;
import ru.prinoto.stickman.MainTutorial;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.background.PictureMove;
import ru.prinoto.stickman.editor2.widget2.core.NavigableView;
import ru.prinoto.stickman.units.BackgroundData;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Manifest;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.drawers.Drawers;
import ru.prinoto.stickman.units.handlers.ui.AbstractHandler;
import ru.prinoto.stickman.utils.MathUtils;

public class StickmanView extends NavigableView {

    private static final int GRID_LIGHT_COLOR = StickmanApp.sInstance.getResources().getColor(R.color.light_grey);
    private static final int GRID_DARK_COLOR = StickmanApp.sInstance.getResources().getColor(R.color.light_grey);
    private static final int PANE_COLOR = Color.parseColor("#e7e7e7");
    private static final int BOUND_FRAME_COLOR = Color.parseColor("#919191");

    public static final int REQUEST_EDIT_ITEM = 42;

    /**
     * Capture distance for grabbing a point, compared with distances between points that are
     * already in scene coordinates, not screen pixels.
     */
    public static final int CAPTURE_RAD = 50;

    private GestureDetector mGestureDetector;
    private ExtScaleGestureDetector mScaleGestureDetector;

    /**
     * Point last grabbed for dragging; getActiveUnit uses it to return a slave unit, and
     * onFrameChanged remaps it by host name and id.
     */
    public UPoint mSelectedPoint;
    /**
     * Point being dragged during the current gesture; non-null means ACTION_MOVE drags instead of
     * panning, and handlers are hidden while it is set.
     */
    private UPoint mCaptured;
    private Unit mActiveUnit;
    // describe pointer for debug
    private PointF mPointer = new PointF(50, 50);

    /**
     * Last touch position in scene coordinates used for panning; -1 in both means no pan, which is
     * set whenever a point is captured.
     */
    private float mLastX = -1, mLastY = -1;
    private UPoint mTouchPoint1 = new UPoint(0, 0), mTouchPoint2 = new UPoint(0, 0);
    /**
     * True between the second finger going down and going up; the finger marker is hidden while it
     * is set.
     */
    private boolean mMultitouchAction = false;
    /**
     * Difference between the finger and the grabbed point at touch-down, so the point keeps its
     * distance from the finger while dragged instead of jumping under it.
     */
    private float[] mTouchOffset = new float[]{0, 0};
    // prevent moving throug fast moving fingers
    private boolean mStopMoving;
    private Paint mPaint = new Paint(), mColorPaint = new Paint();

    private PaintFlagsDrawFilter mPaintFilter;

    private RectF mPoolRectf = new RectF();
    private Path mViewportPath = new Path();

    /** Works as player view, draws no marker */
    private boolean mIsPreview = false;

    /* item preview to edit */
    public boolean mIsItemPreview = false;
    public boolean mDrawBound = true;
    public boolean mDrawBoundFrame = true;
    public boolean mBoldBoundFrame = false;
    /** Display finger marker to indicate we are manipulating points */
    private boolean mShowMarker = false;

    public boolean mUseHandlers = true;

    public boolean mPointsDebug = false;

    public boolean mAllowSceneMovements = true;

    public boolean mAllowGestures;

    public boolean mNoBackground = false;

    public boolean mClipMovieArea = false;

    /** Whether we should apply the matrix set on camera
     * (when drawing a frame into bitmap) */
    public boolean mApplyCamera = false;
    protected Scene mScene;

    public StickmanView(Context context) {
        super(context);
        init();
    }

    public StickmanView(Context context, boolean isPreview) {
        super(context);
        mIsPreview = isPreview;
        init();
    }

    public StickmanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * In layout-editor mode this returns early, leaving the draw filter and gesture detectors
     * null. Detectors are only built when mIsPreview is already true at this point, which the
     * two-argument constructor sets before calling init.
     */
    @Override
    protected void init() {
        super.init();

        if (isInEditMode()) {
            return;
        }

        mPaintFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
        mPaint.setAntiAlias(true);

        if (!mIsPreview) {
            mGestureDetector = new GestureDetector(getContext(), new SceneGestureListener());
            mScaleGestureDetector = new ExtScaleGestureDetector(getContext(), new SceneScaleGestureListener());
        }

        mColorPaint.setColor(PANE_COLOR);

        // Publishes the current matrix multiplier through a static field that every handler reads;
        // it is refreshed again on each ACTION_UP.
        AbstractHandler.sSceneMatrixMult = MatrixUtils.getMatrixMultiplier(mMatrix);
    }

    public void setDrawBound(boolean drawBound) {
        mDrawBound = drawBound;
    }

    public void setPreviewMode(boolean isPreview) {
        mIsPreview = isPreview;

        resetViewport();
    }

    /**
     * Be sure to call {@link #updateViewportProps()} method right after this one.
     */
    public void setScene(Scene scene) {
        mScene = scene;
    }

    public Scene getScene() {
        return mScene;
    }

    public void updateViewportProps() {
        updateViewportProps(getWidth(), getHeight(), 1.0f);
    }

    public void updateViewportProps(float coef) {
        updateViewportProps(getWidth(), getHeight(), coef);
    }

    /**
     * Derives the scale from the viewport height and centers the scene. Example with coef 1,
     * vpHeight equal to the screen height of 1280, mDefaultMultiplier 1: coef stays 1, scale =
     * 1280 / 640 = 2; a 400-wide scene in a 720-wide view gives mConstantXOffset = (720 - 400*2) /
     * 2 = -40. Does nothing when no scene is set.
     */
    public void updateViewportProps(int vpWidth, int vpHeight, float coef) {
        if (mScene == null) {
            return;
        }

        // take into account screen res.
        coef = coef * ((float) vpHeight / ScrProps.screenHeight);
        float scale = coef * vpHeight / (640 * mDefaultMultiplier);

        mConstantXOffset = ((float) vpWidth - mScene.mSize.w * mDefaultMultiplier * scale) / 2;
        mConstantYOffset = ((float) vpHeight - mScene.mSize.h * mDefaultMultiplier * scale) / 2;

        mViewport = new float[]{mScene.mSize.w, mScene.mSize.h};

        resetViewport(scale);
    }

    /**
     * Only acts when an offset is negative, meaning the scene overflows the view. It then sets
     * mScaleKoeff so the scene height fills the screen height, centers it horizontally with
     * sceneScale() and pins it to the top.
     */
    public void fitSceneIntoScreen() {
        if (mConstantXOffset >= 0 && mConstantYOffset >= 0) {
            return;
        }

        mScaleKoeff = ScrProps.screenHeight / (mDefaultMultiplier * mScene.mSize.h);
        mConstantXOffset = (ScrProps.screenWidth - sceneScale() * mScene.mSize.w) / 2;
        mConstantYOffset = 0;
    }

    /**
     * Order matters here: a selected handler reports the unit it controls, and a selected point
     * with a slave reports the slave before the active unit itself is returned.
     */
    public Unit getActiveUnit() {
        // no active
        if (mActiveUnit == null) {
            return null;
        }

        // selected handler, return controlled
        if (mActiveUnit instanceof AbstractHandler) {
            return mActiveUnit.getControlled();
        }

        // user is working with a slave point
        if (mSelectedPoint != null && mSelectedPoint.hasSlave()) {
            return mSelectedPoint.getSlave();
        }

        return mActiveUnit;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Without a scene the view is filled green and nothing else is drawn.
        if (mScene == null) {
            canvas.drawColor(Color.GREEN);
            return;
        }

        canvas.setMatrix(resetMatrix());
        canvas.setDrawFilter(mPaintFilter);

        // Clipping to the movie area replaces the pane fill; preview mode without clipping leaves
        // the background unpainted here.
        if (mClipMovieArea) {
            mPoolRectf.set(0,0, mViewport[0], mViewport[1]);
            canvas.clipRect(mPoolRectf);
        }
        else if (!mIsPreview) {
            canvas.drawPaint(mColorPaint);
        }

        Matrix matrix = null;
        if (!mApplyCamera) {
            matrix = mMatrix;
        }
        else {
            matrix = MatrixUtils.matrix();
            matrix.reset();
            PictureMove camera = frame().mCameraMove;
            matrix.setScale(sceneScale() * camera.scale, sceneScale() * camera.scale);
            matrix.postRotate(camera.rotate);
            matrix.postTranslate(mConstantXOffset + (sceneScale() * camera.translate[0]),
                    mConstantYOffset + (sceneScale() * camera.translate[1]));

            matrix = new Matrix(matrix);
        }

        canvas.save();
        // now that we check cameras, define the final transformation
        canvas.setMatrix(matrix);

        drawFrame(frame(), canvas, matrix);

        // Sizes are divided by the multiplier of mMatrix; with a multiplier of 2 the stroke
        // becomes 2 and the radius 5 in scene units.
        if (!mIsPreview && mShowMarker && !mMultitouchAction) {
            float mult = MatrixUtils.getMatrixMultiplier(mMatrix);
            mPaint.setColor(Color.BLUE);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(4.0f / mult);
            canvas.drawCircle(mPointer.x, mPointer.y, 10.0f / mult, mPaint);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(1);
        }

        canvas.restore();

        // Drawn after restore, so it uses the matrix from resetMatrix() rather than the camera or
        // scene matrix.
        if (mBoldBoundFrame) {
            drawBound(canvas, true);
        }

        if (mPointsDebug && mSelectedPoint != null) {
            canvas.drawText(String.format(Locale.getDefault(), "%d(%d, %d)",
                    mSelectedPoint.getId(), (int) mSelectedPoint.x, (int) mSelectedPoint.y), 20, 20, mPaint);
        }
    }

    /**
     * Dims everything outside the viewport with a semi-transparent pane and then optionally
     * outlines the viewport edges.
     */
    private void drawBound(Canvas canvas, boolean boldBound) {

        // hide area outof viewport
        mPaint.setColor(PANE_COLOR);

        mPaint.setAlpha(220);
        mPaint.setStyle(Paint.Style.FILL);

        mViewportPath.reset();

        // up
        mViewportPath.addRect(-4086, -4086, 4086, 0, Path.Direction.CW);

        // right
        mViewportPath.addRect(mViewport[0], 0, 4086, 4086, Path.Direction.CW);

        // left
        mViewportPath.addRect(-4086, 0, 0, 4086, Path.Direction.CW);

        // down
        mViewportPath.addRect(0, mViewport[1], mViewport[0], 4086, Path.Direction.CW);

        canvas.drawPath(mViewportPath, mPaint);

        mPaint.setAlpha(255);

        // The outline shows when asked for, or in edit mode when the frame has a solid background.
        boolean shouldDrawBound = mDrawBoundFrame || (!mIsPreview &&
                BackgroundData.isSolid(frame().getBg()));

        if (shouldDrawBound) {
            mPaint.setColor(boldBound ? Color.parseColor("#1c5ea3") : BOUND_FRAME_COLOR);
            mPaint.setStrokeWidth(boldBound ? 6 : 1);
            mPaint.setStrokeCap(Paint.Cap.SQUARE);
            mPaint.setStyle(Paint.Style.STROKE);

            canvas.drawLine(0, 0, mViewport[0], 0, mPaint);
            canvas.drawLine(mViewport[0], 0, mViewport[0], mViewport[1], mPaint);
            canvas.drawLine(mViewport[0], mViewport[1], 0, mViewport[1], mPaint);
            canvas.drawLine(0, mViewport[1], 0, 0, mPaint);
        }

    }

    /**
     * Draws 29 evenly spaced vertical lines and as many horizontal lines as fit at the same step.
     * Example: a 600 x 400 viewport gives step 20, vertical lines at 20..580 and v = 20 horizontal
     * lines at 20..400; every fourth line uses the dark color.
     */
    private void drawGrid(Canvas canvas) {
        int step = (int) (mViewport[0] / 30);

        int v = (int) (mViewport[1] / step);

        mPaint.setAlpha(80);
        for (int i = 1; i < 30; i++) {
            mPaint.setColor(i % 4 == 0 ? GRID_DARK_COLOR : GRID_LIGHT_COLOR);
            canvas.drawLine(step * i, 0, step * i, mViewport[1], mPaint);
        }

        for (int i = 1; i <= v; i++) {
            mPaint.setColor(i % 4 == 0 ? GRID_DARK_COLOR : GRID_LIGHT_COLOR);
            canvas.drawLine(0, step * i, mViewport[0], step * i, mPaint);
        }
        mPaint.setAlpha(255);

    }

    /**
     * Draws faded copies of neighbouring frames under the current one.
     */
    private void drawOnions(final Canvas canvas, final Matrix matrix) {

        // Onions appear only in edit mode, when the scene is past its start or a unit is locked,
        // the onion setting is not the third mode, and the current frame is inside the selection
        // range.
        if (!(!mIsPreview && (!mScene.isStart() || mScene.lockedUnit().has())
                && !StickmanApp.ONION_MODES[2].equals(StickmanApp.getSettings().mOnion) && !isFrameUnselected())) {
            return;
        }

        // With a locked unit, only that unit is shown, from up to two frames before and two after.
        // Slot i picks filter sOnionFilters[i], so each distance and direction gets its own tint.
        // Nearly transparent units with alpha at or below 0.05 are skipped.
        if (mScene.lockedUnit().has()) {
            String lockedName = mScene.lockedUnit().getName();
            if (frame().findUnitByExactName(lockedName) == null) {
                return;
            }

            Unit[] onions = new Unit[4];
            Frame previousFrame = frame().previous();
            Frame nextFrame = frame().next();


            if (previousFrame != null) {
                onions[1] = previousFrame.findUnitByExactName(lockedName);
                if (previousFrame.previous() != null) {
                    onions[0] = previousFrame.previous().findUnitByExactName(lockedName);
                }
            }
            if (nextFrame != null) {
                onions[2] = nextFrame.findUnitByExactName(lockedName);
                if (nextFrame.next() != null) {
                    onions[3] = nextFrame.next().findUnitByExactName(lockedName);
                }
            }

            for (int i=0; i<onions.length; i++) {
                Unit u = onions[i];
                if (u == null) {
                    continue;
                }
                if (u.getAlpha() > 0.05f) {
                    Drawers.of(u).draw(u, canvas, GraphicUtils.sOnionFilters[i], matrix, false, false);
                }
            }
        }
        else {
            // Throws when the current frame has no previous frame. Without a locked unit the guard
            // above needs the scene to be past its start.
            Preconditions.checkNotNull(frame().previous());

            if (StickmanApp.ONION_MODES[0].equals(StickmanApp.getSettings().mOnion)) {
                // skeletons
                drawSkeletons(canvas, frame().previous());
            }
            else {
                for (Unit u : frame().previous().getUnits()) {
                    if (u.getAlpha() > 0.05f) {
                        Drawers.of(u).draw(u, canvas, GraphicUtils.sGrayOnionFilter, matrix, false, true);
                    }
                }
            }
        }
    }

    /**
     * True only when a selection range exists and the current frame lies outside it; an empty
     * range never counts as unselected.
     */
    private boolean isFrameUnselected() {
        return !mScene.selectedRange().isEmpty() && !mScene.selectedRange().contains(mScene.getCurrentIndex());
    }

    /**
     * Draws one frame's layers in order, so later layers cover earlier ones. Frames outside the
     * selection and units outside a locked structure are drawn with the pale filter.
     */
    private void drawFrame(Frame frame, Canvas canvas, Matrix matrix) {

        boolean unselected = isFrameUnselected();

        // The background shows in preview always, and in edit mode only when the setting allows
        // it; mNoBackground suppresses it in both.
        if ((StickmanApp.getSettings().mShowBg || mIsPreview) && !mNoBackground) {
            boolean paleFilter =
                    unselected || mScene.lockedUnit().has();
            BackgroundData.BgDrawer.draw(frame.getBg(), canvas, frame.mBgMove, mScene,
                    paleFilter ? GraphicUtils.sPaleFilter : null, frame().mCameraMove);
        }

        if (StickmanApp.getSettings().mShowGrid && !mIsPreview) {
            drawGrid(canvas);
        }

        if (mDrawBound) {
            drawBound(canvas, false);
        }

        drawOnions(canvas, matrix);

        // draw units
        for (Unit u : frame.getUnits()) {

            // In preview mode units out of the camera's sight are skipped; in edit mode all units
            // are drawn.
            boolean isInArea = u.isOutOfSight(cameraRectangle(frame.mCameraMove));
            if (mIsPreview && isInArea) continue;

            // With a locked unit, any unit whose root master is not the locked one is drawn pale.
            // A unit connected to the captured point is highlighted.
            boolean partial = mScene.lockedUnit().has() &&
                    !mScene.lockedUnit().isLockedOn(u.getRootMaster().getName());
            boolean highlight = mCaptured != null && mCaptured.connectedTo(u);
            Drawers.of(u).draw(u, canvas, partial || unselected ? GraphicUtils.sPaleFilter : null, matrix,
                    !mIsPreview, highlight);
        }

        if (!mIsPreview) {

            // draw skeletons
            if (!unselected) {
                drawSkeletons(canvas, frame);
            }
            
            // draw camera area
            if (StickmanApp.getSettings().mShowCamera && !frame.mCameraMove.isZero()) {
                mScene.getIndexOf(frame);

                drawCameraRectangle(frame, canvas, false);
            }

            // draw handlers for selected unit
            if (mUseHandlers) {
                // Handlers belong to the root master of the active unit and are hidden while a
                // point is being dragged; they are drawn with mMatrix even when a camera matrix is
                // in use.
                Unit masterUnit = getActiveUnit() == null ? null : getActiveUnit().getRootMaster();
                if (masterUnit != null) {
                    if (masterUnit.hasHandlers() && mCaptured == null) {
                        Drawers.ofHandler().draw(masterUnit.getScaleHandler(), canvas, mMatrix);
                        Drawers.ofHandler().draw(masterUnit.getMoveHandler(), canvas, mMatrix);
                        Drawers.ofHandler().draw(masterUnit.getRotateHandler(), canvas, mMatrix);
                    }
                }
            }
        }
    }

    /**
     * Get viewport rectangle in scene coordinates
     */
    private RectF cameraRectangle(PictureMove camera) {

        // Inverting the camera move and mapping the scene rectangle gives the part of the scene
        // the camera shows, in scene coordinates.
        Matrix matrix = MatrixUtils.matrix();
        camera.setMoveToMatrix(matrix);
        matrix.invert(matrix);

        RectF dst =  new RectF(0,0, mScene.mSize.w, mScene.mSize.h);

        matrix.mapRect(dst);

        return dst;
    }

    /**
     * Maps src in place and returns the same object, so the caller's rectangle is overwritten.
     */
    public static RectF cameraRectangle(PictureMove camera, RectF src) {

        Matrix matrix = new Matrix();
        camera.setMoveToMatrix(matrix);

        matrix.invert(matrix);

        matrix.mapRect(src);

        return src;
    }

    private void drawCameraRectangle(Frame frame, Canvas canvas, boolean unselected) {

        Matrix matrix = MatrixUtils.matrix();
        frame.mCameraMove.setMoveToMatrix(matrix);
        matrix.invert(matrix);

        // Five points, the first repeated at the end, so the outline can be drawn as two passes of
        // line segments.
        float[] pts = new float[] {
                0, 0,
                mScene.mSize.w, 0,
                mScene.mSize.w, mScene.mSize.h,
                0, mScene.mSize.h,
                0, 0};

        matrix.mapPoints(pts);

        float mult = MatrixUtils.getMatrixMultiplier(mMatrix);
        mPaint.setStrokeWidth(8 / mult);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor(unselected ? "#555555" : "#1c5ea3"));

        // Eight floats are four points, i.e. two segments: offset 0 draws p0-p1 and p2-p3, offset
        // 2 draws p1-p2 and p3-p4, which together close all four edges.
        canvas.drawLines(pts, 0, 8, mPaint);
        canvas.drawLines(pts, 2, 8, mPaint);

    }

    /**
     * With a locked unit only the structure of that unit in the current frame is drawn; otherwise
     * every unit of frame f gets a skeleton.
     */
    private void drawSkeletons(final Canvas canvas, Frame f) {
        int color = StickmanApp.getSettings().mSkeletonColor;

        mPaint.setColor(color);

        // only locked unit skeleton
        if (mScene.lockedUnit().has()) {
            Unit locked = frame().findUnitByExactName(mScene.lockedUnit().getName());
            if (locked != null) {
                for (Unit u : frame().structureOf(locked)) {
                    Drawers.of(u).drawSkeleton(u, canvas, mPaint, false);
                }
            }
        } else {
            for (Unit u : f.getUnits()) {
                Drawers.of(u).drawSkeleton(u, canvas, mPaint, false);
            }
        }


    }

    private void drawBoundingBox(Canvas c, Frame f) {
        mPaint.setColor(Color.DKGRAY);
        if (mActiveUnit != null) {
            Drawers.of(mActiveUnit).drawBoundingBox(mActiveUnit, c, mPaint);
        }
    }


    /**
     * Maps the point through the matrix and writes the result back into the same UPoint.
     */
    private void translatePoint(Matrix matrix, UPoint upoint) {
        float[] pts = new float[] {upoint.x, upoint.y};
        matrix.mapPoints(pts);
        upoint.x = pts[0];
        upoint.y = pts[1];
    }

    /**
     * Handles two-finger events: both pointers are converted to scene coordinates, the start of
     * the gesture begins a scene shift, the end finishes the active unit's move, and every event
     * is also fed to the scale detector for zooming.
     */
    private void processMultitouch(MotionEvent event) {
        if (!mAllowSceneMovements) {
            return;
        }

        // Reading pointer index 1 can throw IllegalArgumentException on some events; such an event
        // is logged and dropped.
        try {
            mTouchPoint1.x = event.getX(0);
            mTouchPoint1.y = event.getY(0);
            mTouchPoint2.x = event.getX(1);
            mTouchPoint2.y = event.getY(1);

            // inverse transform
            translatePoint(mInvertMatrix, mTouchPoint1);
            translatePoint(mInvertMatrix, mTouchPoint2);

            int action = event.getAction() & MotionEvent.ACTION_MASK;
            boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
            boolean pointerDown = action == MotionEvent.ACTION_POINTER_DOWN;

            if (pointerDown) {
                // Refreshes the host unit's bounding box before the two-finger gesture starts.
                if (mSelectedPoint != null) {
                    mSelectedPoint.getHostUnit().updateBoundingBox();
                }

                // no unit is picked for zooming, the scene gets shifted
                mScaleGestureDetector.mUnitToZoom = null;
                if (mScaleGestureDetector.mUnitToZoom != null) {
                    // start rotating mode
                    double ang = MathUtils.getAngle(mTouchPoint1.x, mTouchPoint1.y, mTouchPoint2.x, mTouchPoint2.y);
                    mScaleGestureDetector.onStartRotate((float) Math.toDegrees(ang));
                    mScene.writeUndo();
                } else {
                    mScaleGestureDetector.onStartShift(mTouchPoint1.x, mTouchPoint1.y, mTouchPoint2.x, mTouchPoint2.y);
                }
                mMultitouchAction = true;
            } else if (pointerUp) {
                if (mActiveUnit != null) {
                    mActiveUnit.onFinishMove();
                }
                mScaleGestureDetector.mUnitToZoom = null;
                mMultitouchAction = false;
            } else if (mScaleGestureDetector.mUnitToZoom != null) {
                double ang = MathUtils.getAngle(mTouchPoint1.x, mTouchPoint1.y, mTouchPoint2.x, mTouchPoint2.y);
                mScaleGestureDetector.onRotate((float) Math.toDegrees(ang));
            }

            // now handle scale
            mScaleGestureDetector.onTouchEvent(event);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Preview views ignore touches. Otherwise special gestures come first, two pointers go to
     * multitouch, more than two are swallowed, and a single pointer is converted to scene
     * coordinates for the down, move and up logic below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsPreview) {
            return false;
        }

        // check special gestures
        if (mAllowGestures && mGestureDetector.onTouchEvent(event)) {
            return true;
        }

        if (event.getPointerCount() == 2) {
            processMultitouch(event);
            return true;
        }

        if (event.getPointerCount() > 2) {
            return true;
        }
        
        float x = event.getX();
        float y = event.getY();
        
        float[] pts = new float[] {x, y};

        inverseTransform(pts);

        boolean needToInvalidate = true;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                handleCommonTouchDown(pts);
                break;

            case MotionEvent.ACTION_MOVE:

                // Set by onScaleEnd so the finger left after a pinch cannot drag anything until it
                // is lifted.
                if (mStopMoving) {
                    return true;
                }
                mPointer.x = pts[0];
                mPointer.y = pts[1];

                // The offset keeps the grab distance: touching at (100,100) a point at (120,100)
                // gives offset (-20,0), so moving the finger to (130,110) moves the point to
                // (150,110).
                if (mCaptured != null) {
                    // move() invalidates the view itself
                    move(pts[0] - mTouchOffset[0], pts[1] - mTouchOffset[1]);
                    needToInvalidate = false;
                } else if (mLastX != -1 || mLastY != -1){
                    // shifting of view
                    if (mAllowSceneMovements) {
                        shift(pts[0] - mLastX, pts[1] - mLastY);
                    }
                }

                mShowMarker = true;
                break;

            case MotionEvent.ACTION_UP:
            // Clears the drag state first, then onUpAction handles any attachment of a straying
            // unit before the unit finishes its move.
            case MotionEvent.ACTION_CANCEL:
                mStopMoving = false;
                mCaptured = null;
                onUpAction();

                mTouchOffset[0] = 0;
                mTouchOffset[1] = 0;

                // restore unit to normalmode
                if (mActiveUnit != null) {
                    // When a handler is dropped the unit it controlled becomes active again, so
                    // onFinishMove below runs on that unit.
                    if (mActiveUnit.isHandler()) {
                        // try to restore base unit when we dropped handler
                       selectUnit(mActiveUnit.getControlled());
                    }

                    mActiveUnit.onFinishMove();

                    EventBus.getDefault().post(new MainTutorial.BoneMovedEvent());
                }

                mPointer.set(pts[0], pts[1]);
                mShowMarker = false;
                // The matrix may have changed by panning or zooming during the gesture, so
                // handlers get the new multiplier here.
                AbstractHandler.sSceneMatrixMult = MatrixUtils.getMatrixMultiplier(mMatrix);
                break;

            default:
                needToInvalidate = true;
        }

        if (needToInvalidate) {
            invalidate();
        }

        return true;

    }

    public void selectNext() {
        selectUnit(frame().getNextUnit(mActiveUnit));
        invalidate();
    }

    public void selectPrev() {
        selectUnit(frame().getPrevUnit(mActiveUnit));
        invalidate();
    }

    /**
     * Falls back to the previous unit when there is no next one.
     */
    public void selectAnother() {
        selectNext();
        if (mActiveUnit == null) {
            selectPrev();
        }
    }

    private void removeAllHandlers() {
        for (Unit u : frame().getUnits()) {
            u.removeHandlers();
        }
    }

    /**
     * Decides what a touch-down grabs, by priority: nothing when the frame is outside the
     * selection or has no points; then a point of the active or locked structure within
     * CAPTURE_RAD; then a move, rotate or scale handler of the active root master; then, when no
     * unit is locked, any point within CAPTURE_RAD; otherwise everything is deselected and a pan
     * starts.
     */
    private void handleCommonTouchDown(float[] pts) {

        UPoint uPoint = new UPoint(pts[0], pts[1]);

        UPoint nearestPoint = frame().findNearestPoint(pts[0], pts[1]);

        // no active layers
        if (isFrameUnselected() || nearestPoint == null) {
            frame().selectPoint(null);
            mSelectedPoint = null;
            mCaptured = null;
            // Records this position so the following moves pan the scene.
            mLastX = pts[0];
            mLastY = pts[1];
            selectUnit(null);

            return;
        }

        boolean isLocked = mScene.lockedUnit().has();

        // check whether point belongs to active units structure
        List structure = new LinkedList<>();
        if (mActiveUnit != null && mActiveUnit.doesBelongToStructure(nearestPoint)) {
            structure.addAll(mActiveUnit.getAllConnected());
        }
        else if (isLocked) {
            Unit ownUnit = frame().findUnitByExactName(mScene.lockedUnit().getName());
            if (ownUnit != null && ownUnit.doesBelongToStructure(nearestPoint)) {
                structure.addAll(ownUnit.getAllConnected());
            }
        }

        // Points of the structure already being edited win over handlers, so a joint lying under a
        // handler stays grabbable.
        if (!structure.isEmpty()) {
            if (MathUtils.getLength(pts[0], pts[1], nearestPoint.x, nearestPoint.y) < CAPTURE_RAD) {
                mLastX = -1;
                mLastY = -1;
                mTouchOffset[0] = pts[0] - nearestPoint.x;
                mTouchOffset[1] = pts[1] - nearestPoint.y;

                frame().selectPoint(nearestPoint);
                mCaptured = nearestPoint;
                mSelectedPoint = mCaptured;
                selectUnit(mCaptured.getHostUnit());
                // onStartMove needs mActiveUnit, so selection must come first.
                onStartMove(); // must be called after unit is selected
                return;
            }
        }

        Unit rootMaster = (mActiveUnit == null) ? null : mActiveUnit.getRootMaster();
        // handle handlers
        if (mUseHandlers && rootMaster != null && rootMaster.hasHandlers()) {
            AbstractHandler handlers[] = {rootMaster.getMoveHandler(),
                    rootMaster.getRotateHandler(),
                    rootMaster.getScaleHandler()};

            for (AbstractHandler handler : handlers) {
                if (handler.isPointInside(uPoint)) {
                    mCaptured = handler.getBasePoint();
                    selectUnit(handler);
                    onStartMove();
                    // A handler drag still records the pan origin, but ACTION_MOVE drags instead
                    // because mCaptured is set.
                    mLastX = pts[0];
                    mLastY = pts[1];
                    return;
                }
            }
        }

        // check is we should move selected point
        boolean insideRad = MathUtils.getLength(pts[0], pts[1], nearestPoint.x, nearestPoint.y) < CAPTURE_RAD;
        // With a locked unit, points outside its structure cannot be grabbed here.
        if (!isLocked && insideRad) {
            mLastX = -1;
            mLastY = -1;
            mTouchOffset[0] = pts[0] - nearestPoint.x;
            mTouchOffset[1] = pts[1] - nearestPoint.y;

            frame().selectPoint(nearestPoint);
            mCaptured = nearestPoint;
            mSelectedPoint = mCaptured;
            selectUnit(mCaptured.getHostUnit());
            onStartMove(); // must be called after unit is selected
            return;
        }

        // noone was selected, so unselect all
        selectUnit(null);
        mLastX = pts[0];
        mLastY = pts[1];
        mSelectedPoint = null;
        mCaptured = null;
        frame().selectPoint(null);
    }

    /**
     * Saves an undo step before anything changes, then shows handlers and lets the unit store its
     * starting positions. Requires an active unit.
     */
    public void onStartMove() {
        getScene().writeUndo();

        // show unit's handlers
        mActiveUnit.ensureHandlers();

        // keep original positions
        mActiveUnit.onStartMove();
    }

    /**
     * Selects the first unit in the current frame with exactly this name, or clears the selection
     * when none matches; the name must not be null.
     */
    public void selectByName(String name) {

        Unit unitToSelect = null;
        for (Unit u : frame().getUnits()) {
            if (name.equals(u.getName())) {
                unitToSelect = u;
                break;
            }
        }

        this.selectUnit(unitToSelect);
    }

    public void selectUnit(Unit unit) {

        // Handlers are removed from every unit of the current frame first, so only the new
        // selection can show handlers.
        removeAllHandlers();

        mActiveUnit = unit;

        if (mActiveUnit != null) {
            mActiveUnit.select();

            if (mCaptured != null) {
                // Dragging a straying unit by its base point, or a handler of a straying unit,
                // exposes master points so the user can see where the unit can attach.
                boolean selectedMaster = mActiveUnit.isStraying() && mCaptured.isBase();
                boolean selectedHandler = mActiveUnit.isHandler() && mActiveUnit.getControlled().isStraying();
                if (selectedMaster || selectedHandler) {
                    frame().exposeMPoints(true);
                    mActiveUnit.exposeSlavePoint(true);
                }
            }

            // An enslaved unit shows the handlers of its root master instead of its own.
            if (mActiveUnit.isEnslaved()) {
                mActiveUnit.getRootMaster().ensureHandlers();
            }
            else {
                mActiveUnit.ensureHandlers();
            }

            EventBus.getDefault().post(new MainActivity2.OnSelectUnitEvent(mActiveUnit.getName()));
        }
        else {
            // Clearing the selection also drops any captured point and unselects every unit of the
            // frame.
            mCaptured = null;
            frame().unselectAll();

            EventBus.getDefault().post(new MainActivity2.OnSelectUnitEvent(null));
        }
        
        invalidate();
    }

    /**
     * Moves the captured point to (x, y). A handler moves itself and the captured point follows. A
     * unit point is moved, by id, in the same-named unit of every active frame; units lacking that
     * id are skipped. Both mCaptured and mActiveUnit must be set.
     */
    private void move(float x, float y) {
        Preconditions.checkNotNull(mCaptured);
        Preconditions.checkNotNull(mActiveUnit);

        if (mActiveUnit.isHandler()) {
            mActiveUnit.move(mActiveUnit.getBasePoint(), x, y);
            mCaptured.x = x;
            mCaptured.y = y;
        }
        else {
            final int id = mCaptured.getId();
            mScene.applyOnActiveFrames(mActiveUnit.getName(), (u) -> {
                if (u.findPointById(id) != null) {
                    u.move(u.findPointById(id), x, y);
                }
            });
        }

        mPointer.set(mCaptured.x, mCaptured.y);

        invalidate();
    }

    /**
     * Ends a drag: hides exposed points, and if the active unit (or the unit a handler controls)
     * is straying, tries to attach it to the closest master point.
     */
    private void onUpAction() {
        if (mCaptured != null) {
            mCaptured.getHostUnit().onFinishMove();
        }
        frame().exposeMPoints(false);
        frame().exposeSPoint(false);

        if (mActiveUnit == null) {
            return;
        }

        if (!mActiveUnit.isStraying()) {
            return;
        }

        // The lambda below cannot assign a local variable, so the flag is held in an
        // AtomicBoolean.
        final AtomicBoolean needReselection = new AtomicBoolean(false);

        // try attach to master
        final Unit toAttach = mActiveUnit.isHandler()
                ? mActiveUnit.getControlled()
                : mActiveUnit;

        UPoint closest = frame().findCloseMasterPoint(toAttach.getBasePoint());
        if (toAttach.canAttachTo(closest)) {
            String masterUnitName = closest.getHostUnit().getName();
            int pointId = closest.getId();

            // The attachment is repeated in each active frame by looking up the master unit by
            // name and the point by id there, since every frame holds its own copies; frames
            // without that master are skipped.
            mScene.applyOnActiveFrames(toAttach.getName(), (u) -> {
                Frame frame = u.getOwnFrame();
                Unit masterUnit = frame.findUnitByExactName(masterUnitName);
                if (masterUnit == null) {
                    return;
                }
                UPoint actualMasterPoint = masterUnit.findPointById(pointId);

                if (u.canAttachTo(actualMasterPoint)) {
                    u.doAttachTo(actualMasterPoint);
                    needReselection.set(true);
                }
            });
        }

        // On any successful attach the device can vibrate, the locked unit is cleared and the root
        // master of the attached unit becomes selected.
        if (needReselection.get()) {
            if (StickmanApp.getSettings().mVibrate) {
                StickmanApp.vibrate(30L);
            }
            mScene.lockedUnit().clear();
            selectUnit((mActiveUnit.isHandler()?mActiveUnit.getControlled():mActiveUnit).getRootMaster());
        }
    }

    /**
     * Renders the current frame into bmp through the camera, with zero offsets and the multiplier
     * scaled by scale, using preview mode so no edit markers are drawn. mDefaultMultiplier is
     * restored afterwards.
     */
    public void makeBitmapFromCurrentFrame(float scale, Bitmap bmp) {

        mApplyCamera = true;
        final float oldDefMult = mDefaultMultiplier;
        mConstantXOffset = 0;
        mConstantYOffset = 0;
        mDefaultMultiplier *= scale;
        final Canvas canvas = new Canvas(bmp);
        setPreviewMode(true);
        onDraw(canvas);
        setPreviewMode(false);
        mDefaultMultiplier = oldDefMult;
    }

    public Bitmap makeBitmapFromCurrentFrame(float scale) {
        int w = mScene.mSize.w;
        int h = mScene.mSize.h;

        // RGB_565 has no alpha channel, so the result is opaque.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

        makeBitmapFromCurrentFrame(scale, b);

        return b;
    }

    /**
     * Builds a temporary one-frame scene holding only the item at the origin, draws it with a
     * preview view at multiplier 1 and zero offsets, then labels the image with the item's full
     * name.
     */
    public static Bitmap makeItemScreenshot(Context c, Manifest.Item item) throws Exception {
        // 1 scene, 1 frame
        Scene scene = SceneManager.getInstance().createOneFrameScene();
        scene.addFrame();
        // Moving to the end makes the added frame the current one, which is where the item is
        // placed.
        scene.ffToEnd();

        // instantiate item
        scene.instantiateItem(item, new UPoint(0, 0), scene.currentFrame());

        StickmanView v = new StickmanView(c, true);
        v.mDrawBound = false;
        v.mDefaultMultiplier = 1.0f;

        Bitmap b = Bitmap.createBitmap(scene.mSize.w, scene.mSize.h, Bitmap.Config.ARGB_8888);
        v.mConstantXOffset = 0;
        v.mConstantYOffset = 0;

        Canvas canvas = new Canvas(b);
        v.setScene(scene);

        v.onDraw(canvas);

        Paint p = new Paint();
        p.setTextSize(20);
        p.setColor(Color.BLACK);

        // Resetting the matrix to identity puts the label at a fixed pixel position regardless of
        // the scene transform.
        canvas.setMatrix(null);
        canvas.drawText(item.makeFullName(), 20, 20, p);

        return b;
    }

    public void update() {

        // A selection that belongs to another frame is dropped, so handlers and drags never act on
        // a frame that is not shown.
        if (mActiveUnit != null && mActiveUnit.getOwnFrame() != frame()) {
            selectUnit(null);
            mCaptured = null;
        }
        invalidate();
    }

    public boolean hasActiveUnit() {
        return mActiveUnit != null;
    }

    /**
     * Carries the selection into the new frame by unit name and remaps the selected point by host
     * name and id; if the new frame is outside the selection range or has nothing selected, the
     * selection is cleared.
     */
    public void onFrameChanged(int newFrame, int oldFrame) {
        Unit selected = mScene.getFrameByIndex(newFrame).getSelected();
        if (!isFrameUnselected() && selected != null) {
            selected.removeHandlers();
            Unit newUnit = frame().findUnitByExactName(selected.getName());
            if (mSelectedPoint != null) {
                mSelectedPoint = frame().findPoint(mSelectedPoint.getHostUnit().getName(),
                        mSelectedPoint.getId());
            }

            selectUnit(newUnit);
        }
        else {
            selectUnit(null);
            mSelectedPoint = null;
        }
        frame().exposeMPoints(false);
        frame().exposeSPoint(false);

        frame().updateBoundingBoxes();

        invalidate();
    }

    /**
     * A new detector drops any half-finished pinch state.
     */
    public void resetScaleGestureDetector() {
        mScaleGestureDetector = new ExtScaleGestureDetector(getContext(), new SceneScaleGestureListener());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        int desiredHeight = getSuggestedMinimumHeight() + getPaddingTop()
                + getPaddingBottom();

        setMeasuredDimension(measureDimension(desiredWidth, widthMeasureSpec),
                measureDimension(desiredHeight, heightMeasureSpec));
    }

    private int measureDimension(int desiredSize, int measureSpec) {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // The child can be as large as it wants up to the specified size.
            result = Math.min(desiredSize, specSize);
        } else {
            // The child can be as large as it wants; don't know how big to be.
            result = desiredSize;
        }

        return result;
    }

    public Frame frame() {
        return mScene.currentFrame();
    }

    /**
     * Pinch zoom. With no unit to zoom the scene is scaled around the pinch focus; otherwise the
     * unit is scaled.
     */
    private class SceneScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        Unit mUnitToZoom;
        float[] mCenter;
        Matrix mStartScaleMatrix;
        
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // The square root halves the effect: a reported factor of 1.21 becomes 1.1.
            float scaleFactor = (float) Math.sqrt(scaleGestureDetector.getScaleFactor());

            if (mUnitToZoom == null) {
                // Zoom continues only strictly between MIN_ZOOM and MAX_ZOOM, or past a limit when
                // moving back toward the range. At exactly MIN_ZOOM or MAX_ZOOM none of the three
                // cases holds and no scaling is applied.
                boolean shrink = mScaleKoeff < MAX_ZOOM && mScaleKoeff > MIN_ZOOM;
                boolean minrestrict = mScaleKoeff < MIN_ZOOM && scaleFactor > 1;
                boolean maxrestrict = mScaleKoeff > MAX_ZOOM && scaleFactor < 1;

                if (shrink || minrestrict || maxrestrict) {

                    if (mCenter == null) {
                        mCenter = new float[2];
                    }

                    mCenter[0] = scaleGestureDetector.getFocusX();
                    mCenter[1] = scaleGestureDetector.getFocusY();
                    // The focus is converted from screen to scene coordinates before scaling.
                    mInvertMatrix.mapPoints(mCenter);
                    simpleScale(mScaleKoeff * scaleFactor, mCenter, mStartScaleMatrix);
                }
            }
            else {
                // scale to a zooming unit
                mUnitToZoom.scaleBy(scaleFactor, true);
                invalidate();
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            mUnitToZoom = ((ExtScaleGestureDetector)scaleGestureDetector).mUnitToZoom;
            // Keeps the matrix from the start of the pinch, which simpleScale receives along with
            // the new scale.
            mStartScaleMatrix = new Matrix(mMatrix);
            mCenter = new float[]{scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY()};
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            // Blocks the remaining finger from dragging until it is lifted; onTouchEvent clears
            // this on ACTION_UP.
            mStopMoving = true;
            mCenter = null;
            mStartScaleMatrix = null;
            ((ExtScaleGestureDetector)scaleGestureDetector).mUnitToZoom = null;
            mUnitToZoom = null;
            frame().updateBoundingBoxes();
        }
    }

    /**
     * A scale detector that also carries the unit to zoom and the state for two-finger rotation
     * and shifting.
     */
    private class ExtScaleGestureDetector extends ScaleGestureDetector {

        Unit mUnitToZoom;

        float mStartX1, mStartX2;
        float mStartY1, mStartY2;
        float mCurrAngle = 0;

        ExtScaleGestureDetector(Context context, ScaleGestureDetector.OnScaleGestureListener listener) {
            super(context, listener);

        }

        void onStartRotate(float startAngle) {
            mCurrAngle = startAngle;
        }

        /**
         * Rotates the unit around its center by the change since the last angle, e.g. from 30 to
         * 45 degrees rotates by 15.
         */
        void onRotate(float angle) {
            UPoint center = mUnitToZoom.getCenter();
            mUnitToZoom.mState.rotate(angle - mCurrAngle, center.x, center.y);
            mCurrAngle = angle;

            invalidate();
        }

        /**
         * Shifts the scene only when both fingers moved the same way far enough: the dot product
         * of their displacements must reach 200. Both moving by (10,10) gives 200 and a shift of
         * (15,15); opposite moves give a negative product and no shift. Start positions are reset
         * only after a shift.
         */
        public boolean onShift(float x1, float y1, float x2, float y2) {
            float dx1 = x1 - mStartX1;
            float dy1 = y1 - mStartY1;
            float dx2 = x2 - mStartX2;
            float dy2 = y2 - mStartY2;

            float dv1n[] = {dx1, dy1};
            float dv2n[] = {dx2, dy2};

            float dot = dv1n[0] * dv2n[0] + dv1n[1] * dv2n[1];

            if (dot < 200) {
                return false;
            }

            // a bit faster for better manual control
            shift(dx1 * 1.5f, dy1 * 1.5f);

            mStartX1 = x1;mStartX2 = x2;
            mStartY1 = y1;mStartY2 = y2;

            return true;
        }

        public void onStartShift(float x1, float y1, float x2, float y2) {
            mStartX1 = x1; mStartX2 = x2;
            mStartY1 = y1; mStartY2 = y2;
        }

    }

    /**
     * Double tap opens the properties of the active unit when the setting is on, the active unit
     * is not a handler and the view lives in MainActivity2. It always returns true, so
     * onTouchEvent stops there.
     */
    class SceneGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            if (StickmanApp.getSettings().mUseDoubleClick) {
                if (hasActiveUnit()
                        && !(mActiveUnit instanceof AbstractHandler)
                        && getContext() instanceof MainActivity2) {
                    ((MainActivity2) getContext()).showProps();
                }
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }
    }

}
