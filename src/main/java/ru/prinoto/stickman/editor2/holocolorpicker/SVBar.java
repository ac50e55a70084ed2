/*
 * Maps one bar position, 0 to 1, onto both saturation and value, so a colour is either whitened or
 * darkened, never both at once.
 */
package ru.prinoto.stickman.editor2.holocolorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Saturation and value in one bar: the left half goes from white to the full colour, the right
 * half from the full colour to black.
 */
public class SVBar extends ColorBar {

    public SVBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int[] gradient(float[] hsv) {
        return new int[] {Color.WHITE, Color.HSVToColor(new float[] {hsv[0], 1f, 1f}), Color.BLACK};
    }

    @Override
    float position(float[] hsv) {
        // Any value below 1 puts the knob on the dark half and ignores saturation. Example: value
        // 0.4 gives 0.5 + 0.6 / 2 = 0.8, and apply(0.8) gives back saturation 1, value 0.4.
        return hsv[2] < 1f ? 0.5f + (1f - hsv[2]) / 2f : hsv[1] / 2f;
    }

    @Override
    void apply(float[] hsv, float position) {
        // Position 0.5 is the full colour, saturation 1 and value 1, so the two halves meet
        // without a jump.
        if (position <= 0.5f) {
            hsv[1] = position * 2f;
            hsv[2] = 1f;
        } else {
            hsv[1] = 1f;
            hsv[2] = 1f - (position - 0.5f) * 2f;
        }
    }
}
