/*
 * Subclasses supply the typed read. The base reads the key when an observer becomes active and
 * listens for changes only while observers exist, so an inactive instance holds no listener.
 */
package ru.prinoto.stickman.utils.prefs;

import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;

/**
 * LiveData of one preference: it holds the stored value while observed and follows its changes.
 */
public abstract class SharedPreferenceLiveData<T> extends LiveData<T> {

    final SharedPreferences sharedPrefs;
    private final String mKey;
    private final T mDefaultValue;

    /**
     * Kept in a field so the instance registered in onActive is the same one unregistered in
     * onInactive.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mListener;

    public SharedPreferenceLiveData(SharedPreferences prefs, String key, T defaultValue) {
        sharedPrefs = prefs;
        mKey = key;
        mDefaultValue = defaultValue;
        mListener = (p, changed) -> {
            // Changes to other keys are ignored, and a null changed key never equals mKey.
            if (mKey.equals(changed)) {
                setValue(getValueFromPreferences(changed, mDefaultValue));
            }
        };
    }

    abstract T getValueFromPreferences(String key, T defaultValue);

    @Override
    protected void onActive() {
        super.onActive();
        // The value is read before the listener is registered, so observers get the current value
        // even if it changed while inactive.
        setValue(getValueFromPreferences(mKey, mDefaultValue));
        sharedPrefs.registerOnSharedPreferenceChangeListener(mListener);
    }

    @Override
    protected void onInactive() {
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(mListener);
        super.onInactive();
    }
}
