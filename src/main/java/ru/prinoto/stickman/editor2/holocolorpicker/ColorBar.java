/*
 * Base view for one HSV slider of the picker. Subclasses map a colour to a gradient and to a 0..1
 * position, and map a position back to a colour. onDraw lays the gradient between the knob radii
 * and places the knob at the colour's position. A touch turns x into a position and changes the
 * picker's hsv through apply; the picker is told afterwards.
 */
package ru.prinoto.stickman.editor2.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar that sets part of the {@link ColorPicker}'s colour: its gradient shows the
 * colours it can give, and a knob marks the current one. It does nothing until added to a
 * picker.
 */
abstract class ColorBar extends View {

    ColorPicker mPicker;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mKnobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mKnobRadius;

    ColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp converted to pixels: density 3 gives a 36 px radius.
        mKnobRadius = 12 * getResources().getDisplayMetrics().density;
        mKnobPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * @return the colours of the bar from left to right for the given colour
     */
    abstract int[] gradient(float[] hsv);

    /**
     * @return where on the bar, 0..1, the given colour lies
     */
    abstract float position(float[] hsv);

    /**
     * Changes the colour to the one at the bar position, 0..1.
     */
    abstract void apply(float[] hsv, float position);

    private float[] hsv() {
        // Without a picker the bar previews hue 0 at full saturation and value, which is pure red.
        return mPicker != null ? mPicker.hsv() : new float[] {0f, 1f, 1f};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track is inset by one knob radius on each side, so the knob stays inside the view at
        // both 0 and 1.
        float left = mKnobRadius;
        float right = getWidth() - mKnobRadius;
        float cy = getHeight() / 2f;
        // A view narrower than two knob radii draws nothing.
        if (right <= left) {
            return;
        }
        float[] hsv = hsv();
        mBarPaint.setShader(new LinearGradient(left, 0, right, 0, gradient(hsv), null,
                Shader.TileMode.CLAMP));
        // The bar is one knob radius tall and centred vertically.
        canvas.drawRect(left, cy - mKnobRadius / 2, right, cy + mKnobRadius / 2, mBarPaint);

        // With width 300 and radius 30 the track runs from 30 to 270, so position 0.5 puts the
        // knob at 150.
        float x = left + position(hsv) * (right - left);
        mKnobPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, cy, mKnobRadius, mKnobPaint);
        // A white disc under a smaller disc of the current colour, at 70% of the radius, forms a
        // white ring.
        mKnobPaint.setColor(Color.HSVToColor(hsv));
        canvas.drawCircle(x, cy, mKnobRadius * 0.7f, mKnobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPicker == null) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float span = getWidth() - 2 * mKnobRadius;
            // Reverses the draw mapping: on the same 30 to 270 track, a touch at x 90 gives 0.25;
            // a track with no width gives 0.
            float pos = span <= 0 ? 0 : (event.getX() - mKnobRadius) / span;
            // Clamped, so a touch past either end pins to 0 or 1.
            apply(mPicker.hsv(), Math.max(0f, Math.min(1f, pos)));
            mPicker.onColorUpdated();
        }
        // Every event is consumed once a picker is set, so the bar keeps the whole gesture from
        // down through move.
        return true;
    }
}
