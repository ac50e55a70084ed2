/*
 * Ad entry points that only log a line and never load, show or reward anything.
 */
package ru.prinoto.stickman;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the interstitial and rewarded ads of the ad networks, which are not here: no ad
 * ever fills, so nothing is shown and no reward is given.
 */
public class InterstitialCallback {

    private static final String TAG = "InterstitialCallback";

    public static void initAdmob(boolean loadInterstitial) {
        Log.d(TAG, "initAdmob: no ads here");
    }

    public static void initAppodeal(Activity activity) {
        Log.d(TAG, "initAppodeal: no ads here");
    }

    public static boolean isInterstitialLoaded() {
        // Always false, so a caller that checks this first never calls showInterstitial.
        return false;
    }

    public static void showInterstitial(Activity activity) {
        Log.d(TAG, "showInterstitial: not loaded");
    }

    /**
     * The rewarded ad never loads, so it is not shown and no reward event is posted.
     */
    public static void showRewarded(Activity activity) {
        Log.d(TAG, "showRewarded: not loaded");
    }

    /**
     * Empty, because nothing was created that would need releasing.
     */
    public static void onDestroy(Activity activity) {
    }
}
