/*
 * Stand-in for the Appnext ad SDK's com.appnext.appnextsdk.OnAdLoadInterface (not served).
 */
package com.appnext.appnextsdk;

/**
 * Told when an ad has loaded.
 */
public interface OnAdLoadInterface {
    void adLoaded();
}
