/*
 * Draws a bitmap through a matrix built from mMove (translation, scale, rotation) and edits mMove
 * from touch input. A single-finger drag adds the screen delta, divided by mDefaultMultiplier, to
 * the translation. With two fingers, both points are mapped into image space and their angle
 * drives rotation, while the event also goes to the scale detector for pinch scaling. Each change
 * is written to mMove and pushed through updateMatrix, and the listener hears start, progress and
 * finish. After a pinch ends, single-finger moves are ignored until the finger lifts.
 */
package ru.prinoto.stickman.editor2.widget2.core;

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

/**
 * Responsible for drawing mImage on canvas, process multitouch tranformations 
 * (scaling and rotating) or moving
 * 
 *
 */
public class PictureMoverView extends ImageView {

	/**
	 * Callbacks for transformation events
	 * 
	 *
	 */
	public abstract static class OnTransformListener {
		public void onStart() {};
		public void onProgress(PictureMove mat) {};
		public void onTranslate(float[] newPos) {};
		public void onScale(float newScale) {};
		public void onRotate(float newAngle) {};
		public void onFinish(PictureMove lastmat) {};
	}

	/**
	 * A pinch step applies only while scale is in (0.2, 2.2], or when it moves back from a bound;
	 * at 0.2 a factor below 1 is dropped.
	 */
	protected static final float MIN_SCALE = 0.2f;
	protected static final float MAX_SCALE = 2.2f;

	/**
	 * A 10 px drag with multiplier 2 moves the translation by 5.
	 */
	public float mDefaultMultiplier = 1f;
	public float mConstantXOffset = 0;
	public float mConstantYOffset = 0;

	/**
	 * Image-to-screen matrix, rebuilt from mMove by updateMatrix and used by onDraw.
	 */
	protected Matrix mMatrix = new Matrix();

	protected Bitmap mImage;

	/**
	 * Refreshed only by updateMatrix(true), so it keeps the older matrix during pinch and rotate
	 * steps until the gesture ends.
	 */
	protected Matrix mInvertMatrix = new Matrix();

