/*
 * Draws a bitmap through a matrix built from the public PictureMove mMove and lets the user edit
 * that move by touch: one finger drags the picture, two fingers pinch to scale and twist to
 * rotate. Each edit changes mMove, then updateMatrix rebuilds mMatrix and calls the commit hook.
 * Touch points for rotation are mapped into picture space with mInvertMatrix, which is left
 * unchanged while a two-finger rotation or pinch is in progress. An inner ScaleGestureDetector
 * subclass turns pointer angles into rotation, its listener turns pinches into scaling, and the
 * optional OnTransformListener hears about each change.
 */
package ru.prinoto.stickman.background;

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

public class PictureMoverView extends ImageView {

    /**
     * A pinch may grow or shrink the scale while it is above MIN_SCALE and at most MAX_SCALE, or
     * when the pinch moves it back toward that range; see onScale.
     */
    protected static final float MIN_SCALE = 0.2f;
    protected static final float MAX_SCALE = 2.2f;

    protected float mCenterX;
    protected float mCenterY;

    /**
     * Drag deltas are divided by this, so with 2 a 10-pixel finger move shifts the picture by 5.
     */
    public float mDefaultMultiplier = 1;

    protected Matrix mMatrix = new Matrix();
    protected Matrix mInvertMatrix = new Matrix();
    protected Bitmap mImage;

