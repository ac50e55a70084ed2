/*
 * Stand-in for com.afollestad.materialdialogs.internal.MDButton (material-dialogs 0.9 needs the
 * pre-AndroidX support library): the button type of a MaterialDialog's actions.
 */
package com.afollestad.materialdialogs.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A dialog action button: dark, so that the text colours the app gives its actions (green, blue,
 * red, light grey) stay readable; lighter while pressed, faded while disabled.
 */
public class MDButton extends Button {

    public MDButton(Context context) {
        this(context, null);
    }

    public MDButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int inset = (int) (4 * context.getResources().getDisplayMetrics().density);
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] {android.R.attr.state_pressed}, new InsetDrawable(new ColorDrawable(0xFF555555), inset));
        // Every button here gets these fixed dark backgrounds and white text whatever the theme,
        // while the library's buttons take theirs from the theme.
        bg.addState(new int[0], new InsetDrawable(new ColorDrawable(0xFF303030), inset));
        setBackground(bg);
        setPadding(inset * 4, inset * 3, inset * 4, inset * 3);
        setTextColor(Color.WHITE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }
}
