/*
 * Caches the user's purchased in-app items and subscriptions in a Room database and exposes reads
 * and writes as RxJava types. Purchases from Google Play enter through persistInapps or
 * persistSubs, which keep only those passing the PURCHASED predicate and replace the whole
 * matching table in one transaction, while anySku reads the tables back. A single process-wide
 * instance shares one database and one disk executor across all callers.
 */
package com.example.subs3.billingv3.disk;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.example.subs3.billingv3.AppExecutors;
import com.example.subs3.billingv3.InappStatus;
import com.example.subs3.billingv3.Skus;
import com.example.subs3.billingv3.SubscriptionStatus;
import com.example.subs3.billingv3.core.BillingClientLifecycle;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import javax.annotation.Nonnull;

/**
 * Offers access to database storage.
 *
 * Persists information about the user's purchased items.
 */
public class LocalDataSource {


    //singleton
    private static volatile LocalDataSource INSTANCE;
    /**
     * Runs only the fire-and-forget single-row deletes; the Rx methods use RxJava schedulers
     * instead.
     */
    private final Executor executor;

    public final PurchasesDatabase appDatabase;

    private LocalDataSource(final Executor executor, final PurchasesDatabase appDatabase) {
        this.executor = executor;
        this.appDatabase = appDatabase;
    }

    /**
     * Double-checked locking on the volatile field builds the instance once; on later calls both
     * arguments are ignored, so the first caller's database and executor are kept.
     */
    public static LocalDataSource getInstance(final AppExecutors executors, final PurchasesDatabase appDatabase) {
        if (INSTANCE == null) {
            synchronized (LocalDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LocalDataSource(executors.diskIO, appDatabase);
                }
            }
        }

        return INSTANCE;
    }

    /** check if any of provided strings is sku of a purchase */
    public Single<Boolean> anySku(final String... skus) {

        final PurchasesDao dao = appDatabase.purchasesDao();
        // Each half checks only the SKUs its filter accepts, so a SKU that is neither in-app nor
        // subscription counts as absent, and an empty argument list yields false. The lookups are
        // blocking DAO calls, and subscribeOn below moves both sources onto the io scheduler. For
        // example, with in-app SKU X stored, anySku(X, Y) emits true whatever Y is.
        return Single.zip(
                Observable.fromArray(skus)
                        .filter(Skus::isInApp)
                        .map(sku -> dao.getInapp(sku) != null)
                        .any(found -> found),
                Observable.fromArray(skus)
                        .filter(Skus::isSub)
                        .map(sku -> dao.getSubscription(sku) != null)
                        .any(found -> found),
                (inInapps, inSubs) -> inInapps || inSubs
                )
                .subscribeOn(Schedulers.io());
    }

    public Completable deleteInapps() {
        return Completable.fromAction(() -> appDatabase.runInTransaction(() -> appDatabase.purchasesDao().deleteAllInapps()))
                .subscribeOn(Schedulers.io());
    }

    public Completable deleteSubs() {
        return Completable.fromAction(() -> appDatabase.runInTransaction(() -> appDatabase.purchasesDao().deleteAllSubs()))
                .subscribeOn(Schedulers.io());
    }

    /** Inserts pay history updated from Google Play into the cache database. */
    public Single<Set<String>> persistInapps(@Nonnull final Collection<Purchase> purchasesList) {

        // An empty input returns at once without touching the table, so stored in-apps survive; a
        // non-empty list with nothing passing the filter still clears the table.
        if (purchasesList.isEmpty()) {
            return Single.just(Sets.newHashSet());
        }

        final ImmutableList<InappStatus> inapps = FluentIterable.from(purchasesList)
                .filter(BillingClientLifecycle.Predicates.PURCHASED)
                .transform(BillingClientLifecycle::toInapp)
                .toList();

        // The SKUs emitted are those written, not those received: for A passing the PURCHASED
        // predicate and B failing it, the table ends holding only A and the result is {A}.
        final ImmutableSet<String> persistedSkus = FluentIterable.from(inapps)
                .transform(inapp -> inapp.sku)
                .toSet();

        return doUpdateInapps(inapps)
                .toSingleDefault(persistedSkus);
    }

    public Single<Set<String>> persistSubs(@Nonnull final Collection<Purchase> purchasesList) {

        // Same rules as persistInapps: empty input leaves subscriptions untouched, otherwise the
        // table is replaced by the entries passing the filter.
        if (purchasesList.isEmpty()) {
            return Single.just(Sets.newHashSet());
        }

        final ImmutableList<SubscriptionStatus> subs = FluentIterable.from(purchasesList)
                .filter(BillingClientLifecycle.Predicates.PURCHASED)
                .transform(SubscriptionStatus::fromPurchase)
                .toList();

        final ImmutableSet<String> persistedSkus = FluentIterable.from(subs)
                .transform(sub -> sub.sku)
                .toSet();

        return doUpdateSubs(subs)
                .toSingleDefault(persistedSkus);
    }

    /**
     * Replaces all stored in-app purchases with the given ones in a single transaction,
     * on a background thread.
     */
    private Completable doUpdateInapps(final List<InappStatus> inapps) {
        // Deleting before inserting drops rows missing from the new list; the transaction makes
        // the delete and insert commit together, so a failure leaves the old rows in place.
        return Completable.fromAction(() -> appDatabase.runInTransaction(() -> {
            appDatabase.purchasesDao().deleteAllInapps();
            appDatabase.purchasesDao().insertInapps(inapps);
        }))
                .subscribeOn(Schedulers.io());
    }

    private Completable doUpdateSubs(final List<SubscriptionStatus> subs) {
        return Completable.fromAction(() -> appDatabase.runInTransaction(() -> {
            appDatabase.purchasesDao().deleteAllSubs();
            appDatabase.purchasesDao().insertSubscriptions(subs);
        }))
                .subscribeOn(Schedulers.io());
    }

    public void deleteInapp(final String sku) {
        // Returns before the row is gone and reports no errors to the caller.
        executor.execute(() -> {
            appDatabase.purchasesDao().deleteInapp(sku);
            Log.e("DATABASE", "deleted inapp " + sku);
        });
    }

    public void deleteSub(final String sku) {
        executor.execute(() -> {
            appDatabase.purchasesDao().deleteSub(sku);
            Log.e("DATABASE", "deleted sub " + sku);
        });
    }
    /**
     * Writes a row with only the SKU and a fixed token set, other fields at their defaults; with
     * REPLACE, an existing row with the same key is overwritten. Each subscription runs on a fresh
     * thread.
     */
    public Completable insertInapp(final String sku) {
        return Completable
                .fromAction(() -> {
                    final InappStatus inapp = new InappStatus();
                    inapp.sku = sku;
                    inapp.purchaseToken = "dummy_token";

                    appDatabase.purchasesDao().insertInapps(Collections.singletonList(inapp));
                    Log.e("DATABASE", "inserted inapp " + sku);
                })
                .subscribeOn(Schedulers.newThread());
    }
    public Completable insertSub(final String sku) {
        return Completable
                .fromAction(() -> {
                    final SubscriptionStatus sub = new SubscriptionStatus();
                    sub.sku = sku;
                    sub.purchaseToken = "dummy_token";
                    appDatabase.purchasesDao().insertSubscriptions(Collections.singletonList(sub));
                    Log.e("DATABASE", "inserted sub " + sku);
                })

                .subscribeOn(Schedulers.newThread());
    }
}
