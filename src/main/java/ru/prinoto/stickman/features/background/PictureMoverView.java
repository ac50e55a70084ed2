/*
 * An ImageView that lets the user drag, pinch-scale and two-finger rotate a picture, keeping the
 * result in a PictureMove and rebuilding a drawing matrix from it. One-pointer drags add to the
 * translation, two-pointer events feed both rotation tracking and the scale detector, and more
 * pointers are ignored. Every change goes through updateMatrix, which rebuilds mMatrix and, when
 * asked, its inverse, then calls the commit hook. A listener hears start, progress and finish,
 * plus the final scale and rotation.
 */
package ru.prinoto.stickman.features.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.lansatro.commons.utils.ScrProps;

import ru.prinoto.stickman.core.PictureMove;

public class PictureMoverView extends ImageView {

    /**
     * Drag distances are divided by this factor; BgMovingView also scales its canvas by it.
     */
    public float mDefaultMultiplier = 1;
    
    public float mConstantXOffset, mConstantYOffset;
    
    protected float mCenterX, mCenterY;
    
    protected Bitmap mImage;
    
    protected Matrix mMatrix = new Matrix();
    
    /**
     * Inverse of mMatrix, refreshed only when updateMatrix(true) runs, so during a pinch or
     * rotation it lags behind mMatrix.
     */
    protected Matrix mInvertMatrix = new Matrix();
    
    protected PaintFlagsDrawFilter mPaintFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    
    /**
     * A value of -1 marks no drag in progress; it is set on ACTION_DOWN and reset on ACTION_UP.
     */
    protected float mLastDownX = -1;
    
    protected float mLastDownY = -1;

    public boolean mNoScaling = false;
    
    /**
     * Checked only in onScale: once past a limit, a pinch may only move back toward the range, but
     * one step can overshoot it, and scale(float) ignores both limits.
     */
    protected static final float MIN_SCALE = 0.2f;
    
    protected static final float MAX_SCALE = 2.2f;
    
    Matrix mOpMatrix = new Matrix();
    
    /**
     * Reused buffers, overwritten with the two pointer positions on every multitouch event.
     */
    private float[] mTouchPoint1 = {0, 0};
    private float[] mTouchPoint2 = {0, 0};

    private OnTransformListener mOnTransformListener;
    
    protected boolean mMultitouchScaling = true;
    
    protected boolean mMultitouchRotating = true;
    
    public PictureMove mMove = new PictureMove();

    /**
     * Set when a pinch ends so that moves of the finger left on screen are ignored until
     * ACTION_UP; otherwise the picture would jump from the stale last-down point to that finger.
     */
    private boolean mStopMoving;
    
    private ExtScaleGestureDetector mScaleGestureDetector = new ExtScaleGestureDetector(getContext(),
            new SceneScaleGestureListener());

    public PictureMoverView(Context context) {
        super(context);
    }
    
    public PictureMoverView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
    
    public void setOnTransformListener(OnTransformListener listener) {
        mOnTransformListener = listener;
    }

    protected void init() {
        mCenterX = ScrProps.screenWidth / 2;
        mCenterY = ScrProps.screenHeight /2;
    }

    /**
     * Pass false during a gesture to skip the inversion, and true when the gesture ends so touch
     * mapping catches up.
     */
    public void updateMatrix(boolean invert) {
        mMove.toMatrix(mMatrix);
        if (invert)
            mMatrix.invert(mInvertMatrix);
        commit();
    }
    
    public void reset() {
        updateMatrix(new PictureMove());
    }

    public void updateMatrix(PictureMove move) {
        mMove.set(move);
        updateMatrix(true);
    }
    
    /**
     * Sets an absolute angle, with no normalizing or snapping.
     */
    public void rotate(float deg) {
        mMove.rotate = deg;
        updateMatrix(true);
        invalidate();
    }
    
    public void scale(float scale) {
        mMove.scale = scale;
        updateMatrix(true);
        invalidate();
    }

    protected void inverseTransform(float[] touchPoint) {
        mInvertMatrix.mapPoints(touchPoint);
    }

