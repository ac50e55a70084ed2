/*
 * Holds the scene's pan and zoom in a PictureMove and builds the scene-to-view matrix, and
 * optionally its inverse, from it. A one-finger drag adds the drag distance to the translation. A
 * pinch multiplies the scale within the zoom limits. Both ask the view to redraw. The touch and
 * scaling methods depend on anchors set by the earlier down or start call and cleared by the up or
 * finish call.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

import android.graphics.Matrix;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.core.PictureMove;

public class NavigablePresenter {

    private final IKurwaView mView;

    private float[] mLastTouchedPoint, mLastFocusPoint;
    private PictureMove mStartState;

    /**
     * Zoom limits that onScalingGestureInProgress checks before each scale step.
     */
    private static float MAX_ZOOM = 3.0f;
    private static float MIN_ZOOM = 0.6f;

    /**
     * When false, drags do not pan the scene and KurwaView ignores pinches.
     */
    public boolean mAllowSceneMovements = true;


    public NavigablePresenter(@Nonnull IKurwaView view) {
        mView = view;
    }

    final PictureMove mPictureMove = new PictureMove();

    public PictureMove getState() {
        return mPictureMove;
    }

    public void setState(@Nonnull PictureMove state) {
        mPictureMove.set(state);
    }

    public void onScaleCalibrated(float scale, float xOffset, float yOffset) {
        // Sets the state directly and does not redraw.
        mPictureMove.scale = scale;
        mPictureMove.translate = new float[] {xOffset, yOffset};
    }

    public void translateWithMatrix(float[] touch, @Nonnull Matrix matrix) {
        matrix.mapPoints(touch);
    }

    public void getMatrix(@Nonnull Matrix toFill, @Nullable Matrix invertToFill) {
        getMatrix(getState(), toFill, invertToFill);
    }

    public void getMatrix(@Nonnull PictureMove s, @Nonnull Matrix toFill, @Nullable Matrix invertToFill) {
        s.toMatrix(toFill);
        // The inverse is computed only when a target matrix is given.
        if (invertToFill != null) {
            toFill.invert(invertToFill);
        }
    }

    public void shift(float dx, float dy) {
        mPictureMove.translate[0] += dx;
        mPictureMove.translate[1] += dy;
        mView.redraw();
    }

    private Matrix fromState(@Nonnull PictureMove s) {
        Matrix m = new Matrix();
        s.toMatrix(m);
        return m;
    }

    private Matrix inverted(PictureMove s) {
        Matrix m = new Matrix();
        fromState(s).invert(m);
        return m;
    }

    public void onScalingGestureStarted(float x, float y) {
        mStartState = getState();

        float[] fromV = new float[] {x, y};


        // Stores the pinch focus in scene coordinates by mapping it through the inverse of the
        // matrix at the start of the gesture.
        inverted(mStartState).mapPoints(fromV);
        mLastFocusPoint = fromV;
    }

    public void onScalingGestureInProgress(float factor, float gestureX, float gestureY) {
        // Example: a raw factor of 1.21 becomes 1.1.
        factor = (float) Math.sqrt(factor); // slow down the gesture

        // Scaling is allowed strictly inside the limits, or toward them from outside. A single
        // step can pass a limit: 2.9 × 1.1 gives 3.19, after which only a factor below 1 is
        // accepted.
        boolean isZooming = mPictureMove.scale < MAX_ZOOM && mPictureMove.scale > MIN_ZOOM;
        boolean isWithinBound1 =  mPictureMove.scale < MIN_ZOOM && factor > 1;
        boolean isWithinBound2 = mPictureMove.scale > MAX_ZOOM && factor < 1;

        if (isZooming || isWithinBound1 || isWithinBound2) {
            // Starts the gesture here if onScalingGestureStarted was not called for it.
            if (mLastFocusPoint == null || mStartState == null) {
                onScalingGestureStarted(gestureX, gestureY);
            }
            mPictureMove.scale *= factor;
        } else {
            return;
        }

        mView.redraw();
    }

    public void onScalingGestureFinished() {
        mLastFocusPoint = null;
        mStartState = null;
    }

    public float xOffset() {
        return mPictureMove.translate[0];
    }

    public float yOffset() {
        return mPictureMove.translate[1];
    }

    public float scale() {
        return mPictureMove.scale;
    }

    public float rotate() {
        return mPictureMove.rotate;
    }

    public void onTouchDown(float[] point) {
        mLastTouchedPoint = point;
    }

    public void onTouchMove(float[] touchPoint) {
        if (!mAllowSceneMovements) {
            return;
        }

        if (mLastTouchedPoint != null) {
            // Pans by the distance moved since the last point. Nothing moves unless onTouchDown
            // has set an anchor, and onTouchUp clears it.
            shift(touchPoint[0] - mLastTouchedPoint[0], touchPoint[1] - mLastTouchedPoint[1]);
            mLastTouchedPoint = touchPoint;
        }
    }

    public void onTouchUp() {
        mLastTouchedPoint = null;
    }
}
