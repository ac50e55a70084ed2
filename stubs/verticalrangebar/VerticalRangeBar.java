/*
 * Stand-in for verticalrangebar.VerticalRangeBar (the vertical range bar library is not served): a
 * plain view that keeps two pins on a column of ticks, draws them, moves the nearest pin on a drag
 * and runs mOnDoubleTapRunnable on a double tap.
 */
package verticalrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical range picker: tick indices run from 0 at the bottom to the top; the left pin is the
 * lower one and the right pin the upper one.
 */
public class VerticalRangeBar extends View {

    /** Told of touches and of every change of the pins. */
    public interface OnRangeBarChangeListener {
        void onTouchStarted(VerticalRangeBar rangeBar);

        void onTouchEnded(VerticalRangeBar rangeBar);

        void onRangeChangeListener(VerticalRangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                String leftPinValue, String rightPinValue);
    }

    /** Turns a tick value into the text shown on a pin. */
    public interface Formatter {
        String format(String value);
    }

    /** Run on a double tap. */
    public Runnable mOnDoubleTapRunnable;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestures;
    private OnRangeBarChangeListener mListener;
    private Formatter mFormatter;
    private Bar.IBgStyle mBgStyle;
    private int mTickStart = 0;
    private int mTickEnd = 10;
    private int mLeftIndex = 0;
    private int mRightIndex = 10;
    private boolean mRangeBarEnabled = true;
    /** The pin being dragged: 0 none, 1 left, 2 right. */
    private int mDragged;

    public VerticalRangeBar(Context context) {
        this(context, null);
    }

    public VerticalRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mOnDoubleTapRunnable != null) {
                    mOnDoubleTapRunnable.run();
                }
                return true;
            }
        });
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    public void setFormatter(Formatter formatter) {
        mFormatter = formatter;
        invalidate();
    }

    public void setBgStyle(Bar.IBgStyle bgStyle) {
        mBgStyle = bgStyle;
        invalidate();
    }

    public Bar.IBgStyle getBgStyle() {
        return mBgStyle;
    }

    public int getLeftIndex() {
        return mLeftIndex;
    }

    public int getRightIndex() {
        return mRightIndex;
    }

    /** Sets the first tick value; the pins are kept within the ticks without telling the listener. */
    public void setTickStart(int tickStart) {
        // A start that leaves fewer than two ticks, or lies above the end, still gives at least
        // one tick in this stub, unlike the library's range bar, which rejects a tick count under
        // two with an IllegalArgumentException.
        mTickStart = tickStart;
        clampPins();
    }

    /** Sets the last tick value; the pins are kept within the ticks without telling the listener. */
    public void setTickEnd(int tickEnd) {
        mTickEnd = tickEnd;
        clampPins();
    }

    /** Enables or disables the range picking; a disabled bar ignores touches and is drawn faded. */
    public void setRangeBarEnabled(boolean enabled) {
        mRangeBarEnabled = enabled;
        invalidate();
    }

    /** Moves both pins (kept within the ticks and in order) and tells the listener. */
    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        // Indices that are out of range or crossed are clamped into the ticks in this stub, unlike
        // the library's range bar, which throws an IllegalArgumentException for a pin index out of
        // bounds.
        setPins(leftPinIndex, rightPinIndex, true);
    }

    /** Moves the pins; the listener hears of it if they moved or if always is set. */
    private void setPins(int leftPinIndex, int rightPinIndex, boolean always) {
        int last = tickCount() - 1;
        int left = Math.max(0, Math.min(leftPinIndex, last));
        int right = Math.max(left, Math.min(rightPinIndex, last));
        if (!always && left == mLeftIndex && right == mRightIndex) {
            return;
        }
        mLeftIndex = left;
        mRightIndex = right;
        invalidate();
        if (mListener != null) {
            mListener.onRangeChangeListener(this, left, right, String.valueOf(mTickStart + left),
                    String.valueOf(mTickStart + right));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = pinRadius();
        float cx = getWidth() / 2f;
        Bar.draw(canvas, mPaint, mBgStyle, tickCount(), mLeftIndex, mRightIndex, cx - r / 2, cx + r / 2,
                r, getHeight() - r);
        mPaint.setTextSize(r);
        drawPin(canvas, mLeftIndex, cx, r);
        drawPin(canvas, mRightIndex, cx, r);
        if (!mRangeBarEnabled) {
            canvas.drawColor(0x80FFFFFF);
        }
    }

    private void drawPin(Canvas canvas, int index, float cx, float r) {
        float y = pinY(index);
        mPaint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, y, r, mPaint);
        String value = String.valueOf(mTickStart + index);
        mPaint.setColor(Color.WHITE);
        canvas.drawText(mFormatter != null ? mFormatter.format(value) : value, cx, y + r / 3, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mRangeBarEnabled || !isEnabled()) {
            return false;
        }
        mGestures.onTouchEvent(event);
        int index = indexAt(event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the nearer pin; when the pins meet, the left one below them and the right one above
                int toLeft = Math.abs(index - mLeftIndex);
                int toRight = Math.abs(index - mRightIndex);
                mDragged = toLeft < toRight || (toLeft == toRight && index < mLeftIndex) ? 1 : 2;
                if (mListener != null) {
                    mListener.onTouchStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragged == 1) {
                    setPins(Math.min(index, mRightIndex), mRightIndex, false);
                } else if (mDragged == 2) {
                    setPins(mLeftIndex, Math.max(index, mLeftIndex), false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragged = 0;
                if (mListener != null) {
                    mListener.onTouchEnded(this);
                }
                return true;
            default:
                return true;
        }
    }

    private void clampPins() {
        int last = tickCount() - 1;
        mLeftIndex = Math.max(0, Math.min(mLeftIndex, last));
        mRightIndex = Math.max(mLeftIndex, Math.min(mRightIndex, last));
        invalidate();
    }

    private int tickCount() {
        return Math.max(1, mTickEnd - mTickStart + 1);
    }

    private float pinRadius() {
        return getResources().getDisplayMetrics().density * 12;
    }

    private float sliceHeight() {
        return Math.max(1f, getHeight() - 2 * pinRadius()) / tickCount();
    }

    private float pinY(int index) {
        return getHeight() - pinRadius() - (index + 0.5f) * sliceHeight();
    }

    private int indexAt(float y) {
        int index = (int) ((getHeight() - pinRadius() - y) / sliceHeight());
        return Math.max(0, Math.min(index, tickCount() - 1));
    }
}
