/*
 * Shows a hue ring with a knob at the current hue around a disc filled with the current colour,
 * and turns touches into hue changes and a selection. The colour is one HSV array, mHsv, which
 * hsv() hands to the rest of the package as the array itself. Every change made here, through
 * setColor or a drag on the ring, ends in onColorUpdated, which redraws this view and every bar
 * passed to an add...Bar method and then tells the change listener. Ring size and hit areas are
 * worked out from the current view size on each draw and touch, so they follow layout changes.
 */
package ru.prinoto.stickman.editor2.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Colour picker: a hue ring around a circle that shows the current colour. Dragging on the ring
 * picks the hue, the attached bars pick saturation and value, and tapping the centre selects the
 * colour.
 */
public class ColorPicker extends View {

    /** Told about every change of the colour. */
    public interface OnColorChangedListener {
        void onColorChanged(int color, Paint.Style style);
    }

    /** Told when the user taps the centre to choose the colour. */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Red at both ends closes the sweep without a seam; SweepGradient spreads these colours evenly
     * clockwise from the positive x axis, 60 degrees apart, so hue h sits h degrees clockwise from
     * the right, the same angle setHue reads from a touch.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};

    /**
     * Hue in degrees 0 to 360, saturation and value 0 to 1; starts as full red. hsv() returns this
     * very array, so writes through it change the colour, but nothing redraws or notifies until
     * onColorUpdated runs.
     */
    private final float[] mHsv = {0f, 1f, 1f};
    private final List<ColorBar> mBars = new ArrayList<>();
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRingWidth;

    private OnColorChangedListener mChangedListener;
    private OnColorSelectedListener mSelectedListener;
    private boolean mDraggingHue;
    private boolean mCentrePressed;

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16 dp in pixels; it is the ring's stroke width and also sets the ring's inset, the knob
        // radius and the width of the touch band.
        mRingWidth = 16 * getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mRingWidth);
    }

    public void addSVBar(SVBar bar) {
        attach(bar);
    }

    public void addSaturationBar(SaturationBar bar) {
        attach(bar);
    }

    public void addValueBar(ValueBar bar) {
        attach(bar);
    }

    /**
     * Links the bar back to this picker and asks it to redraw at once.
     */
    private void attach(ColorBar bar) {
        bar.mPicker = this;
        mBars.add(bar);
        bar.invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mChangedListener = listener;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        mSelectedListener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(mHsv);
    }

    public void setColor(int color) {
        Color.colorToHSV(color, mHsv);
        onColorUpdated();
    }

    float[] hsv() {
        return mHsv;
    }

    /**
     * Redraws the picker and its bars and tells the listener.
     */
    void onColorUpdated() {
        invalidate();
        for (ColorBar bar : mBars) {
            bar.invalidate();
        }
        if (mChangedListener != null) {
            // The style argument is always FILL; nothing in this class passes another.
            mChangedListener.onColorChanged(getColor(), Paint.Style.FILL);
        }
    }

    private float ringRadius() {
        // Radius of the ring's centre line: half the shorter side less a full ring width, which
        // keeps the half-width stroke and the larger knob inside the view. Example: 200 x 300 px
        // at density 2 gives width 32 and radius 100 - 32 = 68.
        return Math.min(getWidth(), getHeight()) / 2f - mRingWidth;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is centred on the middle of the view, which depends on the size, so it is
        // rebuilt here on every size change.
        mRingPaint.setShader(new SweepGradient(w / 2f, h / 2f, HUES, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = ringRadius();
        // A view no bigger than two ring widths has no room for the ring and draws nothing; this
        // also covers the zero size before layout, when no shader exists yet.
        if (r <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, r, mRingPaint);

        // The knob sits on the ring at the hue angle; because y grows downwards, hue 90 puts it
        // straight below the centre.
        double angle = Math.toRadians(mHsv[0]);
        mPaint.setStyle(Paint.Style.FILL);
        // The knob shows the pure hue at full saturation and value, whatever saturation and value
        // are now.
        mPaint.setColor(Color.HSVToColor(new float[] {mHsv[0], 1f, 1f}));
        canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)),
                mRingWidth * 0.8f, mPaint);

        mPaint.setColor(getColor());
        // The disc has 0.6 of the ring radius; the same 0.6 bounds the tap area in onTouchEvent.
        canvas.drawCircle(cx, cy, r * 0.6f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        float dist = (float) Math.hypot(dx, dy);
        float r = ringRadius();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The disc is tested first, so the ring band never claims a touch on the disc.
                // Example with r 68 and ring width 32: up to 40.8 px from the centre is the disc,
                // 40.8 to 116 px is the ring band (68 plus or minus 48), anything farther is
                // ignored.
                mCentrePressed = dist <= r * 0.6f;
                mDraggingHue = !mCentrePressed && Math.abs(dist - r) <= mRingWidth * 1.5f;
                if (mDraggingHue) {
                    setHue(dx, dy);
                }
                // Returning false for a touch outside both areas means the view gets no more
                // events of that gesture, which is why MOVE and UP can return true without
                // checking.
                return mDraggingHue || mCentrePressed;
            case MotionEvent.ACTION_MOVE:
                if (mDraggingHue) {
                    setHue(dx, dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The colour is selected only if the press both starts and ends on the disc;
                // lifting the finger elsewhere cancels it.
                if (mCentrePressed && dist <= r * 0.6f && mSelectedListener != null) {
                    mSelectedListener.onColorSelected(getColor());
                }
                mDraggingHue = false;
                mCentrePressed = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The hue is the angle of the touch around the centre, clockwise from the right.
     */
    private void setHue(float dx, float dy) {
        // Screen y grows downwards, so atan2 gives clockwise angles from -180 to 180, and the
        // negative ones are shifted into 0 to 360. Example: a touch straight above the centre (dx
        // 0, dy -10) gives -90, so hue 270.
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        mHsv[0] = hue < 0 ? hue + 360 : hue;
        onColorUpdated();
    }
}
