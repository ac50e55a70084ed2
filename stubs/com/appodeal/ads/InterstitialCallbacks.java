/*
 * Stand-in for the Appodeal ad SDK's com.appodeal.ads.InterstitialCallbacks (not served).
 */
package com.appodeal.ads;

/**
 * Told what happens to interstitial ads.
 */
public interface InterstitialCallbacks {
    void onInterstitialLoaded(boolean isPrecache);

    void onInterstitialFailedToLoad();

    void onInterstitialShown();

    void onInterstitialClicked();

    void onInterstitialClosed();
}
