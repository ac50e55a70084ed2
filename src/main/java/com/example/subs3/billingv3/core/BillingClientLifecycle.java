/*
 * Answers the billing calls of the purchases module without any store behind them. makeInstance
 * builds one instance, which at construction opens the local purchases data source and reports
 * itself connected through onClientConnected. Product listings are built from Skus.SKUS and the
 * fixed price table and posted into the two ProductDetails maps. The queries for existing
 * purchases hand an empty store list to the data source, and every purchase launch ends in a
 * BILLING_UNAVAILABLE result with a dialog. No method here posts to purchases or
 * purchaseUpdateEvent.
 */
package com.example.subs3.billingv3.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.example.subs3.R;
import com.example.subs3.billingv3.AppExecutors;
import com.example.subs3.billingv3.InappStatus;
import com.example.subs3.billingv3.Skus;
import com.example.subs3.billingv3.disk.LocalDataSource;
import com.example.subs3.billingv3.disk.PurchasesDatabase;
import com.google.common.base.Predicate;

import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.annotation.Nonnull;

/**
 * Stand-in for the Google Play billing connection: the Play store is not on this machine, so
 * nothing is bought here. The client reports itself connected once, the store holds no
 * purchases, it lists the products the app sells ({@link Skus#SKUS}) at the prices below, and a
 * purchase flow fails with BILLING_UNAVAILABLE, telling the user so with the app's
 * billing_not_supported_message3. Purchases live only in the local purchases database
 * ({@link #dataSource}); only an explicit call such as {@link LocalDataSource#insertInapp(String)}
 * puts one there.
 */
public class BillingClientLifecycle implements LifecycleObserver {

    private static final String TAG = "BillingLifecycle";

    /**
     * volatile supports the double-checked lock in makeInstance. The field stays null until
     * makeInstance has run.
     */
    private static volatile BillingClientLifecycle sInstance;

    /**
     * The stand-in store's price list in micros, one entry for each SKU of {@link Skus#SKUS}.
     */
    private static final Map<String, Long> sPriceMicros = new HashMap<>();
    static {
        // Prices are in micros: 9_990_000 is 9.99 in the currency that makeDetails labels USD.
        sPriceMicros.put(Skus.ALL_SKU, 9_990_000L);
        sPriceMicros.put(Skus.ALL_SKU_DISCOUNTED, 4_990_000L);
        sPriceMicros.put(Skus.LIFETIME_SKU, 4_990_000L);
        sPriceMicros.put(Skus.WEEKLY_SUB_SKU_1, 1_990_000L);
        sPriceMicros.put(Skus.MONTHLY_SUB_SKU_1, 2_990_000L);
        sPriceMicros.put(Skus.ANNUAL_SUB_SKU_1, 14_990_000L);
        sPriceMicros.put(Skus.NOADS_SUB_SKU, 990_000L);
    }

    /**
     * Signalled to request failures that come from the billing connection.
     */
    public static class BillingConnectionException extends Exception {
        public BillingConnectionException() {
            super("Billing is not available");
        }
    }

    /**
     * Purchase filters shared with LocalDataSource.
     */
    public static class Predicates {
        /**
         * A null purchase gives false rather than throwing.
         */
        public static final Predicate<Purchase> PURCHASED =
                purchase -> purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    public final LocalDataSource dataSource;

    /**
     * Emits once the client is connected; late subscribers get the last value.
     */
    public final BehaviorSubject<Boolean> onClientConnected = BehaviorSubject.create();

    public final MutableLiveData<List<Purchase>> purchases = new MutableLiveData<>();

    /**
     * Stays empty until queryProductDetails posts to it. The post is delivered later on the main
     * thread, so a read right after that call can still see the old value.
     */
    public final MutableLiveData<Map<String, ProductDetails>> subSkuDetails = new MutableLiveData<>();

    public final MutableLiveData<Map<String, ProductDetails>> inappSkuDetails = new MutableLiveData<>();

    /**
     * Posted when the store reports a new purchase.
     */
    public final MutableLiveData<Boolean> purchaseUpdateEvent = new MutableLiveData<>();

    /**
     * Copied into the JSON of every ProductDetails as packageName.
     */
    private final String mPackageName;

    private BillingClientLifecycle(@Nonnull Application app) {
        mPackageName = app.getPackageName();
        dataSource = LocalDataSource.getInstance(new AppExecutors(), PurchasesDatabase.getInstance(app));
        // onClientConnected is a BehaviorSubject, so the true emitted during construction still
        // reaches subscribers that come later.
        connect();
    }

