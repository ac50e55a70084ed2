/*
 * Copies the display metrics into one shared DisplayMetrics and derives the screen and thumbnail
 * sizes from it. Every update goes through read(), so all the fields stay in step. Callers see
 * whatever the last initialize gave, or the system display from class load.
 */
package com.lansatro.commons.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and density, read from the display by initialize() and kept in statics for drawing
 * code that has no context at hand.
 */
public class ScrProps {

    public static DisplayMetrics sMetrics = new DisplayMetrics();

    public static int screenWidth;
    public static int screenHeight;

    /**
     * Side of a square thumbnail in pixels (90 dp).
     */
    public static int THUMB_SIZE;

    static {
        // The system display until initialize() runs, so early static sizes are not zero.
        read(Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Reads the current display metrics; called again by screens that may run after a rotation.
     */
    public static void initialize(Context context) {
        read(context.getResources().getDisplayMetrics());
    }

    private static void read(DisplayMetrics metrics) {
        // setTo copies the fields, so later changes to the source metrics object do not reach
        // sMetrics until the next read.
        sMetrics.setTo(metrics);
        screenWidth = sMetrics.widthPixels;
        screenHeight = sMetrics.heightPixels;
        // THUMB_SIZE depends on density, so it is recomputed on each read: density 2.625 gives
        // round(236.25) = 236.
        THUMB_SIZE = scale(90);
    }

    /**
     * Logical density: pixels per dp.
     */
    public static float getDensity() {
        return sMetrics.density;
    }

    /**
     * Scene units to screen pixels: a full-screen scene is the screen size divided by this.
     */
    public static float getMultiplier() {
        return sMetrics.density;
    }

    /**
     * dp to pixels, rounded.
     */
    public static int scale(int dp) {
        // Math.round rounds halves up: 12 dp at density 2.625 is 31.5, which gives 32.
        return Math.round(dp * sMetrics.density);
    }

    /**
     * dp to pixels.
     */
    public static float scale(float dp) {
        return dp * sMetrics.density;
    }

    public static boolean isLandscape() {
        // A square screen counts as portrait.
        return screenWidth > screenHeight;
    }

    public static int minDim() {
        return Math.min(screenWidth, screenHeight);
    }

    public static int maxDim() {
        return Math.max(screenWidth, screenHeight);
    }
}
