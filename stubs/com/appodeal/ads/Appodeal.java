/*
 * Stand-in for the Appodeal ad SDK's com.appodeal.ads.Appodeal (not served; there is no ad service
 * here): ads never fill, so caching reports a failed load, nothing is ever loaded and showing
 * fails.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

/**
 * Static Appodeal ad API.
 */
public final class Appodeal {

    private static InterstitialCallbacks sInterstitialCallbacks;

    private Appodeal() {
    }

    /** Leaves out an ad network; there are none here. */
    public static void disableNetwork(Context context, String network) {
    }

    /** Starts the SDK; there is no ad service to reach. */
    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    /** Loads ads of these types; none fills, so the interstitial callbacks hear of a failure. */
    public static void cache(Activity activity, int adTypes) {
        if (sInterstitialCallbacks != null) {
            // The callback is told synchronously, inside cache, for any adTypes, even without
            // interstitials, whereas the SDK reports loads later and per ad type.
            sInterstitialCallbacks.onInterstitialFailedToLoad();
        }
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        sInterstitialCallbacks = callbacks;
    }

    /** @return false: no ad ever loads */
    public static boolean isLoaded(int adTypes) {
        return false;
    }

    /** @return false: there is no ad to show */
    public static boolean show(Activity activity, int adTypes) {
        return false;
    }
}
