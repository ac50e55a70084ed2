/*
 * Every call only writes to the Android log: reports at error level with the stack trace,
 * breadcrumbs and the init note at debug level; the context passed to init is unused.
 */
package ru.prinoto.stickman.utils;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash reporting service, which is not here: errors and breadcrumbs go to the
 * log only, and nothing is sent anywhere.
 */
public class Crash {

    private static final String TAG = "Crash";

    public static void initCrashReporting(Context context) {
        Log.d(TAG, "crash reporting: log only");
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }

    public static void breadcrumb(String message) {
        Log.d(TAG, message);
    }
}
