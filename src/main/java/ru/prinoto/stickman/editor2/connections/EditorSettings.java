/*
 * Holds the host app's options for the item editor and a link to its settings screen.
 */
package ru.prinoto.stickman.editor2.connections;

import android.content.Intent;

/**
 * Settings the host app hands to the item editor.
 */
public abstract class EditorSettings {

    /**
     * The defaults are a light drawing background and full-screen mode.
     */
    public boolean mDarkDrawBg = false;

    public boolean mFullScreen = true;

    /**
     * The host app's settings screen.
     */
    public abstract Intent getSettingsIntent();
}
