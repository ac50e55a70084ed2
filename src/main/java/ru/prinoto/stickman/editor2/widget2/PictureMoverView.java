/*
 * Displays a bitmap under a matrix built from a Movement of translation, scale and rotation, and
 * changes that movement from touch input. One finger drags the picture through move(); two fingers
 * go to processMultitouch, which feeds finger angles to ExtScaleGestureDetector and pinch scaling
 * to SceneScaleGestureListener; three or more are consumed and ignored. Every change rebuilds
 * mMatrix through updateMatrix, which calls the subclass hook commit(), while mInvertMatrix is
 * refreshed only when a pinch or twist ends or a one-shot change is made, so touches stay mapped
 * in the frame the gesture began in. An optional OnTransformListener hears the start, per-step
 * differences and final values.
 */
package ru.prinoto.stickman.editor2.widget2;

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

@Deprecated
public abstract class PictureMoverView extends ImageView {
	public float mDefaultMultiplier = 1.0f;
	
	/**
	 * Apply this whenever you need a precious matrix of transformations. Make sure that
	 * a proper matrix is calculated by using either updateMatrix(Movement) or updateMatrix(false)
	 */
	public Matrix mMatrix = new Matrix();
	
	public Movement mMove; 


	/**
	 * Inverse of mMatrix, mapping screen points back into picture coordinates; it stays unchanged
	 * while a pinch or twist is in progress because those steps call updateMatrix(false).
	 */
	protected Matrix mInvertMatrix = new Matrix();
	/**
	 * Turns on bitmap filtering for drawBitmap so the scaled or rotated picture is sampled
	 * smoothly rather than by nearest pixel.
	 */
	protected PaintFlagsDrawFilter mPaintFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);

	protected Bitmap mImage;
	protected Paint mImagePaint = new Paint();

	/**
	 * These values are not to be taken into account during inverse transform,
	 * they are just the way to inform about widget size changes.
	 */
	protected float mCenterX, mCenterY; 
	/**
	 * Last single-finger position; -1 means no drag is in progress, and both are set back to -1 on
	 * ACTION_UP.
	 */
	protected float mLastDownX = -1;
	protected float mLastDownY = -1;

	/**
	 * Reused buffers for the two pointer positions, overwritten in place by mapPoints with picture
	 * coordinates.
	 */
	private float[] mTouchPoint1 = {0f, 0f};
	private float[] mTouchPoint2 = {0f, 0f};

	protected boolean mMultitouchScaling = true;

	protected boolean mMultitouchRotating = true;

	/**
	 * Set when a pinch ends and cleared on ACTION_UP, so the finger left on screen after a pinch
	 * cannot drag the picture; without it the first move would jump by the distance from the stale
	 * mLastDown position.
	 */
	private boolean mStopMoving;

	private OnTransformListener mOnTransformListener;

	protected float mConstantXOffset;
	protected float mConstantYOffset;
	/**
	 * Scale limits checked in onScale; one step may overshoot them, e.g. 2.1 times 1.1 gives 2.31,
	 * after which only shrinking is accepted.
	 */
	protected static final float MAX_SCALE = 2.2f;
	protected static final float MIN_SCALE = 0.2f;

	private ExtScaleGestureDetector mScaleGestureDetector;




	public interface OnTransformListener {
		public void onScale(float s);
		public void onRotate(float r);
		public void onStart();
		public void onScaleDif(float d);
		public void onRotateDif(float d);
		public void onMoveDif(float[] dif);
		public void onFinish(Movement m);
	}

	public PictureMoverView(Context context) {
		super(context);
		mScaleGestureDetector = new ExtScaleGestureDetector(getContext(), new SceneScaleGestureListener());
		mMove = new Movement();
	}

	public PictureMoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleGestureDetector = new ExtScaleGestureDetector(getContext(), new SceneScaleGestureListener());
		mMove = new Movement();
	}

	public void setOnTransformListener(OnTransformListener l) {
		mOnTransformListener = l;
	}

	protected void init() {
		mCenterX = ScrProps.screenWidth / 2;
		mCenterY = ScrProps.screenHeight / 2;
	}	

	/**
	 * Will invoke {@link #commit()}. 
	 * Recalculates mMatrix
	 * @param invertToo if true will recalculate {@link #mInvertMatrix} too, need to be done once after everything is settled 
	 */
	public void updateMatrix(boolean invertToo) {
		mMove.applyToMatrix(mMatrix);
		// Matrix.invert returns false and leaves mInvertMatrix untouched when mMatrix cannot be
		// inverted.
		if (invertToo) {
			mMatrix.invert(mInvertMatrix);
		}
		commit();
	}

	public void updateMatrix(Movement mv) {
		mMove.set(mv);
		updateMatrix(true);
	}

	public void rotate(float rotate) {
		mMove.rotate = rotate;
		updateMatrix(true);
		invalidate();
	}

	public void scale(float scale) {
		if (mOnTransformListener!=null) {
			// Reports the old scale minus the new one, e.g. going from 1.5 to 1.2 reports 0.3.
			mOnTransformListener.onScaleDif(mMove.scale - scale);
		}
		mMove.scale = scale;
		updateMatrix(true);
		invalidate();
	}

	public void move(float tx, float ty) {
		if (mOnTransformListener!=null)
			mOnTransformListener.onMoveDif(new float[] {tx, ty});
		// Offsets accumulate in screen pixels, since onTouchEvent passes raw touch deltas.
		mMove.translate[0] += tx;
		mMove.translate[1] += ty;
		updateMatrix(true);
		invalidate();
	}

	/**
	 * Maps screen points in place into picture coordinates; only correct after updateMatrix(true)
	 * has refreshed the inverse.
	 */
	protected void inverseTransform(float[] ips) {
		mInvertMatrix.mapPoints(ips);
	} 

	/**
	 * Called each time the matrix has been recalculated
	 */
	public abstract void commit();

	private void processMultitouch(MotionEvent ev) {
		try {
			mTouchPoint1[0] = ev.getX(0);
			mTouchPoint1[1] = ev.getY(0);
			mTouchPoint2[0] = ev.getX(1);
			mTouchPoint2[1] = ev.getY(1);
			
			// Angles are measured through the inverse held fixed since the gesture began, so the
			// picture turning during the twist does not change how later finger positions are
			// mapped.
			mInvertMatrix.mapPoints(mTouchPoint1);
			mInvertMatrix.mapPoints(mTouchPoint2);
		
			// Masking drops the pointer index bits so the down or up of a second finger is
			// recognized.
			final int pointerAction = ev.getAction() & MotionEvent.ACTION_MASK;
			boolean isPointerUp = pointerAction == MotionEvent.ACTION_POINTER_UP;
			boolean isPointerDown = pointerAction == MotionEvent.ACTION_POINTER_DOWN;
	
			// A new second finger sets the baseline angle, later events rotate by the change from
			// it, and lifting a finger finishes the rotation.
			if (isPointerDown) {
	            double angle = Math.toDegrees(getAngle(mTouchPoint1[0], mTouchPoint1[1], mTouchPoint2[0], mTouchPoint2[1]));
	            mScaleGestureDetector.onStartRotate((float) angle);	
			} else if (!isPointerUp) {
				double angle = Math.toDegrees(getAngle(mTouchPoint1[0], mTouchPoint1[1], mTouchPoint2[0], mTouchPoint2[1]));
				mScaleGestureDetector.onRotate((float) angle);
			} else {
				mScaleGestureDetector.onEndRotate();
			}
			
			// The stock detector still receives every two-finger event, which is what drives pinch
			// scaling.
			mScaleGestureDetector.onTouchEvent(ev);
			
		} catch (IllegalArgumentException e) {
			// invalid pointer index, the event is ignored
		}
	}
	
	/**
	 * Returns the direction from the first point to the second in radians, from -π to π; e.g.
	 * (0,0) to (1,1) gives π/4, which callers turn into 45 degrees.
	 */
	public static double getAngle(float x1, float y1, float x2, float y2) {
		return Math.atan2((y2 - y1), (x2 - x1));
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {

		// Multitouch is handled first, so the unmasked action codes in the switch below only see
		// one-finger events.
		if (e.getPointerCount() == 2) {
			processMultitouch(e);
			return true;
		} else if (e.getPointerCount() > 2) {
			return true;
		}	
		
		float[] point = {e.getX(), e.getY()};
		
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			mLastDownX = point[0];
			mLastDownY = point[1];

			if (mOnTransformListener!=null)
				mOnTransformListener.onStart();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStopMoving) {
				return true;
			}
			
			// Each move translates by the step since the previous event, e.g. going from x=100 to
			// x=110 moves the picture 10 pixels right.
			float xdiff = point[0] - mLastDownX;
			float ydiff = point[1] - mLastDownY;

			move(xdiff, ydiff);

			mLastDownX = point[0];
			mLastDownY = point[1];
			break;
		case MotionEvent.ACTION_UP:
			mStopMoving = false;
			mLastDownX = -1;
			mLastDownY = -1;
			if (mOnTransformListener!=null) {
				mOnTransformListener.onFinish(mMove);
			}
		}

		invalidate();
		return true;
	}

	@Override
    public void onDraw(Canvas canvas) {
		if (mImage != null) {
			canvas.setDrawFilter(mPaintFilter);
			canvas.drawBitmap(mImage, mMatrix, mImagePaint);
		}
	}

	
	private class ExtScaleGestureDetector extends ScaleGestureDetector {

		/**
		 * Finger angle in degrees at the last rotation step, the baseline each difference is taken
		 * from.
		 */
		float mCurrAngle = 0f;
		
		public ExtScaleGestureDetector(Context context, OnScaleGestureListener listener) {
			super(context, listener);
		}

		public void onStartRotate(float newAngle) {
			mCurrAngle = newAngle;
		}
		
		void onRotate(float newAngle) {
			if (!mMultitouchRotating) {
                return;
            }

            // E.g. a baseline of 30 and a new angle of 45 add 15 degrees to the rotation, and 45
            // becomes the new baseline.
            float rotateDiff = newAngle - mCurrAngle;
            if ( mOnTransformListener != null ) {
            	mOnTransformListener.onRotateDif(rotateDiff);
            }
            mMove.rotate += rotateDiff;
            mMove.rotate = normalizeAngleDegrees(mMove.rotate);
            mCurrAngle = newAngle;
            updateMatrix(false);
            invalidate();
		}
		
		 /**
         * Signals that rotation adjustments are done. Invert the matrix.
         */
        public void onEndRotate() {
            // Only now is the inverse recomputed, so the next gesture maps touches through the
            // final rotation.
            updateMatrix(true);
            if (mOnTransformListener!=null) {
    			mOnTransformListener.onRotate(mMove.rotate);
    		}
        }

    };

    /**
     * Wraps once by a full turn into -180..180, e.g. 190 becomes -170 and -200 becomes 160; values
     * beyond a turn and a half stay outside that range.
     */
    public float normalizeAngleDegrees(float degrees) {
    	if (degrees>180) {
    		return degrees - 360;
    	} else if (degrees<-180) {
    		return degrees + 360;
    	} else {
    		return degrees;
    	}
    }

    protected class SceneScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * point around which all scale transformations occur.
         */
        float[] mPinchCenter;

        /**
         * This method is called when scale transformation is initiated.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
                mPinchCenter = new float[] { detector.getFocusX(), detector.getFocusY() };
            return true;
        }

        /**
         * Called when scale transformation is happening.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            float newScaleFactor = detector.getScaleFactor();
            // The square root damps each pinch step, e.g. a detector factor of 1.21 applies only
            // 1.1.
            newScaleFactor = (float) Math.sqrt(newScaleFactor);

            // Inside (MIN_SCALE, MAX_SCALE] any step is allowed; at or below the minimum only
            // growing, and at or above the maximum only shrinking, is accepted.
            boolean isNormalVector = mMove.scale <= MAX_SCALE
                    && mMove.scale > MIN_SCALE;
            boolean isZoomInWhenNormal = mMove.scale <= MIN_SCALE && newScaleFactor > 1f;
            boolean isZoomOutWhenNormal = mMove.scale >= MAX_SCALE && newScaleFactor < 1f;

            if ((isNormalVector || isZoomInWhenNormal || isZoomOutWhenNormal) && mMultitouchScaling) {

                if (mPinchCenter == null) {
                    mPinchCenter = new float[]{ detector.getFocusX(), detector.getFocusY() };
                }

                if (mOnTransformListener!=null) {
                	mOnTransformListener.onScaleDif(newScaleFactor);
                }
                mMove.scale *= newScaleFactor;
                  
                updateMatrix(false);
                invalidate();
            }

            return true;
        }

        /**
         * Called when transformation occured.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            // Blocks the remaining single finger from dragging until every finger is up.
            mStopMoving = true;

            mPinchCenter = null;
            updateMatrix(true);
            
            if (mOnTransformListener!=null) {
    			mOnTransformListener.onScale(mMove.scale);
    		}
        }

    }

	
}