	/**
	 * Turns on bitmap filtering so scaled or rotated bitmaps are smoothed.
	 */
	protected PaintFlagsDrawFilter mPaintFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);

	protected float mCenterX;
	protected float mCenterY;

	private OnTransformListener mOnTransformListener;

	/**
	 * Last screen position of the single pointer; -1 means no finger is down.
	 */
	protected float mLastDownX = -1;
	protected float mLastDownY = -1;

	/**
	 * Set when a pinch ends and cleared on ACTION_UP, so the finger left after a pinch cannot drag
	 * the picture.
	 */
	private boolean mStopMoving;
	public boolean mNoScaling = false;

	public PictureMoverView(Context context, AttributeSet atts) {
		super(context, atts);
		initTransformer();
	}

	public PictureMoverView(Context context) {
		super(context);
		initTransformer();
	}

	public void setOnTransformListener(OnTransformListener l) {
		mOnTransformListener = l;
	}

	protected void init() {
		mCenterX = ScrProps.screenWidth / 2;
		mCenterY = ScrProps.screenHeight / 2;
	}


	/////////////////////////////
	// Gestures detection section
	/////////////////////////////

	Matrix mOpMatrix = new Matrix();

	/**
	 * Reused buffers, overwritten with the two touch points in image space on each multitouch
	 * event.
	 */
	private float[] mTouchPoint1 = { 0, 0 };
	private float[] mTouchPoint2 = { 0, 0 };

	protected boolean mMultitouchScaling = true;
	protected boolean mMultitouchRotating = true;
	private ExtScaleGestureDetector mScaleGestureDetector;

	/**
	 * Every matrix is rebuilt from this, and listeners receive this same instance, so they see
	 * later changes too.
	 */
	public PictureMove mMove = new PictureMove();

	/**
	 * Pass false for intermediate gesture steps to skip the inversion, and true whenever touch
	 * mapping must follow the new matrix.
	 */
	public void updateMatrix(boolean updImatrix) {
		mMove.toMatrix(mMatrix);
		if (updImatrix)
			mMatrix.invert(mInvertMatrix);
		commit();
	}

	/**
	 * Goes through updateMatrix, so the inverse is refreshed, but it does not request a redraw.
	 */
	public void reset() {
		updateMatrix(new PictureMove());
	}

	public void updateMatrix(PictureMove m) {
		mMove.set(m);
		updateMatrix(true);
	}
	
	public void rotate(float rotate) {
		mMove.rotate = rotate;
		updateMatrix(true);
		invalidate();
	}
	
	public void scale(float scale) {
		mMove.scale = scale;
		updateMatrix(true);
		invalidate();
	}

	private void initTransformer() {
		mScaleGestureDetector = new ExtScaleGestureDetector(getContext(), new SceneScaleGestureListener());
	}

	/**
	 * Maps screen points to image space in place.
	 */
	protected void inverseTransform(float []arr) {
		mInvertMatrix.mapPoints(arr);
	}

	/**
	 * Reads only pointers 0 and 1. Pointer-down sets the start angle, pointer-up ends rotation,
	 * and any other action feeds the current angle. An IllegalArgumentException while reading
	 * pointers drops the event.
	 */
	private void processMultitouch(MotionEvent event) {
		try {
			mTouchPoint1[0] = event.getX(0);
			mTouchPoint1[1] = event.getY(0);
			mTouchPoint2[0] = event.getX(1);
			mTouchPoint2[1] = event.getY(1);

			mInvertMatrix.mapPoints(mTouchPoint1);
			mInvertMatrix.mapPoints(mTouchPoint2);

			// ACTION_MASK strips the pointer-index bits, so up and down match for either finger.
			boolean up = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
				double theta = getAngle(mTouchPoint1[0], mTouchPoint1[1], mTouchPoint2[0], mTouchPoint2[1]);
				mScaleGestureDetector.onStartRotate((float) Math.toDegrees(theta));
			} else if (!up) {
				double theta = getAngle(mTouchPoint1[0], mTouchPoint1[1], mTouchPoint2[0], mTouchPoint2[1]);
				mScaleGestureDetector.onRotate((float) Math.toDegrees(theta));
			} else {
				mScaleGestureDetector.onEndRotate();
			}

			mScaleGestureDetector.onTouchEvent(event);
		} catch (IllegalArgumentException ignore) {

		}
	}

	// the angle of the line made by the first two touch points
	public static double getAngle(float x1, float y1, float x2, float y2) {
		// Gives radians; (0,0) to (0,10) gives pi/2, which becomes 90 degrees.
		return Math.atan2(y2 - y1, x2 - x1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Exactly two pointers go to gesture handling; three or more are consumed and ignored.
		if (event.getPointerCount() == 2) {
			processMultitouch(event);
			return true;
		}

		if (event.getPointerCount() > 2) {
			return true;
		}

		float[] point = { event.getX(), event.getY() }; // screen

		int action = event.getAction();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mLastDownX = point[0];
				mLastDownY = point[1];
				if (mOnTransformListener != null) mOnTransformListener.onStart();
				break;
			// Clears the drag anchor and the post-pinch lock, then reports the final move.
			case MotionEvent.ACTION_UP:
				mStopMoving = false;
				mLastDownX = -1;
				mLastDownY = -1;
				if (mOnTransformListener != null) mOnTransformListener.onFinish(mMove);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mStopMoving)
					return true;
				// Last position (100,50) and now (110,45), with multiplier 1, add (10,-5). The
				// anchor then advances, so each delta covers only one event.
				float dx = (point[0] - mLastDownX);
				float dy = (point[1] - mLastDownY);

				move(dx / mDefaultMultiplier, dy / mDefaultMultiplier);
				if (mOnTransformListener != null) mOnTransformListener.onProgress(mMove);
				mLastDownX = point[0];
				mLastDownY = point[1];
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
		// super.onDraw is not called, so only mImage is drawn, through mMatrix.
		if (mImage != null) {
			canvas.setDrawFilter(mPaintFilter);
			canvas.drawBitmap(mImage, mMatrix, null);
		}
	}

	/**
	 * Runs at the end of every updateMatrix; it is empty here.
	 */
	public void commit() {

	}

	protected class SceneScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

		float[] mPinchCenter;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (mNoScaling) return true;

			// The square root damps each step, so a factor of 1.21 becomes 1.1.
			float scale = (float) Math.sqrt(detector.getScaleFactor());

			// Scale 2.2 with factor 1.1 passes and becomes 2.42; from there only factors below 1
			// apply.
			boolean normalScale = mMove.scale <= MAX_SCALE && mMove.scale > MIN_SCALE;
			boolean thresholdReached = mMove.scale <= MIN_SCALE && scale > 1;
			boolean thresholdReachedMax = mMove.scale >= MAX_SCALE && scale < 1;

			if (!normalScale && !thresholdReached && !thresholdReachedMax) {
				return true;
			}

			if (mMultitouchScaling) {
				if (mPinchCenter == null)
					mPinchCenter = new float[] { detector.getFocusX(), detector.getFocusY() };
				float[] pinchCenter = new float[] { mPinchCenter[0], mPinchCenter[1] };
				Matrix invertedOp = new Matrix();
				mOpMatrix.invert(invertedOp);
				invertedOp.mapPoints(pinchCenter);
				// Scale is multiplied per step, and the inverse is left for onScaleEnd.
				mMove.scale *= scale;
				updateMatrix(false);
				invalidate();
				if (mOnTransformListener != null) mOnTransformListener.onProgress(mMove);
			}

			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mPinchCenter = new float[] { detector.getFocusX(), detector.getFocusY() };
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Locks single-finger moves, refreshes the inverse and reports the final scale.
			mStopMoving = true;
			mPinchCenter = null;
			updateMatrix(true);
			if (mOnTransformListener != null) mOnTransformListener.onScale(mMove.scale);
		}
	}

	/**
	 * Adds rotation tracking; processMultitouch feeds angles in degrees, and mCurrAngle holds the
	 * last angle applied.
	 */
	private class ExtScaleGestureDetector extends ScaleGestureDetector {

		float mCurrAngle = 0;

		/**
		 * Rotation steps smaller than this many degrees are ignored, and onEndRotate rounds in
		 * this step.
		 */
		float GRID_STEP = 1f;

		public ExtScaleGestureDetector(Context context, OnScaleGestureListener listener) {
			super(context, listener);
		}

		public void onStartRotate(float rotate) {
			mCurrAngle = rotate;
		}

		void onRotate(float rotate) {
			if (!mMultitouchRotating)
				return;

			// With mCurrAngle 30, an angle of 30.5 is skipped and mCurrAngle stays, so small turns
			// build up until 31.2 adds 1.2.
			float diff = Math.abs(rotate - mCurrAngle);
			if (diff < GRID_STEP)
				return;

			mMove.rotate += rotate - mCurrAngle;
			mMove.rotate = normalizeAngleDegrees(mMove.rotate);

			mCurrAngle = rotate;

			updateMatrix(false);
			invalidate();
			if (mOnTransformListener != null) mOnTransformListener.onProgress(mMove);
		}

		public void onEndRotate() {
			// With step 1, 45.3 gives delta -45.3 and overlap -0.3, ending at 45.0; 45.7 gives
			// overlap 0.3, ending at 46.0.
			float resid = mMove.rotate % GRID_STEP;

			float delta;
			if (resid < (GRID_STEP / 2))
				delta = -mMove.rotate;
			else
				delta = GRID_STEP - resid;

			float overlap = delta % GRID_STEP;

			mMove.rotate += overlap;

			updateMatrix(true);
			if (mOnTransformListener != null) mOnTransformListener.onRotate(mMove.rotate);
		}

	}

	/**
	 * Shifts by 360 once only: 190 gives -170 and -200 gives 160.
	 */
	public float normalizeAngleDegrees(float angle) {
		if (angle > 180) {
			return angle - 360;
		} else if (angle < -180) {
			return angle + 360;
		} else {
			return angle;
		}
	}
}
