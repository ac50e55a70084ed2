/*
 * Draws a bitmap through a matrix built from an offset, a scale and a rotation pivoting on the
 * screen centre, and lets the user pan with one finger and pinch or twist with two. onTouchEvent
 * maps single-finger events through the inverse matrix into move, while two-finger events go to
 * processMultitouch, which feeds angle changes to ExtScaleGestureDetector's rotate hooks and
 * passes the event to its scaling logic, where SceneScaleGestureListener multiplies mScale. The
 * forward and inverse matrices are shared by all of these paths. During a gesture only the forward
 * matrix is rebuilt, and the inverse is recomputed when the gesture ends, when OnTransformListener
 * also gets the final scale or angle. Subclasses call init to set the pivot and implement crop.
 */
package ru.prinoto.stickman.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.google.inject.internal.Preconditions;
import com.lansatro.commons.utils.ScrProps;

public abstract class AbstractCropper extends View {

    /**
     * Scale limits checked in onScale against the current scale before it is multiplied, so one
     * step can overshoot: 2.1 times 1.1 gives 2.31.
     */
    protected static final float MAX_SCALE = 2.20f;
    protected static final float MIN_SCALE = 0.2f;

    /**
     * Pivot for scaling and rotation, set from the screen size in init rather than the view size.
     */
    protected float mCenterX;
    protected float mCenterY;
    /**
     * Translation of the image's top-left, applied before scale and rotation, so it lives in
     * unscaled image coordinates.
     */
    protected float mXOffset;
    protected float mYOffset;

    protected float mRotate = 0;
    protected float mScale = 1.0f;

    protected Matrix mMatrix = new Matrix();
    /**
     * Between gesture steps this stays at its value from the gesture start, so the two-finger
     * angles are measured in a fixed frame.
     */
    protected Matrix mInvertMatrix = new Matrix(); // for inverse transformation
    protected PaintFlagsDrawFilter mPaintFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    protected Paint mImagePaint = new Paint();

    protected float mLastDownX = -1;
    protected float mLastDownY = -1;
    /**
     * Set when a pinch ends, so the finger still down cannot pan the image until ACTION_UP clears
     * it.
     */
    private boolean mStopMoving;

    /**
     * Reused buffers, so no arrays are allocated for each multitouch event.
     */
    private float[] mTouchPoint1 = { 0, 0 };
    private float[] mTouchPoint2 = { 0, 0 };

    private ExtScaleGestureDetector mScaleGestureDetector;
    protected boolean mMultitouchScaling = true;
    protected boolean mMultitouchRotating = true;
    protected Bitmap mImage;

    private OnTransformListener mOnTransformListener;

    public AbstractCropper(Context context, AttributeSet attrs) {
        super(context, attrs);

        mScaleGestureDetector = new ExtScaleGestureDetector(getContext(), new SceneScaleGestureListener());
    }

    public void setOnTransformListener(OnTransformListener l) {
        mOnTransformListener = l;
    }

    protected void init() {
        mCenterX = ScrProps.screenWidth / 2;
        mCenterY = ScrProps.screenHeight / 2;
    }

    public void setImageBitmap(Bitmap image) {
        mImage = image;
        // Centres the image on screen: a 1080-wide screen and a 540-wide image give mXOffset 270.
        mYOffset = (ScrProps.screenHeight - mImage.getHeight()) / 2;
        mXOffset = (ScrProps.screenWidth - mImage.getWidth()) / 2;
        mMatrix.setTranslate(mXOffset, mYOffset);
        mMatrix.invert(mInvertMatrix);
        invalidate();
    }

    /**
     * @param full
     *            should we compute inverse matrix
     */
    protected void updateMatrix(boolean full) {
        // Order matters: a point is translated, then scaled about the centre, then rotated about
        // it. With scale 2 and centre (540, 960), the image origin at offset (270, 480) lands on
        // (0, 0).
        mMatrix.reset();
        mMatrix.setTranslate(mXOffset, mYOffset);
        mMatrix.postScale(mScale, mScale, mCenterX, mCenterY);
        mMatrix.postRotate(mRotate, mCenterX, mCenterY);

        // Callers pass false while a gesture is running and true once touch mapping must see the
        // new transform.
        if (full) {
            mMatrix.invert(mInvertMatrix);
        }
    }

    /**
     * Sets an absolute angle in degrees, and scale sets an absolute factor; move, by contrast,
     * adds to the current offset.
     */
    public void rotate(float angle) {
        mRotate = (angle);

        updateMatrix(true);
        invalidate();
    }

    public void scale(float scale) {
        mScale = (scale);

        updateMatrix(true);
        invalidate();
    }

    public void move(float xOffset, float yOffset) {
        mXOffset += xOffset;
        mYOffset += yOffset;

        updateMatrix(true);
        invalidate();
    }

    protected void inverseTransform(float[] src) {
        mInvertMatrix.mapPoints(src);
    }

    protected abstract Bitmap crop();

