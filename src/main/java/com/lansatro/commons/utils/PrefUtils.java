/*
 * Wraps the default SharedPreferences of the context held in StaticContextHolder, so that holder
 * must be set before any call. Reads come straight from the preferences. Writes use apply, which
 * updates the in-memory values at once and saves to disk in the background. A counter is an int
 * under the caller's key, and a cancel flag is a separate boolean under that key plus
 * ".cancelled", so the two never collide.
 */
package com.lansatro.commons.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Short-hands for the app's default shared preferences, plus counters ("show this tip the first
 * n times") and the first-install record.
 */
public class PrefUtils {

    private static final String FIRST_INSTALLED_VERSION = "first_installed_version";
    private static final String FIRST_INSTALLED_TIMESTAMP = "first_installed_timestamp";
    private static final String CANCELLED_SUFFIX = ".cancelled";

    public static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(StaticContextHolder.mCtx);
    }

    public static boolean getBoolean(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return getPrefs().getInt(key, def);
    }

    /**
     * @return the stored text, or null
     */
    public static String getString(String key) {
        return getPrefs().getString(key, null);
    }

    /**
     * @return a copy that the caller may change, empty if nothing is stored
     */
    public static Set<String> getStringSet(String key) {
        // The stored set is copied because Android does not allow callers to change the set it
        // returns; the empty default is copied the same way.
        return new HashSet<>(getPrefs().getStringSet(key, new HashSet<>()));
    }

    public static void writeBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static void writeInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static void writeLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public static void writeString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static void writeStringSet(String key, Set<String> value) {
        // Copying keeps the stored value from following later changes the caller makes to its own
        // set.
        getPrefs().edit().putStringSet(key, new HashSet<>(value)).apply();
    }

    public static int getCount(String key) {
        return getPrefs().getInt(key, 0);
    }

    public static void increment(String key) {
        // Reads then writes; a missing key counts as 0, so the first increment stores 1.
        writeInt(key, getCount(key) + 1);
    }

    /**
     * Counts a call under key; true for the first n calls, false after.
     */
    public static boolean times(String key, int n) {
        // Example with n = 3: the first three calls see 0, 1 and 2, store 1, 2 and 3, and return
        // true; the fourth sees 3 and returns false, and the count stays at 3 from then on.
        if (getCount(key) < n) {
            increment(key);
            return true;
        }
        return false;
    }

    public static void cancel(String key) {
        // For key "tip" the flag is stored as "tip.cancelled", and the counter under "tip" is left
        // as it is.
        writeBoolean(key + CANCELLED_SUFFIX, true);
    }

    public static boolean isCancelled(String key) {
        return getBoolean(key + CANCELLED_SUFFIX, false);
    }

    /**
     * Stores the current version code the first time it runs; later calls keep it.
     */
    public static void recordFirstInstalledVersion() {
        // A contains test rather than a value test, so whatever was stored first, even 0, is kept.
        if (!getPrefs().contains(FIRST_INSTALLED_VERSION)) {
            writeInt(FIRST_INSTALLED_VERSION, EnvUtils.getVersionCode());
        }
    }

    public static int getFirstInstalledVersion() {
        // 0 means nothing has been recorded yet.
        return getInt(FIRST_INSTALLED_VERSION, 0);
    }

    /**
     * Stores the current time the first time it runs; later calls keep it.
     */
    public static void recordFirstInstalledTimestamp() {
        if (!getPrefs().contains(FIRST_INSTALLED_TIMESTAMP)) {
            writeLong(FIRST_INSTALLED_TIMESTAMP, System.currentTimeMillis());
        }
    }

    public static long getFirstInstalledTimestamp() {
        return getPrefs().getLong(FIRST_INSTALLED_TIMESTAMP, 0);
    }
}
