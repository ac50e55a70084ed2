/*
 * Stand-in for com.appyvet.materialrangebar.RangeBar (the library is not served): a plain
 * horizontal view that keeps two pins on a row of ticks, draws them and moves the nearest pin on
 * a drag.
 */
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal range picker over the ticks tickStart, tickStart + tickInterval, ... tickEnd; pin
 * indices count ticks from 0 at the left.
 */
public class RangeBar extends View {

    /** Told of every change of the pins. */
    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                String leftPinValue, String rightPinValue);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeBarChangeListener mListener;
    private float mTickStart = 0;
    private float mTickEnd = 5;
    private float mTickInterval = 1;
    private int mLeftIndex = 0;
    private int mRightIndex = 5;
    /** The pin being dragged: 0 none, 1 left, 2 right. */
    private int mDragged;

    public RangeBar(Context context) {
        this(context, null);
    }

    /**
     * The attributes go to View, but none of the bar's own (ticks, pins, colours) are read, as the
     * library reads them from the layout; the ticks start at 0 to 5.
     */
    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    public int getLeftIndex() {
        return mLeftIndex;
    }

    public int getRightIndex() {
        return mRightIndex;
    }

    /** Sets the step between ticks; the pins are kept within the ticks. */
    public void setTickInterval(float tickInterval) {
        mTickInterval = tickInterval;
        // With fewer than two ticks, one tick is left here and both pins sit on it, where the
        // library throws when the tick count falls below two; clamping the pins never tells the
        // listener.
        clampPins();
    }

    /** Sets the first tick value; the pins are kept within the ticks. */
    public void setTickStart(float tickStart) {
        mTickStart = tickStart;
        clampPins();
    }

    /** Sets the last tick value; the pins are kept within the ticks. */
    public void setTickEnd(float tickEnd) {
        mTickEnd = tickEnd;
        clampPins();
    }

    /** Puts the pins on the ticks nearest to these values (kept in order) and tells the listener. */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        // Values outside the ticks are rounded and clamped here, where the library throws on
        // out-of-range pins; with ticks 0 to 5 by 1, the values -2 and 9 put the pins on indices 0
        // and 5.
        setPins(Math.round((leftPinValue - mTickStart) / mTickInterval),
                Math.round((rightPinValue - mTickStart) / mTickInterval), true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = pinRadius();
        float cy = getHeight() / 2f;
        mPaint.setStrokeWidth(r / 3);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(pinX(0), cy, pinX(tickCount() - 1), cy, mPaint);
        mPaint.setColor(Color.BLUE);
        canvas.drawLine(pinX(mLeftIndex), cy, pinX(mRightIndex), cy, mPaint);
        mPaint.setTextSize(r);
        drawPin(canvas, mLeftIndex, cy, r);
        drawPin(canvas, mRightIndex, cy, r);
    }

    private void drawPin(Canvas canvas, int index, float cy, float r) {
        float x = pinX(index);
        mPaint.setColor(Color.BLUE);
        canvas.drawCircle(x, cy, r, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawText(value(index), x, cy + r / 3, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int index = indexAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the nearer pin; when the pins meet, the left one left of them and the right one
                // right of them
                int toLeft = Math.abs(index - mLeftIndex);
                int toRight = Math.abs(index - mRightIndex);
                mDragged = toLeft < toRight || (toLeft == toRight && index < mLeftIndex) ? 1 : 2;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragged == 1) {
                    setPins(Math.min(index, mRightIndex), mRightIndex, false);
                } else if (mDragged == 2) {
                    setPins(mLeftIndex, Math.max(index, mLeftIndex), false);
                }
                return true;
            default:
                mDragged = 0;
                return true;
        }
    }

    /** Moves the pins; the listener hears of it if they moved or if always is set. */
    private void setPins(int leftIndex, int rightIndex, boolean always) {
        int last = tickCount() - 1;
        int left = Math.max(0, Math.min(leftIndex, last));
        int right = Math.max(left, Math.min(rightIndex, last));
        if (!always && left == mLeftIndex && right == mRightIndex) {
            return;
        }
        mLeftIndex = left;
        mRightIndex = right;
        invalidate();
        if (mListener != null) {
            mListener.onRangeChangeListener(this, left, right, value(left), value(right));
        }
    }

    private void clampPins() {
        int last = tickCount() - 1;
        mLeftIndex = Math.max(0, Math.min(mLeftIndex, last));
        mRightIndex = Math.max(mLeftIndex, Math.min(mRightIndex, last));
        invalidate();
    }

    /** @return the tick value at an index, without a fraction when it is whole */
    private String value(int index) {
        float v = mTickStart + index * mTickInterval;
        return v == (long) v ? String.valueOf((long) v) : String.valueOf(v);
    }

    private int tickCount() {
        return mTickInterval > 0 ? Math.max(1, (int) ((mTickEnd - mTickStart) / mTickInterval) + 1) : 1;
    }

    private float pinRadius() {
        return getResources().getDisplayMetrics().density * 12;
    }

    private float pinX(int index) {
        float span = getWidth() - 2 * pinRadius();
        return pinRadius() + (tickCount() > 1 ? index * span / (tickCount() - 1) : span / 2);
    }

    private int indexAt(float x) {
        float span = Math.max(1f, getWidth() - 2 * pinRadius());
        int index = Math.round((x - pinRadius()) * (tickCount() - 1) / span);
        return Math.max(0, Math.min(index, tickCount() - 1));
    }
}
