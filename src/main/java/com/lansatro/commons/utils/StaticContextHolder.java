/*
 * Shares one Context through a static field; it stays null until something assigns it.
 */
package com.lansatro.commons.utils;

import android.content.Context;

/**
 * Holds the application context for library code that has no context of its own. The application
 * sets it first thing in onCreate.
 */
public class StaticContextHolder {

    public static Context mCtx;
}
