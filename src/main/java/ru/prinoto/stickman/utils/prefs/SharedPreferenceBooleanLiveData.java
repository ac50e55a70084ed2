/*
 * Adapts the generic SharedPreferenceLiveData base to Boolean values by reading them with
 * SharedPreferences.getBoolean.
 */
package ru.prinoto.stickman.utils.prefs;

import android.content.SharedPreferences;

public class SharedPreferenceBooleanLiveData extends SharedPreferenceLiveData<Boolean> {

    public SharedPreferenceBooleanLiveData(SharedPreferences prefs, String key, Boolean defaultValue) {
        super(prefs, key, defaultValue);
    }

    @Override
    Boolean getValueFromPreferences(String key, Boolean defaultValue) {
        // sharedPrefs comes from the base class; defaultValue is unboxed to a primitive here, so
        // it must not be null.
        return sharedPrefs.getBoolean(key, defaultValue);
    }
}
