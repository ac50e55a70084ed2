/*
 * Callers get each perk check in the shape they need: a Single for reactive code, a blocking
 * boolean, or LiveData for views that observe. fetchPurchases syncs with the store, and
 * confiscateAll clears the local entitlements.
 */
package com.example.subs3;

import androidx.lifecycle.LiveData;

import com.google.common.collect.Sets;

import io.reactivex.Completable;
import io.reactivex.Single;

import javax.annotation.Nonnull;

/**
 * What the app asks of the purchases module: entitlement checks against the local purchases
 * database, syncing with the store, and wiping local entitlements.
 */
public interface IPurchases {

    /**
     * NO_ADS is granted by any known SKU; ALL by any SKU except the no-ads subscription.
     */
    enum AVAILABLE_PERKS {
        NO_ADS,
        ALL
    }

    Completable localUnlock();

    Single<Boolean> isEntitledToSingle(AVAILABLE_PERKS perk);

    boolean isEntitledToBlocking(AVAILABLE_PERKS perk);

    LiveData<Boolean> isEntitledToLive(AVAILABLE_PERKS perk);

    /**
     * SKUs the store reports as owned, once billing has connected.
     */
    Single<Sets.SetView<String>> fetchPurchases();

    void runOrPurchase(AVAILABLE_PERKS what, @Nonnull Runnable runnable);

    Completable confiscateAll();
}
