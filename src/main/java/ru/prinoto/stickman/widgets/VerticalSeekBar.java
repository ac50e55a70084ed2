/*
 * Wraps a stock SeekBar so it stands upright. Sizes and measure specs are swapped before they
 * reach the superclass, drawing is rotated, and touches are handled here rather than by the
 * superclass. trackTouch turns a touch into progress and raises mFromUser around setProgress, so
 * the wrapped listener reports the change as the user's.
 */
package ru.prinoto.stickman.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Seek bar standing upright: the horizontal bar is measured with swapped sides and drawn rotated
 * by -90 degrees, so its start is at the bottom. Drags along the height set the progress and are
 * reported to the listener as coming from the user.
 */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener mListener;
    private boolean mFromUser;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mListener = l;
        // The superclass gets a wrapper rather than l, so progress set during touch tracking is
        // reported with fromUser true.
        super.setOnSeekBarChangeListener(l == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mListener.onProgressChanged(seekBar, progress, fromUser || mFromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mListener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mListener.onStopTrackingTouch(seekBar);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: a view 40 wide and 300 tall is laid out by the superclass as 300 wide and 40
        // tall, the horizontal bar it knows how to draw.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The superclass measured with swapped specs, so its result is swapped back to become this
        // view's size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        // After the -90 degree turn the bar would lie above the view; shifting by the height along
        // the rotated x axis brings it back, with progress 0 at the bottom.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    /**
     * The thumb position is recomputed with the swapped sides after each change.
     */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }
        // Returning true for every action while enabled keeps the move and up events coming to
        // this view.
        return true;
    }

    /**
     * The bottom end of the track is 0 and the top end is the maximum.
     */
    private void trackTouch(MotionEvent event) {
        // Left and right padding are used because in the rotated frame left padding sits at the
        // bottom and right padding at the top.
        int available = getHeight() - getPaddingLeft() - getPaddingRight();
        // Example: height 200, paddings 10, available 180; a touch at y 100 gives (200 - 10 - 100)
        // / 180 = 0.5, so with max 100 the progress is 50.
        float fraction = available <= 0 ? 0 : (getHeight() - getPaddingLeft() - event.getY()) / available;
        fraction = Math.max(0f, Math.min(1f, fraction));
        mFromUser = true;
        setProgress(Math.round(fraction * getMax()));
        mFromUser = false;
    }
}
