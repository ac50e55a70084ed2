/*
 * Stand-in for com.afollestad.materialdialogs.DialogAction (material-dialogs 0.9 needs the
 * pre-AndroidX support library): the three buttons of a MaterialDialog.
 */
package com.afollestad.materialdialogs;

/**
 * A button of a {@link MaterialDialog}.
 */
public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