    protected class SceneScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Focus point fixed when the pinch begins and cleared when it ends.
         */
        float[] mPinchCenter;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            if (mNoScaling) {
                return true;
            }

            // The square root damps the pinch: a detector factor of 1.21 scales by 1.1.
            float scale = (float) Math.sqrt(detector.getScaleFactor());
            // For example, at scale 0.2 only a factor above 1 is applied, and at 2.2 either
            // direction still passes through regularScale.
            boolean regularScale = mMove.scale <= MAX_SCALE && mMove.scale > MIN_SCALE;
            boolean canBeScaledUp = mMove.scale <= MIN_SCALE && scale > 1.0f;
            boolean canBeScaledDown = mMove.scale >= MAX_SCALE && scale < 1.0f;

            if (regularScale || canBeScaledUp || canBeScaledDown) {
                if (mMultitouchScaling) {

                    if (mPinchCenter == null) {
                        mPinchCenter = new float[]{detector.getFocusX(), detector.getFocusY()};
                    }

                    float[] pinch = new float[]{mPinchCenter[0], mPinchCenter[1]};
                    Matrix m = new Matrix();
                    mOpMatrix.invert(m);
                    m.mapPoints(pinch);

                    mMove.scale *= scale;

                    // No inversion while pinching; onScaleEnd rebuilds the inverse.
                    updateMatrix(false);

                    invalidate();
                    if (mOnTransformListener != null) mOnTransformListener.onProgress(mMove);
                }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mPinchCenter = new float[]{detector.getFocusX(), detector.getFocusY()};
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mStopMoving = true;
            mPinchCenter = null;
            updateMatrix(true);
            if (mOnTransformListener != null) mOnTransformListener.onScale(mMove.scale);
        }
    }

    private class ExtScaleGestureDetector extends ScaleGestureDetector {

        float mCurrAngle = 0;

        /**
         * Rotation threshold and snap step, in degrees.
         */
        float GRID_STEP = 6;

        public ExtScaleGestureDetector(Context context, OnScaleGestureListener listener) {
            super(context, listener);
        }

        public void onStartRotate(float angle) {
            mCurrAngle = angle;
        }

        void onRotate(float newAngle) {
            if (mMultitouchRotating) {
                // Changes smaller than one step since the last applied angle are dropped, so
                // rotation moves in jumps of at least 6 degrees.
                if (Math.abs(newAngle - mCurrAngle) < GRID_STEP) {
                    return;
                }

                mMove.rotate += newAngle - mCurrAngle;
                mMove.rotate = normalizeAngleDegrees(mMove.rotate);
                mCurrAngle = newAngle;
                updateMatrix(false);
                invalidate();
                if (mOnTransformListener != null) mOnTransformListener.onProgress(mMove);
            }
        }

        /**
         * Snaps to the nearest multiple of 6 toward the closer side: for 14, rem 2 gives toAdd -14
         * % 6 = -2, ending at 12; for 16, rem 4 gives toAdd 2, ending at 18.
         */
        public void onEndRotate() {
            float rem = mMove.rotate % GRID_STEP;
            if (rem < GRID_STEP / 2) {
                rem = -mMove.rotate;
            } else {
                rem = GRID_STEP - rem;
            }

            float toAdd = rem % GRID_STEP;
            mMove.rotate += toAdd;
            updateMatrix(true);

            if (mOnTransformListener != null) mOnTransformListener.onRotate(mMove.rotate);
        }
    }

    /**
     * Corrects by one turn only: 190 becomes -170, but 550 becomes 190.
     */
    public float normalizeAngleDegrees(float angle) {
        if (angle > 180) {
            return angle - 360;
        }
        if (angle < -180) {
            return angle + 360;
        }
        return angle;
    }

    /**
     * Feeds the custom rotation tracking before the scale detector sees the event. Any
     * IllegalArgumentException is swallowed and the event is dropped.
     */
    private void processMultitouch(MotionEvent event) {
        try {
            mTouchPoint1[0] = event.getX(0);
            mTouchPoint1[1] = event.getY(0);

            mTouchPoint2[0] = event.getX(1);
            mTouchPoint2[1] = event.getY(1);

            // Angles are measured between the points in picture coordinates, using the inverse of
            // the last committed matrix.
            mInvertMatrix.mapPoints(mTouchPoint1);
            mInvertMatrix.mapPoints(mTouchPoint2);

            final int action = event.getAction();
            final int actionCode = action & MotionEvent.ACTION_MASK;
            // A second finger going down starts the rotation, a pointer lifting ends it, and every
            // other two-pointer action continues it.
            final boolean pointerLeft = (actionCode == MotionEvent.ACTION_POINTER_UP);
            if (actionCode == MotionEvent.ACTION_POINTER_DOWN) { // rotating start
                final double angle = getAngle(mTouchPoint1[0], mTouchPoint1[1], mTouchPoint2[0], mTouchPoint2[1]);
                mScaleGestureDetector.onStartRotate((float) Math.toDegrees(angle));
            } else if (!pointerLeft) {
                final double angle = getAngle(mTouchPoint1[0], mTouchPoint1[1], mTouchPoint2[0], mTouchPoint2[1]);
                mScaleGestureDetector.onRotate((float) Math.toDegrees(angle));
            } else { // rotating finish
                mScaleGestureDetector.onEndRotate();
            }

            mScaleGestureDetector.onTouchEvent(event);
        } catch (IllegalArgumentException e) { /* NO-OP */}
    }


    /**
     * Returns the direction from the first point to the second in radians, from -π to π.
     */
    public static double getAngle(float x1, float y1, float x2, float y2) {
        return Math.atan2(y2 - y1, x2 - x1);
    }
    
    /**
     * Every callback defaults to doing nothing, so a listener overrides only the ones it needs.
     */
    public abstract static class OnTransformListener {
        public void onProgress(PictureMove move) {}
        public void onFinish(PictureMove move) {}
        public void onStart() {}
        public void onRotate(float newRotate) {}
        public void onScale(float newScale) {}
        public void onTranslate(float[] newPos) {}
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) return true;
        int count = event.getPointerCount();
        // With exactly two pointers, only multitouch handling runs; with more, the event is
        // consumed untouched.
        if (count == 2) {
            processMultitouch(event);
            return true;
        } else if (count > 2) {
            return true;
        }


        float[] touchPoint = new float[] {
                event.getX(), event.getY()
        };

        int action = event.getAction();
        // Compares the full action value, so pointer-index bits must be clear; with one pointer
        // they are.
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mLastDownX = touchPoint[0];
            mLastDownY = touchPoint[1];
            if (mOnTransformListener != null) mOnTransformListener.onStart();
            break;
        case MotionEvent.ACTION_MOVE:
            if (mStopMoving) {
                return true;
            }
            // For example, a 30-pixel drag with a multiplier of 1.5 moves the translation by 20.
            float diffX = (touchPoint[0] - mLastDownX) / mDefaultMultiplier;
            float diffY = (touchPoint[1] - mLastDownY) / mDefaultMultiplier;

            move(diffX, diffY);

            if (mOnTransformListener != null) mOnTransformListener.onProgress(mMove);
            
            // The last point advances on each move, so each step adds only the delta since the
            // previous event.
            mLastDownX = touchPoint[0];
            mLastDownY = touchPoint[1];
            break;
        case MotionEvent.ACTION_UP:
            mStopMoving = false;
            mLastDownX = -1;
            mLastDownY = -1;
            if (mOnTransformListener != null) mOnTransformListener.onFinish(mMove);
            break;
        }

        // Runs after every one-pointer action, including the start and end of a drag.
        invalidate();
        return true;
    }

    public void move(float diffX, float diffY) {
        mMove.translate[0] += diffX;
        mMove.translate[1] += diffY;
        updateMatrix(true);
        invalidate();
    }
    
    /**
     * Draws mImage with mMatrix and bitmap filtering, and draws nothing when no image is set.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mImage == null) {
            return;
        }

        canvas.setDrawFilter(mPaintFilter);
        canvas.drawBitmap(mImage, mMatrix, null);
    }
    
    /**
     * Called after every matrix update; does nothing here so subclasses can react to changes.
     */
    public void commit() {
    }

}
