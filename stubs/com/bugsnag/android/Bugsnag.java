/*
 * Stand-in for com.bugsnag.android.Bugsnag (crash reporting): here crash reporting records
 * nothing and sends nothing, so a reported error is only logged.
 */
package com.bugsnag.android;

import android.util.Log;

/**
 * Error reports of the app.
 */
public final class Bugsnag {

    private Bugsnag() {
    }

    /** Logs the error; nothing is recorded or sent. */
    public static void notify(Throwable exception) {
        // Only logged; Bugsnag itself sends a report.
        Log.w("Bugsnag", "not reported", exception);
    }
}
