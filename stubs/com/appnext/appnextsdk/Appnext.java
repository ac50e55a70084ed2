/*
 * Stand-in for the Appnext ad SDK's com.appnext.appnextsdk.Appnext (not served; there is no ad
 * service here): ads never fill, so caching an ad reports "no ads" and the bubble shows nothing.
 */
package com.appnext.appnextsdk;

import android.content.Context;

/**
 * An Appnext ad placement.
 */
public class Appnext {

    private OnAdLoadInterface mAdLoadInterface;
    private NoAdsInterface mNoAdsInterface;

    public Appnext(Context context) {
    }

    /** Takes the app id; there is no ad service to send it to. */
    public void setAppID(String appId) {
    }

    /** Shows the ad bubble; no ad is ever loaded, so nothing shows. */
    public void showBubble() {
    }

    public void setAdLoadInterface(OnAdLoadInterface adLoadInterface) {
        // The listener is kept but never called here, since no ad loads; the SDK calls it when an
        // ad loads.
        mAdLoadInterface = adLoadInterface;
    }

    public void setNoAdsInterface(NoAdsInterface noAdsInterface) {
        mNoAdsInterface = noAdsInterface;
    }

    /** Loads an ad; none fills, so the no-ads listener is told. */
    public void cacheAd() {
        if (mNoAdsInterface != null) {
            mNoAdsInterface.noAds();
        }
    }
}
