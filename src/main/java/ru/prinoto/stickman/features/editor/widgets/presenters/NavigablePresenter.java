package ru.prinoto.stickman.features.editor.widgets.presenters;

import android.graphics.Matrix;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.core.PictureMove;
import ru.prinoto.stickman.editor2.widget2.core.IView;

/**
 * Pan and zoom of the scene view: keeps the view's PictureMove, turns one-finger drags into
 * shifts and pinch gestures into scaling within the zoom limits, and asks the view to redraw.
 */
public class NavigablePresenter {

    /**
     * Zoom limits. Scaling stops past them, except in the direction that moves back toward the
     * range.
     */
    private static final float MAX_ZOOM = 3.0f;
    private static final float MIN_ZOOM = 0.6f;

    private final SVPresenter.IViewFetcher mViewFetcher;

    private final PictureMove mPictureMove = new PictureMove();

    private float[] mLastTouchedPoint;
    private boolean mScaling;

    public boolean mAllowSceneMovements = true;

    /**
     * The view is fetched on each redraw, so it may be attached or detached later.
     */
    public NavigablePresenter(@Nonnull SVPresenter.IViewFetcher viewFetcher) {
        mViewFetcher = viewFetcher;
    }

    public PictureMove getState() {
        return mPictureMove;
    }

    public void setState(@Nonnull PictureMove state) {
        mPictureMove.set(state);
    }

    public void onScaleCalibrated(float scale, float xOffset, float yOffset) {
        mPictureMove.scale = scale;
        mPictureMove.translate = new float[] {xOffset, yOffset};
    }

    public void translateWithMatrix(float[] touch, @Nonnull Matrix matrix) {
        matrix.mapPoints(touch);
    }

    public void getMatrix(@Nonnull Matrix toFill, @Nullable Matrix invertToFill) {
        mPictureMove.toMatrix(toFill);
        if (invertToFill != null) {
            toFill.invert(invertToFill);
        }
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

    private void shift(float dx, float dy) {
        mPictureMove.translate[0] += dx;
        mPictureMove.translate[1] += dy;
        redraw();
    }

    private void redraw() {
        IView view = mViewFetcher.get();
        if (view != null) {
            view.redraw();
        }
    }

    public void onScalingGestureStarted(float x, float y) {
        mScaling = true;
    }

    public void onScalingGestureInProgress(float factor, float gestureX, float gestureY) {
        // The square root halves the gesture's effect in log scale, which slows zooming down.
        factor = (float) Math.sqrt(factor);

        float scale = mPictureMove.scale;
        boolean isZooming = scale < MAX_ZOOM && scale > MIN_ZOOM;
        boolean backFromMin = scale < MIN_ZOOM && factor > 1;
        boolean backFromMax = scale > MAX_ZOOM && factor < 1;
        if (!isZooming && !backFromMin && !backFromMax) {
            return;
        }
        if (!mScaling) {
            onScalingGestureStarted(gestureX, gestureY);
        }
        mPictureMove.scale *= factor;
        redraw();
    }

    public void onScalingGestureFinished() {
        mScaling = false;
    }

    public void onTouchDown(float[] point) {
        mLastTouchedPoint = point;
    }

    public void onTouchMove(float[] touchPoint) {
        if (!mAllowSceneMovements) {
            return;
        }

        if (mLastTouchedPoint != null) {
            shift(touchPoint[0] - mLastTouchedPoint[0], touchPoint[1] - mLastTouchedPoint[1]);
            mLastTouchedPoint = touchPoint;
        }
    }

    public void onTouchUp() {
        mLastTouchedPoint = null;
    }
}
