/*
 * Small helpers that wrap a possibly null value as a Maybe and log the name of the current thread.
 */
package com.lansatro.commons.utils;

import android.util.Log;

import io.reactivex.Maybe;

public class RxUtils {

    public static <T> Maybe<T> maybeOfNullable(T input) {
        return input == null ? Maybe.empty() : Maybe.just(input);
    }

    public static void printThread(String tag) {
        Log.d(tag, "Thread: " + Thread.currentThread().getName());
    }

}
