/*
 * Keeps a rectangle around a shape's path, plus the two drag handles used to scale and rotate it.
 * update() reads the shape's current path bounds, so the shape's path must be rebuilt first. It
 * then stores the centre, redraws this Path as the rectangle and moves both handles. The rescale
 * and rotate handlers change the shape and then call update() again.
 */
package ru.prinoto.stickman.editor2.tools.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import ru.prinoto.stickman.editor2.tools.points.DraggablePoint;
import ru.prinoto.stickman.editor2.tools.points.PointHandler;
import ru.prinoto.stickman.editor2.utils.Constants;
import ru.prinoto.stickman.editor2.vector.CommandsManager;

/**
 * Visual border of the shape
 *
 */
public class BoundingBox extends Path{

    public static final int PADDING = 20;
    public static final int HANDLER_RAD = 35;
    /**
     * Handle offsets in path units: the scale handle sits 30 right of and above the top-right
     * corner, and the rotate handle sits 90 right of the right edge at mid-height.
     */
    public static final int ROTATE_HANDLER_DIST = 90;
    public static final int SCALE_HANDLER_DIST = 30;

    public static final int SCALING_POINT_ID = -2;
    public static final int ROTATING_POINT_ID = -3;

    public DraggablePoint mScalePoint;
    public DraggablePoint mRotatingPoint;

    public PointF mCenter = new PointF();

    public PointF mPivot = new PointF();

    private Shape mControlledShape;

    private RectF mRectBb = new RectF();

    private static int SCALE_COLOR = Color.parseColor("#2f74ff");
    private static int ROT_COLOR = Color.parseColor("#ff9100");
    /**
     * These paints are static, so every box shares them, and draw() overwrites their stroke width
     * and colour on each call.
     */
    private static Paint sPaint = new Paint();
    private static Paint sHandlersPaint = new Paint();

    static {
        sHandlersPaint.setStyle(Paint.Style.FILL);
        sHandlersPaint.setAntiAlias(true);

        sPaint.setStyle(Paint.Style.STROKE);
        sPaint.setStrokeWidth(5f);
        sPaint.setColor(Color.YELLOW);
    }

    public BoundingBox(Shape model) {
        mScalePoint = new DraggablePoint(SCALING_POINT_ID, 0, 0);
        mRotatingPoint = new DraggablePoint(ROTATING_POINT_ID, 0, 0);

        mControlledShape = model;
    }

    public RectF update() {
        return update(true);
    }

    /**
     * Growing each side by the stroke width keeps a thick stroke inside the box; with stroke 5, a
     * path spanning 0..100 gives -5..105.
     */
    public RectF update(boolean considerBorderWidth) {
        mControlledShape.mPath.computeBounds(mRectBb, false);

        if (considerBorderWidth) {
            mRectBb.bottom += mControlledShape.mStrokeWidth;
            mRectBb.top -= mControlledShape.mStrokeWidth;
            mRectBb.right += mControlledShape.mStrokeWidth;
            mRectBb.left -= mControlledShape.mStrokeWidth;
        }

        mCenter.x = mRectBb.centerX();
        mCenter.y = mRectBb.centerY();

        // Clears the old rectangle, otherwise each update would append another one to this Path.
        reset();
        addRect(mRectBb, Direction.CCW);

        mScalePoint.set(mRectBb.right + SCALE_HANDLER_DIST, mRectBb.top - SCALE_HANDLER_DIST);
        mScalePoint.mHandler.mExtraSize = true;
        mScalePoint.updateHandlers();

        mRotatingPoint.set(mRectBb.right + ROTATE_HANDLER_DIST, mRectBb.centerY());
        mRotatingPoint.mHandler.mExtraSize = true;
        mRotatingPoint.updateHandlers();

        return mRectBb;
    }

    public void draw(Canvas canvas) {
        // Stroke width and handle radius are divided by the zoom so they keep a fixed size on
        // screen; at zoom 2 the outline is 2 wide and the handles have radius 17.5.
        float scaleFactor = CommandsManager.sInstance.getScaleFactor();
        sPaint.setStrokeWidth(4f / scaleFactor);

        canvas.drawPath(this, sPaint);

        // draw scale
        sHandlersPaint.setColor(SCALE_COLOR);
        canvas.drawCircle(mScalePoint.x,  mScalePoint.y, HANDLER_RAD / scaleFactor, sHandlersPaint);
        sHandlersPaint.setColor(ROT_COLOR);
        canvas.drawCircle(mRotatingPoint.x, mRotatingPoint.y, HANDLER_RAD / scaleFactor, sHandlersPaint);
    }

    /**
     * x and y are the drag offset of the scale handle, and each factor is the new handle distance
     * from the centre over the old one. With the handle 100 right of the centre and a drag of 50,
     * deltax is 150/100 = 1.5.
     */
    public boolean handleRescaling(float x, float y) {
        // scale factors relative to the centre
        float deltax = (mScalePoint.x + x - mCenter.x) / (mScalePoint.x - mCenter.x);
        float deltay = (mScalePoint.y + y - mCenter.y) / (mScalePoint.y - mCenter.y);
        mControlledShape.scale(deltax, Constants.KEEP_RATIO ? deltax : deltay);

        // scale border
        if (Constants.SCALE_BORDER) {
            // The stroke scales by the geometric mean of both factors and is kept only if strictly
            // between 5 and 30. Stroke 10 with factors 1.5 and 1.5 becomes 15; a negative product
            // gives NaN and fails both tests.
            float resDelta = (float) (mControlledShape.mStrokeWidth * Math.sqrt(deltax * deltay));
            if (resDelta < 30 && resDelta > 5) {
                mControlledShape.mStrokeWidth = resDelta;
            }
        }

        update();
        return true;
    }

    public boolean handleRotating(float deg) {
        mControlledShape.rotate(deg);
        update();
        return true;
    }

    public PointF getCentre() {
        return mCenter;
    }

    /**
     * Tests the last computed rectangle, so it lags the shape until update() runs.
     */
    public boolean contains(float x, float y) {
        return mRectBb.contains(x, y);
    }

    public boolean contains(PointF pt) {
        return mRectBb.contains(pt.x, pt.y);
    }

    public PointHandler findHandlerAtPoint(PointF pt) {
        if (mScalePoint.mHandler.mBb.contains(pt.x, pt.y)) {
            return mScalePoint.mHandler;
        }

        return null;
    }

    public PointHandler checkScalingHandler(PointF pt) {
        if (mScalePoint.mHandler.mBb.contains(pt.x, pt.y)) {
            return mScalePoint.mHandler;
        }

        return null;
    }

    public PointHandler checkRotatingHandler(PointF pt) {
        if (mRotatingPoint.mHandler.mBb.contains(pt.x, pt.y)) {
            return mRotatingPoint.mHandler;
        }

        return null;
    }

    public float getWidth() {
        return mRectBb.width();
    }

    public float getHeight() {
        return mRectBb.height();
    }

    /**
     * Corners of the last computed rectangle, in the order top-left, top-right, bottom-right,
     * bottom-left.
     */
    public PointF[] points() {
        return new PointF[] {
                new PointF(mRectBb.left, mRectBb.top),
                new PointF(mRectBb.right, mRectBb.top),
                new PointF(mRectBb.right, mRectBb.bottom),
                new PointF(mRectBb.left, mRectBb.bottom)
        };
    }
}
