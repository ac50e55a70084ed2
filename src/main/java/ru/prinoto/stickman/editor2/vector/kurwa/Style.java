/*
 * Builds a set of editor colors for a theme: get returns a new Style whose pane and grid colors
 * are parsed from fixed hex strings. DARK uses three distinct values, while every other theme
 * gives both panes the same light color and shares the dark theme's grid color.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

import android.content.res.Resources;
import android.graphics.Color;

import com.lansatro.commons.utils.StaticContextHolder;

public class Style {
    public int PANE_COLOR_OUT;
    public int PANE_COLOR_IN;
    public int GRID;

    private Style() {}

    /**
     * A null theme falls into the else branch and gets the light colors.
     */
    public static Style get(THEME theme) {
        Style style = new Style();
        if (theme == THEME.DARK) {
            style.PANE_COLOR_OUT = Color.parseColor("#242424");
            style.PANE_COLOR_IN = Color.parseColor("#434343");
            style.GRID = Color.parseColor("#656565");
        } else {
            style.PANE_COLOR_OUT = Color.parseColor("#eeeeee");
            style.PANE_COLOR_IN = Color.parseColor("#eeeeee");
            style.GRID = Color.parseColor("#656565");
        }

        return style;
    }

    private Resources res() {
        return StaticContextHolder.mCtx.getResources();
    }

    public enum THEME {
        DARK,
        LIGHT
    }
}
