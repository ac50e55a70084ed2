package com.example.subs3.billingv3.core;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.example.subs3.billingv3.AppExecutors;
import com.example.subs3.billingv3.InappStatus;
import com.example.subs3.billingv3.disk.LocalDataSource;
import com.example.subs3.billingv3.disk.PurchasesDatabase;
import com.google.common.base.Predicate;

import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Stand-in for the Google Play billing connection: the Play store is not on this machine, so
 * nothing is bought here. The client reports itself connected once, the store holds no
 * purchases, product details cannot be had and a purchase flow fails with BILLING_UNAVAILABLE.
 * Purchases live only in the local purchases database ({@link #dataSource}); only an explicit
 * call such as {@link LocalDataSource#insertInapp(String)} puts one there.
 */
public class BillingClientLifecycle implements LifecycleObserver {

    private static final String TAG = "BillingLifecycle";

    private static volatile BillingClientLifecycle sInstance;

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
        public static final Predicate<Purchase> PURCHASED =
                purchase -> purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    public final LocalDataSource dataSource;

    /**
     * Emits once the client is connected; late subscribers get the last value.
     */
    public final BehaviorSubject<Boolean> onClientConnected = BehaviorSubject.create();

    public final MutableLiveData<List<Purchase>> purchases = new MutableLiveData<>();

    public final MutableLiveData<Map<String, ProductDetails>> subSkuDetails = new MutableLiveData<>();

    public final MutableLiveData<Map<String, ProductDetails>> inappSkuDetails = new MutableLiveData<>();

    /**
     * Posted when the store reports a new purchase.
     */
    public final MutableLiveData<Boolean> purchaseUpdateEvent = new MutableLiveData<>();

    private BillingClientLifecycle(@Nonnull Application app) {
        dataSource = LocalDataSource.getInstance(new AppExecutors(), PurchasesDatabase.getInstance(app));
        connect();
    }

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

    public static BillingClientLifecycle getInstance() {
        return sInstance;
    }

    private void connect() {
        Log.d(TAG, "Billing client connected (no store on this device)");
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
     * Product details come only from the store, which is not here.
     */
    public void queryProductDetails() throws BillingConnectionException {
        throw new BillingConnectionException();
    }

    /**
     * No store to buy from: the flow fails, and no purchase is reported.
     */
    public BillingResult launchBillingFlow(@Nonnull Activity activity, @Nonnull BillingFlowParams params) {
        Log.e(TAG, "launchBillingFlow: billing unavailable");
        return BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                .setDebugMessage("Billing is not available")
                .build();
    }

    /**
     * Only a purchase owned in the store can be consumed; the store holds none.
     */
    public void consumeBySku(String sku) {
        Log.e(TAG, "consumeBySku: not owned in the store: " + sku);
    }

    public static InappStatus toInapp(@Nonnull Purchase purchase) {
        InappStatus inapp = new InappStatus();
        inapp.sku = purchase.getProducts().get(0);
        inapp.purchaseToken = purchase.getPurchaseToken();
        return inapp;
    }
}