    /**
     * Only the first call's Application is used; every later call returns the same instance.
     */
    public static BillingClientLifecycle makeInstance(@Nonnull Application app) {
        if (sInstance == null) {
            synchronized (BillingClientLifecycle.class) {
                if (sInstance == null) {
                    sInstance = new BillingClientLifecycle(app);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null until makeInstance has run once.
     */
    public static BillingClientLifecycle getInstance() {
        return sInstance;
    }

    private void connect() {
        Log.d(TAG, "Billing client connected (no store on this device)");
        // Emitted once. This class never sends false.
        onClientConnected.onNext(true);
    }

    /**
     * Owned subscriptions according to the store, which holds none; the stored ones are kept.
     */
    public Single<Set<String>> queryExistingSubs() {
        return dataSource.persistSubs(Collections.<Purchase>emptyList());
    }

    /**
     * Owned in-app products according to the store, which holds none; the stored ones are kept.
     */
    public Single<Set<String>> queryExistingInapps() {
        return dataSource.persistInapps(Collections.<Purchase>emptyList());
    }

    /**
     * Lists every product the app sells: subscriptions into {@link #subSkuDetails}, one-time
     * products into {@link #inappSkuDetails}, both keyed by product id.
     */
    public void queryProductDetails() throws BillingConnectionException {
        Map<String, ProductDetails> subs = new HashMap<>();
        Map<String, ProductDetails> inapps = new HashMap<>();
        try {
            // Every SKU in Skus.SKUS needs a price in sPriceMicros. makeDetails unboxes the map
            // value, so a SKU without a price throws a NullPointerException, which ends here as a
            // BillingConnectionException.
            for (String sku : Skus.SKUS.keySet()) {
                if (Skus.isInApp(sku)) {
                    inapps.put(sku, makeDetails(sku, true));
                } else {
                    subs.put(sku, makeDetails(sku, false));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "queryProductDetails", e);
            // Any failure, including a reflection error from makeDetails, becomes this one
            // connection exception. Neither map is posted, because the posting comes after the
            // loop.
            throw new BillingConnectionException();
        }
        subSkuDetails.postValue(subs);
        inappSkuDetails.postValue(inapps);
    }

    /**
     * Builds the served ProductDetails from the store's JSON form (its own constructor, which the
     * library keeps package-private): a one-time offer, or a single base plan with no offer id.
     */
    private ProductDetails makeDetails(String sku, boolean inapp) throws Exception {
        long micros = sPriceMicros.get(sku);
        // The formatted price divides micros by a million and rounds to two decimals with the US
        // locale. For example, 4_990_000 becomes "$4.99" with a decimal point, whatever the device
        // locale.
        JSONObject price = new JSONObject()
                .put("formattedPrice", String.format(Locale.US, "$%.2f", micros / 1_000_000.0))
                .put("priceAmountMicros", micros)
                .put("priceCurrencyCode", "USD");
        JSONObject json = new JSONObject()
                .put("productId", sku)
                .put("type", inapp ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS)
                .put("title", sku)
                .put("name", sku)
                .put("packageName", mPackageName);
        if (inapp) {
            // The one-time offer reuses the price object, with the SKU as its offer token.
            json.put("oneTimePurchaseOfferDetails", price.put("offerIdToken", sku));
        } else {
            // Only the weekly and annual SKUs get their own periods. Every other subscription, the
            // no-ads one included, is given the ISO 8601 period P1M, one month.
            String period = Skus.WEEKLY_SUB_SKU_1.equals(sku) ? "P1W"
                    : Skus.ANNUAL_SUB_SKU_1.equals(sku) ? "P1Y" : "P1M";
            price.put("billingPeriod", period).put("recurrenceMode", 1);
            // A single offer, whose base plan id and offer token are both the SKU, with one
            // pricing phase: the price above.
            json.put("subscriptionOfferDetails", new JSONArray().put(new JSONObject()
                    .put("basePlanId", sku)
                    .put("offerIdToken", sku)
                    .put("pricingPhases", new JSONArray().put(price))));
        }
        // getDeclaredConstructor finds the package-private String constructor, and setAccessible
        // lets this class call it. If the library has no such constructor, the reflection
        // exception reaches queryProductDetails.
        Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        return constructor.newInstance(json.toString());
    }

    /**
     * No store to buy from: the flow fails with the app's message, and no purchase is reported.
     */
    public BillingResult launchBillingFlow(@Nonnull Activity activity, @Nonnull BillingFlowParams params) {
        Log.e(TAG, "launchBillingFlow: billing unavailable");
        // Builds and shows a dialog on the given activity, so this needs the UI thread and a live
        // activity, as any dialog does.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.billing_not_supported_message3)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        // Nothing is written to the database and nothing is posted to purchases; only this result
        // code tells the caller the launch failed.
        return BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                .setDebugMessage("Billing is not available")
                .build();
    }

    /**
     * Only a purchase owned in the store can be consumed; the store holds none.
     */
    public void consumeBySku(String sku) {
        // Only logs. Nothing is consumed, and the local database is left unchanged.
        Log.e(TAG, "consumeBySku: not owned in the store: " + sku);
    }

    /**
     * Keeps only the first product and the token of the purchase; the other InappStatus fields
     * stay at their defaults.
     */
    public static InappStatus toInapp(@Nonnull Purchase purchase) {
        InappStatus inapp = new InappStatus();
        inapp.sku = purchase.getProducts().get(0);
        inapp.purchaseToken = purchase.getPurchaseToken();
        return inapp;
    }
}
