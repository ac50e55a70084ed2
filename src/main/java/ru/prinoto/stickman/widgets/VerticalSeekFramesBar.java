/*
 * Turns the horizontal SeekFramesBar into a vertical one by swapping axes everywhere the
 * superclass sees geometry. Measure specs, sizes and touch coordinates are passed in swapped, and
 * the canvas is rotated 90 degrees before the superclass draws. The view also draws the current
 * 1-based frame number before rotating, and it reports the on-screen centre of the current-frame
 * marker with the axes swapped back.
 */
package ru.prinoto.stickman.widgets;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lansatro.animation.R;
import com.lansatro.commons.utils.ScrProps;

public class VerticalSeekFramesBar extends SeekFramesBar{

    protected int mWidth;
    protected int mHeight;
    protected int mOldWidth;
    protected int mOldHeight;

    public VerticalSeekFramesBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void init(final Context context) {
        super.init(context);
        // Replaces the marker bitmap after the superclass has initialised, so this drawable wins.
        mFrameCurrent = BitmapFactory.decodeResource(getResources(), R.drawable.frame_stick_sel2);
    }

    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass is given height as its length, so its frame layout runs along the
        // vertical axis. The real, unswapped sizes are kept in the fields below.
        super.onSizeChanged(h, w, oldh, oldw);
        mWidth = w;
        mHeight = h;
        mOldWidth = oldw;
        mOldHeight = oldh;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec,widthMeasureSpec);
        // The superclass measured with swapped specs, so its result is swapped back to get real
        // width and height.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The number of frames that fit along the height. For example, height 500, FRAMES_OFFSET_X
        // 20 and FRAMES_DISTANCE 40 gives 460 / 40 = 11. It is clamped to at least 1 because
        // activePointPosition takes an index modulo this value.
        WINDOW_SIZE = (int) ( (float) (getHeight() - FRAMES_OFFSET_X*2) / FRAMES_DISTANCE );
        WINDOW_SIZE = WINDOW_SIZE == 0 ? 1 : WINDOW_SIZE;


        if (mScene != null && updateOnLayout && !isInEditMode()) {
            updateFrames();
            refresh();
        }
    }

     @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setTextSize(12 * ScrProps.sMetrics.scaledDensity);
        // The 1-based label is drawn before the rotation, so it stays upright at x=10, halfway
        // down the view.
        String label = "" + (mScene.getCurrentIndex() + 1);
        int height = getHeight()/2;
        mPaint.setFakeBoldText(true);
        mPaint.setColor(getContext().getResources().getColor(com.lansatro.newvp.R.color.medium_grey));
        canvas.drawText(label, 10, height, mPaint);
        mPaint.setFakeBoldText(false);
        // Rotating 90 degrees clockwise maps content to negative x, so translating by minus the
        // width brings it back inside the view.
        canvas.rotate(90);
        canvas.translate(0, - getWidth());

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // x and y are swapped to match the rotated drawing. The event is always reported as
        // consumed.
        MotionEvent event2 = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getY(), event.getX(), event.getMetaState());
        super.onTouchEvent(event2);
        return true;
    }

    @Override
    public int[] activePointPosition() {
        int[] xy = new int[2];
        getLocationOnScreen(xy);

        // The position along the strip (screen y) comes from the current index within the visible
        // window. Because the axes are swapped, the marker's width centres it vertically and its
        // height centres it horizontally.
        xy[1] += FRAMES_OFFSET_X + FRAMES_DISTANCE*(mScene.getCurrentIndex() % WINDOW_SIZE) + mFrameCurrent.getWidth() / 2;
        xy[0] += FRAMES_OFFSET_Y + mFrameCurrent.getHeight() / 2;
        return xy;
    }

}
