/*
 * Lets the editor open the host app's tutorial dialog.
 */
package ru.prinoto.stickman.editor2.connections;

import android.app.Activity;

/**
 * Dialogs that the host app shows for the item editor.
 */
public interface IDialogs {

    void showTutorialDialog(Activity activity);
}
