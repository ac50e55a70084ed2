/*
 * Stand-in for com.afollestad.materialdialogs.internal.MDButton (material-dialogs 0.9 needs the
 * pre-AndroidX support library): the button type of a MaterialDialog's actions.
 */
package com.afollestad.materialdialogs.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A dialog action button.
 */
public class MDButton extends Button {

    public MDButton(Context context) {
        super(context);
    }

    public MDButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
