/*
 * An ImageView that draws a scene through StickmanViewDrawer and passes touches to an SVPresenter.
 * setupPresenter must run before the viewport or frame methods, which use the presenter without a
 * null check. A one-finger gesture becomes a presenter touch down, move and up. A two-finger
 * gesture goes through a ScaleGestureDetector to the navigable presenter, and more fingers are
 * ignored. Once a pinch ends, moves are ignored until the finger lifts, so the remaining finger
 * does not drag. The viewport methods compute an initial scale and offset and pass them to the
 * navigable presenter.
 */
package ru.prinoto.stickman.features.editor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.lansatro.commons.utils.ScrProps;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.features.editor.widgets.presenters.IStickmanView;
import ru.prinoto.stickman.features.editor.widgets.presenters.SVPresenter;
import ru.prinoto.stickman.features.editor.widgets.presenters.StickmanViewDrawer;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.Unit;

public class StickmanView extends ImageView implements IStickmanView {
    /**
     * Set when a pinch ends and cleared on up or cancel. In between, ACTION_MOVE events return
     * early without a redraw.
     */
    private boolean mStopMoving;

    public SVPresenter mStickmanPresenter;

    public StickmanViewDrawer mDrawer;

    private static final String TAG = "stickmanView";

    private View.OnClickListener mOnSimpleClickListener;

    private ScaleGestureDetector mScaleGestureDetector;

    public static final int REQUEST_EDIT_ITEM = 42;

    public StickmanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new SceneScaleGestureListener());
    }

    public StickmanView(Context context) {
        super(context);
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new SceneScaleGestureListener());
    }

    public void setupPresenter(@Nonnull SVPresenter presenter) {
        mStickmanPresenter = presenter;
        // The drawer is made from the presenter. Until this runs, onDraw draws nothing.
        mDrawer = new StickmanViewDrawer(mStickmanPresenter);
        redraw();
    }

    public void setOnSimpleClickListener(View.OnClickListener listener) {
        mOnSimpleClickListener = listener;
    }

    public void updateViewportProps() {
        updateViewportProps(1.0f);
    }

    // fit the scene into the view and center it
    public void updateViewportProps(float scale) {

        // Before layout the view's size is 0, so the screen size is used for each dimension that
        // is still zero.
        int wOfThis = getWidth() == 0 ? ScrProps.screenWidth : getWidth();
        int hOfThis = getHeight() == 0 ? ScrProps.screenHeight : getHeight();

        updateViewportProps(wOfThis, hOfThis, scale);
    }

    /**
     * The base scale maps 640 units of scene height onto the view height. If the scaled scene
     * overflows, it falls back to fitting the scene's real height, or its width where the view is
     * the narrower, shrunk to 80% at the default scale. The scene is then centred. Example: view
     * 1280x720, scene 1920x1080, scale 1: 720/640 = 1.125 overflows, so 720/1080 × 0.8 ≈ 0.533;
     * left = (1280 − 1024)/2 = 128, top = (720 − 576)/2 = 72.
     */
    public void updateViewportProps(int wOfThis, int hOfThis, float scale) {
        Scene scene = mStickmanPresenter.scene();
        // With no scene loaded, no calibration is sent and the viewport keeps its previous values.
        if (scene == null) {
            return;
        }

        float initScale = hOfThis / (640f);
        initScale *= scale;

        if (initScale * scene.mSize.w > wOfThis ||
                initScale * scene.mSize.h > hOfThis) {
            initScale = Math.min(hOfThis / ((float)scene.mSize.h), wOfThis / ((float)scene.mSize.w));
            // The comparison is exact, so only a scale of exactly 1.0 becomes 0.8. Any other
            // scale, such as 2, multiplies the fitted scale directly.
            initScale *= (Float.compare(scale, 1.0f) == 0 ? 0.8f : scale);
        }

        float initLeft = (wOfThis - scene.mSize.w * initScale) / 2;
        float initTop = (hOfThis - scene.mSize.h * initScale) / 2;

        mStickmanPresenter.navigablePresenter().onScaleCalibrated(initScale, initLeft, initTop);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawer != null) {
            mDrawer.draw(canvas);
        }
    }

    /** ========================== TOUCH HANDLING ================================ **/

    private void onTouch(@Nonnull MotionEvent event) {

        if (event.getPointerCount() == 2) {
            // When scene movement is disabled, the second finger is ignored entirely and the
            // presenter gets no touch for that event.
            if (!mStickmanPresenter.navigablePresenter().mAllowSceneMovements) {
                return;
            }

            // An IllegalArgumentException from the detector is logged and dropped, so one bad
            // event does not end the gesture handling.
            try {
                mScaleGestureDetector.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return;
        } else if (event.getPointerCount() > 2) {
            return;
        }

        float[] touchPoint = new float[2];
        touchPoint[0] = event.getX();
        touchPoint[1] = event.getY();

        boolean dirty = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStickmanPresenter.onTouchDown(touchPoint);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mStopMoving) return;
                boolean consumed = mStickmanPresenter.onTouchMove(touchPoint);
                // A move redraws only when the presenter returns false from onTouchMove. Down, up
                // and cancel always redraw.
                dirty = !consumed;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mStickmanPresenter.onTouchUp();
                mStopMoving = false;
                break;
            default:
                break;
        }

        if (dirty) {
            redraw();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In simple-click mode the click fires on ACTION_DOWN and every event is consumed, so the
        // presenter never sees touches.
        if (mOnSimpleClickListener != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mOnSimpleClickListener.onClick(this);
            }
            return true;
        }

        if (mStickmanPresenter != null) {
            // In preview mode, and when no presenter is set yet, false is returned so touches pass
            // to the views underneath.
            if (!mStickmanPresenter.getDrawingConfig().mIsPreview) {
                try {
                    onTouch(event);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onUnitSelected(@Nullable Unit unit) {
        // Deselection posts a null name.
        EventBus.getDefault().post(new MainEditor.OnSelectUnitEvent(unit == null ? null : unit.getName()));
        redraw();
    }

    @Override
    public void redraw() {
        super.invalidate();
    }

    /**
     * Both indexes are ignored. The presenter is simply told that the frame changed.
     */
    public void onFrameChanged(int newFrameIdx, int oldFrameIdx) {
        mStickmanPresenter.onFrameChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired size is the suggested minimum plus padding, which with no content is often
        // just the padding.
        int desiredWidth = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        int desiredHeight = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();

        int width = measureDimension(desiredWidth, widthMeasureSpec);
        int height = measureDimension(desiredHeight, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    private int measureDimension(int desiredSize, int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY takes the spec size, and AT_MOST caps the desired size: desired 300 with AT_MOST
        // 200 gives 200. UNSPECIFIED keeps the desired size.
        if (specMode == MeasureSpec.EXACTLY){
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST){
            result = Math.min(desiredSize, specSize);
        } else {
            result = desiredSize;
        }
        return result;
    }

    private class SceneScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mStickmanPresenter.navigablePresenter().onScalingGestureInProgress(detector.getScaleFactor(),
                    detector.getFocusX(), detector.getFocusY());
            // Returning true marks the event handled, so the next scale factor is relative to this
            // event rather than accumulated.
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mStickmanPresenter.navigablePresenter().onScalingGestureStarted(detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // This starts the pause on single-finger moves that lasts until the remaining finger
            // lifts.
            mStopMoving = true;
            mStickmanPresenter.navigablePresenter().onScalingGestureFinished();
        }
    }

}
