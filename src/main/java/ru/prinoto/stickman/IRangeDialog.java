/*
 * A screen able to open the frame range dialog for a scene.
 */
package ru.prinoto.stickman;

import android.os.Bundle;

import ru.prinoto.stickman.units.Scene;

/**
 * A screen that can show the frame range dialog for its scene; the bundle carries the dialog's
 * saved or initial state.
 */
public interface IRangeDialog {

    void showRangeDialog(Scene scene, Bundle state);

}
