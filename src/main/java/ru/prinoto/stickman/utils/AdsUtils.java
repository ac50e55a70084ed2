/*
 * Keeps process-wide ad flags in statics. The remote perk and the purchase state together decide
 * whether ads are enforced, updateSettings folds that into PURE_ADMOB, and a per-process flag
 * limits interstitials.
 */
package ru.prinoto.stickman.utils;

import com.example.subs3.IPurchases;
import com.lansatro.commons.utils.Perks;

import ru.prinoto.stickman.StickmanApp;

/**
 * Ad policy: who sees ads, through which network, and whether ads are the price of free content.
 */
public class AdsUtils {

    private static final String ENFORCE_APPODEAL = "enforce_appodeal";

    /**
     * AdMob is the only ad network, unless ads are enforced through Appodeal.
     */
    public static boolean PURE_ADMOB = true;

    /**
     * Starts true, so until purchases are checked the remote perk alone decides enforcement.
     */
    private static boolean sEnforceAllowed = true;

    private static boolean sInterstitialShown = false;

    /**
     * Re-reads the remote "enforce_appodeal" perk.
     */
    public static void updateSettings() {
        // Example: with the perk present and enforcement allowed, PURE_ADMOB is false; after
        // doEnforceAdsInExchangeForFreeShit(false) it is true again.
        PURE_ADMOB = !shouldEnforceAdsInExchangeForFreeShit();
    }

    /**
     * Called with false once real purchases are found: paying users are never made to see ads.
     */
    public static void doEnforceAdsInExchangeForFreeShit(boolean enforce) {
        sEnforceAllowed = enforce;
        updateSettings();
    }

    public static boolean shouldEnforceAdsInExchangeForFreeShit() {
        return sEnforceAllowed && Perks.has(ENFORCE_APPODEAL);
    }

    /**
     * No ads for the no-ads perk code or for any purchase.
     */
    public static boolean hideAds() {
        // The settings check runs first, so the purchases object is never queried while the no-ads
        // setting is on.
        return StickmanApp.getSettings().noAds()
                || StickmanApp.sInstance.getPurchases().isEntitledToBlocking(IPurchases.AVAILABLE_PERKS.NO_ADS);
    }

    /**
     * One interstitial per run, for users who see ads.
     */
    public static boolean shouldLoadInterstitial() {
        return !sInterstitialShown && !hideAds();
    }

    public static void onInterstitialShown(boolean shown) {
        sInterstitialShown = shown;
    }
}
