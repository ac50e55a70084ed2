/*
 * Draws the scene through KurwaDrawer and passes touch input on to KurwaPresenter. Two-finger
 * events go only to the pinch-scale detector and events with more fingers are dropped.
 * Single-finger events go first to the double-tap detector and then, as down, move or up, to the
 * presenter. setPresenter must run before the view draws or receives touches, since the drawer and
 * detectors are null until then.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import javax.annotation.Nonnull;

public class KurwaView extends ImageView {

    KurwaDrawer mKurwaDrawer;
    KurwaPresenter mPresenter;

    private boolean mStopMoving;
    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetector mDoubleTapGestureDetector;

    public KurwaView(Context context) {
        super(context);
    }

    public KurwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPresenter(KurwaPresenter presenter) {
        mPresenter = presenter;
        mKurwaDrawer = new KurwaDrawer(mPresenter);

        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new SceneScaleGestureListener());

        mDoubleTapGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mPresenter.onDoubleTap(new float[] {e.getX(), e.getY()});
                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mKurwaDrawer.draw(canvas);
    }

    private void onTouch(@Nonnull MotionEvent event) {
        // A pinch only scales while scene movements are allowed. IllegalArgumentException from the
        // detector is logged and the event is dropped.
        if (event.getPointerCount() == 2) {
            if (getNavigablePresenter().mAllowSceneMovements) {
                try {
                    mScaleGestureDetector.onTouchEvent(event);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            return;

        } else if (event.getPointerCount() > 2) {
            return;
        }

        // A double tap consumes the event, so the presenter receives no down, move or up for it.
        if (mDoubleTapGestureDetector.onTouchEvent(event)) {
            return;
        }

        float[] touch = new float[] {event.getX(), event.getY()};
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPresenter.onTouchDown(touch);
                break;
            case MotionEvent.ACTION_MOVE:
                // Set when a pinch ends, this flag blocks single-finger moves until the next up.
                // Without it, the finger left on screen after a pinch would pan the scene or move
                // points.
                if (mStopMoving) {
                    return;
                }
                // When the presenter handles the move it has already redrawn, so the redraw below
                // is skipped.
                if (mPresenter.onTouchMove(touch)) {
                    return;
                }
                break;
            case MotionEvent.ACTION_UP:
                mPresenter.onTouchUp(touch);
                mStopMoving = false;
                break;
        }
        redraw();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }

        try {
            onTouch(event);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    public void redraw() {
        super.invalidate();
    }

    public NavigablePresenter getNavigablePresenter() {
        return mPresenter.navigablePresenter();
    }

    public void updateViewportProps(float addScale) {
        int viewportWidth = getWidth();
        int viewportHeight = getHeight();

        VectorSceneSize s = mPresenter.mSceneSize;

        // Fits 600 scene units to the view height and centers the scene. For example, height 1200
        // with addScale 1 gives scale 2; with scene width 500 and view width 1080, translateX is
        // (1080 - 1000) / 2 = 40.
        float scale = (float) viewportHeight / 600 * addScale;

        float translateX = (viewportWidth - (s.width*scale))/2;
        float translateY = (viewportHeight - (s.height*scale))/2;

        getNavigablePresenter().onScaleCalibrated(scale, translateX, translateY);
    }


    private class SceneScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            getNavigablePresenter().onScalingGestureInProgress(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            getNavigablePresenter().onScalingGestureStarted(detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Blocks later single-finger moves so that the remaining finger does not pan the
            // scene.
            mStopMoving = true;
            getNavigablePresenter().onScalingGestureFinished();
        }
    }

}
