/*
 * Builds its colour filters once at class load, all from one desaturate-then-lighten matrix made
 * by paleMatrix. makePale wraps that matrix as it is, while makeTint puts a per-channel scale
 * after it to colour and fade onion-skin frames. The results are public statics that drawing code
 * reads directly.
 */
package com.lansatro.commons.utils;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Shared colour filters: a pale grey one for locked or unselected things, and the onion-skin
 * filters that fade neighbouring frames.
 */
public class GraphicUtils {

    public static ColorMatrixColorFilter sPaleFilter;

    /**
     * Onion-skin filters by position: [0] two frames back, [1] the previous frame, [2] the next
     * frame, [3] two frames ahead. Earlier frames are tinted red and later ones green; the frames
     * two steps away are fainter.
     */
    public static ColorMatrixColorFilter[] sOnionFilters;

    /**
     * Grey onion-skin filter.
     */
    public static ColorMatrixColorFilter sGrayOnionFilter;

    static {
        sPaleFilter = makePale(0.4f);
        sGrayOnionFilter = makePale(0.5f);

        sOnionFilters = new ColorMatrixColorFilter[] {
                makeTint(1f, 0.3f, 0.3f, 0.25f),
                makeTint(1f, 0.3f, 0.3f, 0.5f),
                makeTint(0.3f, 0.8f, 0.3f, 0.5f),
                makeTint(0.3f, 0.8f, 0.3f, 0.25f)
        };
    }

    /**
     * The pale grey of makePale(0.4f), then each channel scaled by the tint and alpha scaled:
     * black strokes come out in the tint's colour.
     */
    private static ColorMatrixColorFilter makeTint(float r, float g, float b, float alpha) {
        // With kk 0.4 the lift is 153, so black maps to grey 153. The red tint then gives about
        // (153, 46, 46) and the green one (46, 122, 46), with alpha cut to a half or a quarter.
        ColorMatrix tint = paleMatrix(0.4f);
        ColorMatrix scale = new ColorMatrix();
        scale.setScale(r, g, b, alpha);
        // postConcat applies the scale after the pale matrix, so the tint acts on the already
        // lightened grey.
        tint.postConcat(scale);
        return new ColorMatrixColorFilter(tint);
    }

    /**
     * Desaturates, scales the grey by kk and lifts it by 255 * (1 - kk): a pale, washed-out grey.
     * Alpha is left unchanged.
     */
    private static ColorMatrixColorFilter makePale(float kk) {
        return new ColorMatrixColorFilter(paleMatrix(kk));
    }

    private static ColorMatrix paleMatrix(float kk) {
        // For kk 0.5, k is 127.5: black comes out at 127.5 and white at 0.5 * 255 + 127.5 = 255,
        // so every result lies in the upper half of the range.
        float k = 255 * (1 - kk);
        float[] sharp = new float[] { kk, 0f, 0f, 0f, 0f, 0f, kk, 0f, 0f, 0f, 0f, 0f, kk, 0f, 0f, 0f, 0f, 0f, 1f, 0f };
        float[] lighter = new float[] { 1f, 0f, 0f, 0f, k, 0f, 1f, 0f, 0f, k, 0f, 0f, 1f, 0f, k, 0f, 0f, 0f, 1f, 0f };

        ColorMatrix lightenMatr = new ColorMatrix();
        // Saturation 0 turns each pixel into its grey value first; the two postConcat calls then
        // scale by kk before adding the lift, and swapping them would scale the lift too.
        lightenMatr.setSaturation(0f);
        lightenMatr.postConcat(new ColorMatrix(sharp));
        lightenMatr.postConcat(new ColorMatrix(lighter));
        return lightenMatr;
    }
}