    //for antialiasing
    protected PaintFlagsDrawFilter mPaintFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);

    //for move handling
    protected float mLastDownX = -1f;
    /**
     * Last finger position, used to turn each ACTION_MOVE into a delta from the previous event;
     * ACTION_UP sets it back to -1.
     */
    protected float mLastDownY = -1f;
    private boolean mStopMoving; //set after a pinch ends, cleared on touch up

    public float mConstantXOffset;
    public float mConstantYOffset;

    public boolean mNoScaling = false;
    private OnTransformListener mOnTransformListener;

    Matrix mOpMatrix = new Matrix();

    private ExtScaleGestureDetector mScaleGestureDetector = new ExtScaleGestureDetector(getContext(), new SceneScaleGestureListener());
    private float[] mTouchPoint1 = {0, 0};
    private float[] mTouchPoint2 = {0, 0};
    protected boolean mMultitouchScaling  = true;
    protected boolean mMultitouchRotating = true;

    /**
     * Listeners receive this instance itself, so one that keeps it past the callback should clone
     * it.
     */
    public PictureMove mMove = new PictureMove();

    /**
     * Every callback is empty by default, so a subclass overrides only what it needs; onProgress
     * comes during drags, rotations and pinches, onFinish on ACTION_UP, onRotate after rotation
     * snapping and onScale when a pinch ends.
     */
    public static abstract class OnTransformListener {
        public void onFinish(PictureMove matrix) {}
        public void onProgress(PictureMove matrix) {}
        public void onRotate(float rot) {}
        public void onScale(float scale) {};
        public void onStart() {}
        public void onTranslate(float[] tran) {}
    }

    public void setOnTransformListener(OnTransformListener listener) {
        mOnTransformListener = listener;
    }

    public PictureMoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureMoverView(Context c) {
        super(c);
    }

    protected void init() {
        mCenterX = ScrProps.screenWidth / 2;
        mCenterY = ScrProps.screenHeight / 2;
    }

    /**
     * Passing false keeps the old inverse, which processMultitouch needs mid-gesture: if the
     * inverse followed the picture's rotation, the mapped finger angle would be offset by the
     * rotation just applied and the twist would partly cancel itself.
     */
    public void updateMatrix(boolean updateInverted) {
        mMove.setMoveToMatrix(mMatrix);
        if (updateInverted) {
            mMatrix.invert(mInvertMatrix);
        }
        commit();
    }

    public void reset() {
        updateMatrix(new PictureMove());
    }

    public void updateMatrix(PictureMove matrix) {
        mMove.set(matrix);
        updateMatrix(true);
    }

    public void rotate(float r) {
        mMove.rotate = r;
        updateMatrix(true);
        invalidate();
    }

    public void scale(float f) {
        mMove.scale = f;
        updateMatrix(true);
        invalidate();
    }

    /**
     * Maps a view-space point into picture space in place, using the inverse from the last
     * updateMatrix(true).
     */
    protected void inverseTransform(float[] point) {
        mInvertMatrix.mapPoints(point);
    }

    /**
     * Both pointers are mapped into picture space before their angle is taken; POINTER_DOWN
     * records the starting angle, POINTER_UP snaps the rotation, and any other two-pointer event
     * applies the change in angle.
     */
    private void processMultitouch(MotionEvent event) {
        try {
            mTouchPoint1[0] = event.getX(0);
            mTouchPoint1[1] = event.getY(0);

            mTouchPoint2[0] = event.getX(1);
            mTouchPoint2[1] = event.getY(1);

            mInvertMatrix.mapPoints(mTouchPoint1);
            mInvertMatrix.mapPoints(mTouchPoint2);

            final int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
            boolean pointerUp = actionMasked == MotionEvent.ACTION_POINTER_UP;
            boolean down = actionMasked == MotionEvent.ACTION_POINTER_DOWN;

            if (down) {
                double angle = getAngle(mTouchPoint1[0], mTouchPoint1[1], mTouchPoint2[0], mTouchPoint2[1]);
                mScaleGestureDetector.onStartRotate((float) Math.toDegrees(angle));
            } else if (!pointerUp) {
                double angle = getAngle(mTouchPoint1[0], mTouchPoint1[1], mTouchPoint2[0], mTouchPoint2[1]);
                mScaleGestureDetector.onRotate((float) Math.toDegrees(angle));
            } else {
                mScaleGestureDetector.onEndRotate();
            }
            // The same event then goes to the scale detector, which drives
            // SceneScaleGestureListener.
            mScaleGestureDetector.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // "pointerIndex out of range" is ignored
        }
    }

    public static double getAngle(float x1, float y1, float x2, float y2) {
        return Math.atan2(y2-y1, x2-x1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Two-pointer events go only to multitouch handling and events with more pointers are
        // consumed and ignored, so the drag code below sees only single-pointer events.
        if (event.getPointerCount() == 2) {
            processMultitouch(event);
        } else if (event.getPointerCount() > 2) {
            return true;
        }
        if (event.getPointerCount() == 2) {
            return true;
        }


        float[] mRawXY = new float[] {
                event.getX(),
                event.getY(),
        };


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mLastDownX = mRawXY[0];
                mLastDownY = mRawXY[1];

                // notify start of translating
                if (mOnTransformListener != null) {
                    mOnTransformListener.onStart();
                }

                break;
            }
            case MotionEvent.ACTION_UP:
                mStopMoving = false;
                mLastDownX = -1f;
                mLastDownY = -1f;

                if (mOnTransformListener != null) {
                    mOnTransformListener.onFinish(mMove);
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // Set by onScaleEnd: after a pinch the remaining finger's stored position is from
                // before the pinch, so dragging would jump; dragging stays off until ACTION_UP.
                if (mStopMoving) {
                    return true;
                }

                float dx = mRawXY[0] - mLastDownX;
                float dy = mRawXY[1] - mLastDownY;

                move(dx / mDefaultMultiplier, dy / mDefaultMultiplier);

                if (mOnTransformListener != null) {
                    mOnTransformListener.onProgress(mMove);
                }

                mLastDownX = mRawXY[0];
                mLastDownY = mRawXY[1];
                break;
        }
        invalidate();
        return true;
    }

    public void move(float dx, float dy) {
        mMove.translate[0] += dx;
        mMove.translate[1] += dy;
        updateMatrix(true);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Only mImage is drawn and super.onDraw is not called, so the ImageView's own drawable
        // does not appear; the filter turns on bitmap filtering for smoother scaled and rotated
        // drawing.
        if (mImage != null) {
            canvas.setDrawFilter(mPaintFilter);
            canvas.drawBitmap(mImage, mMatrix, null);
        }

    }

    /**
     * Called at the end of every updateMatrix, so a subclass can react to each new matrix.
     */
    public void commit() {
        //override me
    }

    /**
     * -180 +180
     * @param degrees
     */
    public float normalizeAngleDegrees(float degrees) {
        // Wraps only once by 360, so inputs from -540 to 540 end in -180..180; e.g. 190 becomes
        // -170.
        if (degrees > 180) {
            return degrees - 360;
        } else if (degrees < -180) {
            return degrees + 360;
        } else {
            return degrees;
        }
    }

    private class ExtScaleGestureDetector extends ScaleGestureDetector {

        float mCurrAngle = 0f;
        float GRID_STEP = 6f;

        public ExtScaleGestureDetector(Context context,
                                       OnScaleGestureListener listener) {
            super(context, listener);
        }

        public void onStartRotate(float startAngle) {
            mCurrAngle = startAngle;
        }

        void onRotate(float angle) {
            if (!mMultitouchRotating) {
                return;
            }
            // mCurrAngle moves only when a change is applied, so slow twists add up until they
            // reach GRID_STEP degrees.
            if (Math.abs(angle - mCurrAngle) < GRID_STEP) {
                return;
            }

            // Crossing the ±180 line gives a large difference that normalizing undoes: with rotate
            // 10, mCurrAngle 179 and angle -179 the sum is -348, which becomes 12, a true turn of
            // 2 degrees.
            mMove.rotate += (angle - mCurrAngle);
            mMove.rotate = normalizeAngleDegrees(mMove.rotate);
            mCurrAngle = angle;

            updateMatrix(false);
            invalidate();

            // notify rotating progress
            if (mOnTransformListener != null) {
                mOnTransformListener.onProgress(mMove);
            }
        }

        public void onEndRotate() {
            // Rounds to a multiple of GRID_STEP: rotate 14 has remainder 2, below 3, so om is -14
            // % 6 = -2 and the result is 12; rotate 16 has remainder 4, so om is 2 and the result
            // is 18.
            float cgs = mMove.rotate % GRID_STEP;               // 1. calculate the remainder
            boolean sign = (cgs < GRID_STEP/2);                 // 2. sign of the addition
            float om = (sign ? (0 - mMove.rotate) : (GRID_STEP - cgs)); // 3. remainder depending on sign
            om %= GRID_STEP;                                    // 4. remainder to change
            mMove.rotate += om;                                        // 5. all done
            updateMatrix(true);

            if (mOnTransformListener != null) {
                mOnTransformListener.onRotate(mMove.rotate);
            }
        }

    }

    protected class SceneScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        float[] mPinchCenter;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            if (mNoScaling) {
                // scaling disabled
                return true;
            }

            // let some better sensibility
            float sf = (float) Math.sqrt(detector.getScaleFactor());
            // The square root halves the effect of the detector's factor in log terms, e.g. 1.21
            // becomes 1.1. A step may start inside the range and overshoot: 2.1 × 1.1 = 2.31,
            // after which only shrinking is let through.
            boolean inRange = (mMove.scale <= MAX_SCALE) && (mMove.scale > MIN_SCALE);
            boolean shouldScaleOverLow =  (mMove.scale <= MIN_SCALE) && (sf > 1);
            boolean shouldScaleOverHigh = (mMove.scale >= MAX_SCALE) && sf < 1;

            if (!inRange && !shouldScaleOverLow && !shouldScaleOverHigh) {
                return true;
            }

            // Checked after the range test, so with this flag off the gesture is still consumed
            // but mMove stays unchanged.
            if (!mMultitouchScaling) {
                return true;
            }

            if (mPinchCenter == null) {
                mPinchCenter = new float[] {detector.getFocusX(), detector.getFocusY()};
            }

            float[] mPinchMapped = new float[] {mPinchCenter[0], mPinchCenter[1]};
            Matrix invm = new Matrix();
            mOpMatrix.invert(invm);
            invm.mapPoints(mPinchMapped);

            mMove.scale *= sf;
            updateMatrix(false);
            invalidate();

            if (mOnTransformListener != null) {
                mOnTransformListener.onProgress(mMove);
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mPinchCenter = new float[] {detector.getFocusX(), detector.getFocusY()};
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Blocks single-finger dragging until the next ACTION_UP; the inverse is refreshed now
            // that the pinch is over.
            mStopMoving = true;
            mPinchCenter = null;
            updateMatrix(true);

            if (mOnTransformListener != null) {
                mOnTransformListener.onScale(mMove.scale);
            }
        }

    }
}
