/*
 * Holds editor-wide settings: the stroke width range, mutable feature flags, and three colours.
 * The colours are read once, when the class loads, from the resources of StaticContextHolder.mCtx,
 * so that context must be set before Constants is first touched.
 */
package ru.prinoto.stickman.editor2.utils;

import android.content.res.Resources;

import com.lansatro.commons.R;
import com.lansatro.commons.utils.StaticContextHolder;

public class Constants {

    public static final float MAX_STROKE_WIDTH = 30;

    public static final float MIN_STROKE_WIDTH = 5;

    public static boolean NO_SMOOTHING = false;

    public static boolean NO_CONTROL_POINTS = false;

    public static boolean SCALE_BORDER = true;

    public static boolean KEEP_RATIO = true;

    private static Resources sRes = StaticContextHolder.mCtx.getResources();

    public static int CROP_BEZIER_COLOR = sRes.getColor(R.color.bright_orange);

    public static int VAR_SPEED_BEZIER_COLOR = sRes.getColor(R.color.bright_blue);

    public static int VIRT_INVISIBLE = sRes.getColor(R.color.virt_invisible);

}
