/*
 * Sets up the folder for custom fonts before the app's own start-up code runs.
 */
package ru.prinoto.stickman;

import android.app.Application;

/**
 * Base of the app's Application class: sets up what exists before the app's own start-up runs,
 * the folder of the custom fonts that scenes bring along.
 */
public abstract class BaseApplication extends Application {

    /**
     * Fonts unpacked from scenes and loaded by name.
     */
    public static String CUSTOM_FONTS_DIR;

    @Override
    public void onCreate() {
        super.onCreate();
        // Mode 0 keeps the folder private to the app. A subclass must call super.onCreate() before
        // it reads CUSTOM_FONTS_DIR.
        CUSTOM_FONTS_DIR = getDir("fonts", 0).getAbsolutePath();
    }
}
