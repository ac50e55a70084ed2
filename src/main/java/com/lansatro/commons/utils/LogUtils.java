/*
 * Writes a debug log line that names the current thread, to check which thread a step runs on.
 */
package com.lansatro.commons.utils;

import android.util.Log;

/**
 * Debug logging helpers.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    /**
     * Logs which thread runs the named step.
     */
    public static void logThread(String step) {
        Log.d(TAG, step + " on thread " + Thread.currentThread().getName());
    }
}
