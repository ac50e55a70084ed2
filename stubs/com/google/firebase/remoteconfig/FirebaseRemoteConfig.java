/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (not served; there is no
 * config server here). The config it fetches is a local properties file named by the system
 * property "remoteconfig.file" (key=value, the keys the app reads); without it a fetch brings no
 * values, and the app sets no defaults, so every key reads as empty, 0 or false.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * Remote config values of the app.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;

    private final Properties mValues = new Properties();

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
        // The settings are ignored here; Firebase stores them.
        return Tasks.forResult(null);
    }

    /** Reads the local config file, if one is set, and activates its values. */
    public Task<Boolean> fetchAndActivate() {
        String file = System.getProperty("remoteconfig.file");
        if (file == null) {
            mValues.clear();
            return Tasks.forResult(false);
        }
        try (Reader reader = new FileReader(file)) {
            Properties values = new Properties();
            values.load(reader);
            mValues.clear();
            mValues.putAll(values);
            return Tasks.forResult(true);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** @return the value of a key, or "" when it has none */
    public String getString(String key) {
        return mValues.getProperty(key, "");
    }

    /** @return the value of a key, or 0 when it has none */
    public long getLong(String key) {
        String value = getString(key).trim();
        // A value that is not a number throws here; Firebase reads it as 0.
        return value.isEmpty() ? 0L : Long.parseLong(value);
    }

    /** @return the value of a key, or false when it has none */
    public boolean getBoolean(String key) {
        // Only "true", in any case, is true here; Firebase also takes values such as 1, yes or on.
        return Boolean.parseBoolean(getString(key).trim());
    }
}