    private void processMultitouch(MotionEvent event) {
        // several fingers are put
        try {
            mTouchPoint1[0] = event.getX(0);
            mTouchPoint1[1] = event.getY(0);

            mTouchPoint2[0] = event.getX(1);
            mTouchPoint2[1] = event.getY(1);

            // Both fingers are mapped into image space through the inverse, which does not change
            // mid-gesture, so angle deltas stay consistent.
            mInvertMatrix.mapPoints(mTouchPoint1);
            mInvertMatrix.mapPoints(mTouchPoint2);

            // Angle
            int action = (event.getAction() & MotionEvent.ACTION_MASK);
            boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
            boolean pointerDown = action == MotionEvent.ACTION_POINTER_DOWN;

            // A second finger going down sets the baseline angle, moves add the change since the
            // last event, and a finger lifting ends the rotation.
            if (pointerDown) {
                double radians = getAngle(mTouchPoint1[0], mTouchPoint1[1], mTouchPoint2[0], mTouchPoint2[1]);
                mScaleGestureDetector.onStartRotate((float)Math.toDegrees(radians));
            } else if (!pointerUp) {
                double radians = getAngle(mTouchPoint1[0], mTouchPoint1[1], mTouchPoint2[0], mTouchPoint2[1]);
                mScaleGestureDetector.onRotate((float)Math.toDegrees(radians));
            } else {
                mScaleGestureDetector.onEndRotate();
            }

            // Scale
            mScaleGestureDetector.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // ignore
        }
    }

    // Angle of the line from p1 to p2, in radians (-PI to PI)
    public static double getAngle(float p1X, float p1Y, float p2X, float p2Y) {
        // Returns radians: p1 (0, 0) and p2 (0, 10) give PI/2, which is 90 degrees once converted.
        return Math.atan2(p2Y - p1Y, p2X - p1X);
    }

    /**
     * Wraps by a single turn only: 4 rad becomes about -2.28.
     */
    public double normalizeAngle(double angle) {
        if (angle > Math.PI) {
            return angle - 2 * Math.PI;
        }
        if (angle <= -Math.PI) {
            return angle + 2 * Math.PI;
        }

        Preconditions.checkState(angle >= -Math.PI && angle < Math.PI);
        return angle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Exactly two pointers drive scaling and rotation; three or more are consumed and ignored.
        if (event.getPointerCount() == 2) {
            processMultitouch(event);
            return true;
        }

        if (event.getPointerCount() > 2) {
            return true;
        }

        // Coordinates are taken in image space, so the delta against the image point grabbed on
        // ACTION_DOWN moves that point back under the finger at any scale or rotation, and
        // mLastDown need not be updated on each move.
        float[] coords = new float[] { event.getX(), event.getY() };
        inverseTransform(coords);

        // The action is not masked here because this branch only sees single-pointer events.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                if (mStopMoving) {
                    return true;
                }
                move(coords[0] - mLastDownX, coords[1] - mLastDownY);
                break;
            }
            case MotionEvent.ACTION_UP: {
                mLastDownX = -1;
                mLastDownY = -1;
                mStopMoving = false;
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                mLastDownX = coords[0];
                mLastDownY = coords[1];
                break;
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mImage != null) {
            // Bitmap filtering smooths the image when the matrix scales or rotates it.
            canvas.setDrawFilter(mPaintFilter);
            canvas.drawBitmap(mImage, mMatrix, mImagePaint);
        }
    }

    protected class SceneScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        float[] mPinchCenter;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The square root damps the pinch: a detector factor of 1.21 becomes 1.1.
            float newScale = (float) Math.sqrt(detector.getScaleFactor());
            // Scaling is allowed inside (MIN, MAX], or outside that range only back toward it: at
            // 0.2, a factor of 0.9 is ignored and 1.1 is applied.
            boolean condition1 = mScale <= MAX_SCALE && mScale > MIN_SCALE;
            boolean condition2 = mScale <= MIN_SCALE && newScale > 1;
            boolean condition3 = mScale >= MAX_SCALE && newScale < 1;
            if ((condition1 || condition2 || condition3) && mMultitouchScaling) {

                if (mPinchCenter == null) {
                    mPinchCenter = new float[] {
                        detector.getFocusX(),
                        detector.getFocusY(),
                    };
                }

                mScale *= newScale;

                // Only the forward matrix is rebuilt here; onScaleEnd recomputes the inverse.
                updateMatrix(false);
                invalidate();
            }

            return true;
        }

        // Detects that new pointers are going to be placed down on the
        // touch screen.
        // @return for continuing to evaluate the various scale properties
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mPinchCenter = new float[] { detector.getFocusX(), detector.getFocusY() };
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Blocks panning by the remaining finger, then recomputes the inverse and reports the
            // final scale.
            mStopMoving = true;
            mPinchCenter = null;

            updateMatrix(true);
            if (mOnTransformListener != null)
                mOnTransformListener.onScale(mScale);
        }
    }

    private class ExtScaleGestureDetector extends ScaleGestureDetector {
        /**
         * Baseline angle in degrees that each rotate step measures its change from.
         */
        float mCurrAngle = 0;

        public ExtScaleGestureDetector(Context context, OnScaleGestureListener listener) {
            super(context, listener);
        }

        public void onStartRotate(float angle) {
            mCurrAngle = angle;
        }

        void onRotate(float angle) {
            // While rotation is disabled the baseline is not updated either.
            if (!mMultitouchRotating) {
                return;
            }
            // Adds the change since the last event: a baseline of 30 and a new angle of 45 add 15
            // to mRotate.
            mRotate = mRotate + (angle - mCurrAngle);
            mCurrAngle = angle;

            updateMatrix(false);
            invalidate();
        }

        public void onEndRotate() {
            updateMatrix(true);
            if (mOnTransformListener != null) {
                mOnTransformListener.onRotate(mRotate);
            }
        }
    }

    public interface OnTransformListener {
        public void onScale(float scale);
        public void onRotate(float rotate);
    }

}
