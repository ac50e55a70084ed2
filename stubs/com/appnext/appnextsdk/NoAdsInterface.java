/*
 * Stand-in for the Appnext ad SDK's com.appnext.appnextsdk.NoAdsInterface (not served).
 */
package com.appnext.appnextsdk;

/**
 * Told when no ad is available.
 */
public interface NoAdsInterface {
    void noAds();
}
