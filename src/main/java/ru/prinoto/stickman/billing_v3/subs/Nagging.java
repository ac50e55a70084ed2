/*
 * maybeNag always returns false, whatever activity it is given.
 */
package ru.prinoto.stickman.billing_v3.subs;

import android.app.Activity;

import javax.annotation.Nonnull;

public class Nagging {

    private static final String PREF_NAME = "nagging";
    private static final String COUNT = "count";

    public static boolean maybeNag(@Nonnull Activity ctx) {
        return false;
    }
}
