/*
 * Builds one shared colour filter that turns colours pale grey. Each pixel is desaturated, then
 * its grey level g becomes 0.4·g + 153, so black maps to 153 and white stays 255; alpha is left
 * untouched.
 */
package ru.prinoto.stickman.utils;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class GraphicUtils {
    public static ColorMatrixColorFilter sPaleFilter;

    static {
        float kk = 0.4f;
        float k = 255 * (1 - kk);
        float[] sharp = new float[] { kk, 0f, 0f, 0f, 0f, 0f, kk, 0f, 0f, 0f, 0f, 0f, kk, 0f, 0f, 0f, 0f, 0f, 1f, 0f };
        float[] lighter = new float[] { 1f, 0f, 0f, 0f, k, 0f, 1f, 0f, 0f, k, 0f, 0f, 1f, 0f, k, 0f, 0f, 0f, 1f, 0f };

        ColorMatrix lightenMatr = new ColorMatrix();

        lightenMatr.setSaturation(0f);
        lightenMatr.postConcat(new ColorMatrix(sharp));
        lightenMatr.postConcat(new ColorMatrix(lighter));

        sPaleFilter = new ColorMatrixColorFilter(lightenMatr);
    }
}
