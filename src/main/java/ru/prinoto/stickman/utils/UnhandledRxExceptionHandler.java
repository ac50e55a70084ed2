/*
 * Unwraps one level of UndeliverableException, then logs the cause and passes it to Crash.report,
 * which logs it again; other throwables pass through unchanged.
 */
package ru.prinoto.stickman.utils;

import android.util.Log;

import io.reactivex.exceptions.UndeliverableException;

/**
 * RxJava's global error handler: errors that no subscriber could take are logged and reported
 * instead of ending the process.
 */
public class UnhandledRxExceptionHandler {

    private static final String TAG = "RxUnhandled";

    public static void accept(Throwable throwable) {
        Throwable e = throwable instanceof UndeliverableException ? throwable.getCause() : throwable;
        Log.e(TAG, "Unhandled Rx error", e);
        Crash.report(e);
    }
}
