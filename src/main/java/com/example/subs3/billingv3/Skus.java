/*
 * Classifies each known product id as a one-time purchase or a subscription through a lookup map
 * filled once in the static block. The type checks for ids and purchases all go through getType,
 * so an id missing from the map throws rather than reading as false. The class also keeps Play
 * Store subscription links and a period constant in milliseconds.
 */
package com.example.subs3.billingv3;

import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.Map;

public class Skus {

    public enum PURCHASE_TYPE { INAPP, SUBSCRIPTION }

    public static final String ALL_SKU = "all";
    public static final String ALL_SKU_DISCOUNTED = "all_discounted";
    public static final String LIFETIME_SKU = "lifetime_1";
    public static final String WEEKLY_SUB_SKU_1 = "wee";
    public static final String MONTHLY_SUB_SKU_1 = "monthly_1";
    public static final String ANNUAL_SUB_SKU_1 = "annual_1";

    public static final String NOADS_SUB_SKU = "noads_sub";

    /**
     * Lookups use the exact id string, so an id must be added here to be classified.
     */
    public static final Map<String, Skus.PURCHASE_TYPE> SKUS = new HashMap<>();
    static {
        Skus.SKUS.put(Skus.ALL_SKU, Skus.PURCHASE_TYPE.INAPP);
        Skus.SKUS.put(Skus.ALL_SKU_DISCOUNTED, Skus.PURCHASE_TYPE.INAPP);
        Skus.SKUS.put(Skus.LIFETIME_SKU, Skus.PURCHASE_TYPE.INAPP);
        Skus.SKUS.put(Skus.WEEKLY_SUB_SKU_1, Skus.PURCHASE_TYPE.SUBSCRIPTION);
        Skus.SKUS.put(Skus.MONTHLY_SUB_SKU_1, Skus.PURCHASE_TYPE.SUBSCRIPTION);
        Skus.SKUS.put(Skus.ANNUAL_SUB_SKU_1, Skus.PURCHASE_TYPE.SUBSCRIPTION);
        Skus.SKUS.put(Skus.NOADS_SUB_SKU, Skus.PURCHASE_TYPE.SUBSCRIPTION);
    }

    /**
     * For example, "all" yields INAPP and "monthly_1" yields SUBSCRIPTION, while an unlisted id
     * throws IllegalStateException.
     */
    public static Skus.PURCHASE_TYPE getType(String sku) {
        Skus.PURCHASE_TYPE pt = Skus.SKUS.get(sku);
        if (pt == null) {
            throw new IllegalStateException("Unknown sku: " + sku);
        }
        return pt;
    }
    public static boolean isInApp(Purchase p) {
        // Uses only the first product id, so a purchase with an empty id list throws
        // IndexOutOfBoundsException.
        return isInApp(p.getSkus().get(0)); // only supporting one item per Purchase
    }

    public static boolean isInApp(String s) {
        return getType(s) == Skus.PURCHASE_TYPE.INAPP;
    }

    public static boolean isSub(Purchase p) {
        return isSub(p.getSkus().get(0)); // only supporting one item per Purchase
    }

    public static boolean isSub(String s) {
        return getType(s) == Skus.PURCHASE_TYPE.SUBSCRIPTION;
    }


    public static final String PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions";
    /**
     * Meant for String.format: the first placeholder takes the product id and the second the
     * package name.
     */
    public static final String PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s";

    /**
     * 1000 × 60 × 3 gives 180,000 milliseconds, which is three minutes.
     */
    public static final long PERIOD_SHORT = 1000 * 60 * 3L;

}
