/*
 * Compares the stored version code with the running one, writes the update details only when they
 * differ, then stores the running code.
 */
package ru.prinoto.stickman.utils;

import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.PrefUtils;

/**
 * Records app updates: the version code last run, and the version and time of the last update.
 */
public class UpdatesData {

    public static final String PREF_LAST_VERSION = "updates.last_version";
    public static final String PREF_UPDATED_FROM = "updates.updated_from";
    public static final String PREF_UPDATED_AT = "updates.updated_at";

    public static void recordUpdate() {
        int current = EnvUtils.getVersionCode();
        // Defaulting to the current code makes a first run look like no change, so a fresh install
        // is not recorded as an update; example: stored 41, running 42 records 41 and the time.
        int last = PrefUtils.getPrefs().getInt(PREF_LAST_VERSION, current);
        if (last != current) {
            PrefUtils.getPrefs().edit()
                    .putInt(PREF_UPDATED_FROM, last)
                    .putLong(PREF_UPDATED_AT, System.currentTimeMillis())
                    .apply();
        }
        PrefUtils.getPrefs().edit().putInt(PREF_LAST_VERSION, current).apply();
    }
}
