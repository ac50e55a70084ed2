/*
 * Maps the bar position straight onto saturation, 0 at the grey left end and 1 at the right; hue
 * and value are left as they are.
 */
package ru.prinoto.stickman.editor2.holocolorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Saturation bar: from grey on the left to the full colour on the right.
 */
public class SaturationBar extends ColorBar {

    public SaturationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int[] gradient(float[] hsv) {
        // Both ends keep the current hue and value, so moving this bar only changes how grey the
        // colour is.
        return new int[] {Color.HSVToColor(new float[] {hsv[0], 0f, hsv[2]}),
                Color.HSVToColor(new float[] {hsv[0], 1f, hsv[2]})};
    }

    @Override
    float position(float[] hsv) {
        return hsv[1];
    }

    @Override
    void apply(float[] hsv, float position) {
        hsv[1] = position;
    }
}
