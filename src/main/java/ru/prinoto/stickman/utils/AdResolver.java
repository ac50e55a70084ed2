/*
 * Chooses which ad unit ID to request from the screen size and density. It also decides whether
 * ads are hidden, which happens on small screens or once any purchase is recorded.
 */
package ru.prinoto.stickman.utils;

import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.bullying.PurchaseDatabase;

public class AdResolver {

    private static String SMALL_BANNER = "YOUR_SMALL_BANNER_ID";
    private static String MEDIUM_UNLOCKER = "YOUR_MEDIUM_UNLOCKER_ID";
    private static String LARGE_UNLOCKER = "YOUR_LARGE_UNLOCKER_ID";

    /**
     * Example: 1280x720 at xhigh density gives a largest side of 1280 > 854, so LARGE_UNLOCKER,
     * while 800x480 at high density gives MEDIUM_UNLOCKER. Densities other than medium, high and
     * xhigh fall back to SMALL_BANNER.
     */
    public static String resolveAdSize() {
        int ls = largestSize();
        if (ls <= 480) {
            return SMALL_BANNER;
        }

        switch (ScrProps.sMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
                return ls > 480 ? LARGE_UNLOCKER : MEDIUM_UNLOCKER;
            case DisplayMetrics.DENSITY_HIGH:
            case DisplayMetrics.DENSITY_XHIGH:
                return ls > 854 ? LARGE_UNLOCKER : MEDIUM_UNLOCKER;
            default:
                return SMALL_BANNER;
        }

    }

    private static int largestSize() {
        return Math.max(ScrProps.screenHeight, ScrProps.screenWidth);
    }

    public static boolean hideAd() {
        if (largestSize() <= 480) {
            return true;
        }
        Context ctx = StickmanApp.sInstance;
        PurchaseDatabase purchaseDatabase = new PurchaseDatabase(ctx);
        Cursor cursor = null;
        // Any row in the purchase table hides ads. The cursor and the database are closed in
        // finally even after the early return.
        try {
            cursor = purchaseDatabase.queryAllPurchasedItems();
            return cursor.moveToFirst();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            purchaseDatabase.close();
        }
    }
}
