/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (not served; there is no
 * config server here): a fetch succeeds at once and brings no values, and the app sets no
 * defaults, so every key reads as empty, 0 or false.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Remote config values of the app.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;

    private FirebaseRemoteConfig() {
    }

    /** @return the config of the app */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /** Takes the settings; with no server to fetch from, the fetch interval has nothing to pace. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** There is no server: the fetch succeeds with nothing new to activate. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /** @return the value of a key; with no fetched value and no default, "" */
    public String getString(String key) {
        return "";
    }

    /** @return the value of a key; with no fetched value and no default, 0 */
    public long getLong(String key) {
        return 0L;
    }

    /** @return the value of a key; with no fetched value and no default, false */
    public boolean getBoolean(String key) {
        return false;
    }
}
