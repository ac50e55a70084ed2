/*
 * Stand-in for com.brimelio.BrimeLio's feature flags (the BrimeLio SDK is not served, and there is
 * no flag server here): no flag is ever loaded, so each flag reads as its default and has no
 * payload, and a reload finishes at once.
 */
package com.brimelio;

/**
 * Feature flags of the app.
 */
public final class BrimeLio {

    /** Told when the flags have been reloaded. */
    public interface OnFeatureFlagsLoaded {
        void loaded();
    }

    private BrimeLio() {
    }

    /** @return whether a flag is on; no flag is loaded, so defaultValue */
    public static boolean isFeatureEnabled(String key, boolean defaultValue) {
        return defaultValue;
    }

    /** @return the payload of a flag; no flag is loaded, so null */
    public static Object getFeatureFlagPayload(String key) {
        return null;
    }

    /** Reloads the flags (there are none to fetch) and tells the callback. */
    public static void reloadFeatureFlags(OnFeatureFlagsLoaded callback) {
        if (callback != null) {
            callback.loaded();
        }
    }
}
