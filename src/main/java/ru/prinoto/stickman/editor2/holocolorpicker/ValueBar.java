/*
 * Maps the bar position onto value in reverse, so the left end is brightest; hue and saturation
 * are left as they are.
 */
package ru.prinoto.stickman.editor2.holocolorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Value bar: from the colour at full brightness on the left to black on the right.
 */
public class ValueBar extends ColorBar {

    public ValueBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int[] gradient(float[] hsv) {
        // Neither end depends on the current value, so the gradient stays the same while this bar
        // moves.
        return new int[] {Color.HSVToColor(new float[] {hsv[0], hsv[1], 1f}), Color.BLACK};
    }

    @Override
    float position(float[] hsv) {
        // Example: value 0.25 puts the knob at 0.75, and apply(0.75) gives value 0.25 back.
        return 1f - hsv[2];
    }

    @Override
    void apply(float[] hsv, float position) {
        hsv[2] = 1f - position;
    }
}
