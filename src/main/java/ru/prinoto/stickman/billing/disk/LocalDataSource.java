/*
 * Keeps the local Room record of owned in-app products and subscriptions in step with purchase
 * lists, and answers whether given SKUs are owned. The persist methods replace a whole table in
 * one transaction and emit the SKUs they wrote, the insert and delete methods change single rows,
 * and anySku reads both tables. Most work is deferred to RxJava io or new threads, while
 * deleteInapp and deleteSub run on the disk executor instead.
 */
package ru.prinoto.stickman.billing.disk;

import android.util.Log;

import com.android.billingclient.api.Purchase;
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

import ru.prinoto.stickman.billing.AppExecutors;
import ru.prinoto.stickman.billing.InappStatus;
import ru.prinoto.stickman.billing.Skus;
import ru.prinoto.stickman.billing.SubscriptionStatus;
import ru.prinoto.stickman.billing.core.BillingClientLifecycle;

/**
 * Isolated module for database operations.
 */
public class LocalDataSource {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile LocalDataSource INSTANCE;

    /**
     * Used only by deleteInapp and deleteSub; the Rx methods pick their own schedulers.
     */
    private final Executor executor;
    public final PurchasesDatabase appDatabase;

    private LocalDataSource(Executor executor, PurchasesDatabase database) {
        this.executor = executor;
        this.appDatabase = database;
    }

    /**
     * Only the first call builds the instance; later calls return it and ignore their arguments,
     * so passing a different database afterwards has no effect.
     */
    public static LocalDataSource getInstance(AppExecutors appExecutors,
                                              PurchasesDatabase database) {
        if (INSTANCE == null) {
            synchronized (LocalDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LocalDataSource(appExecutors.diskIO, database);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Emits true if at least one given SKU has a stored row in its matching table: each SKU is
     * routed by Skus.isInApp or Skus.isSub to getInapp or getSubscription, any() stops at the
     * first hit, and zip ORs the two results. Example: for "a" (in-app, absent) and "b"
     * (subscription, stored), res1 is false and res2 true, so true. With no SKUs both streams are
     * empty, any() yields false, and the result is false.
     */
    public Single<Boolean> anySku(String... skus) {
        // The DAO is fetched on the caller's thread; the queries themselves run on io once
        // subscribed.
        final PurchasesDao dao = appDatabase.purchasesDao();
        return Single.zip(
                Observable.fromArray(skus).filter(Skus::isInApp).map(sku -> dao.getInapp(sku) != null).any(result -> result),
                Observable.fromArray(skus).filter(Skus::isSub).map(sku -> dao.getSubscription(sku) != null).any(result -> result),
                (res1, res2) -> res1 || res2)
                .subscribeOn(Schedulers.io());
    }

    public Completable deleteInapps() {
        // Nothing is deleted until the Completable is subscribed.
        return Completable.fromAction(() -> appDatabase.runInTransaction(() -> appDatabase.purchasesDao().deleteAllInapps()))
                .subscribeOn(Schedulers.io());
    }

    public Completable deleteSubs() {
        return Completable.fromAction(() -> appDatabase.runInTransaction(() -> appDatabase.purchasesDao().deleteAllSubs()))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Replaces the in-app table with the in-app purchases from purchasesList and emits their SKUs
     * once the write completes. An empty list short-circuits: the table is left untouched and an
     * empty set is emitted. A non-empty list with no in-app purchases still clears the table and
     * emits an empty set. Conversion happens at call time; only the database write waits for
     * subscription.
     */
    public Single<Set<String>> persistInapps(@Nonnull Collection<Purchase> purchasesList) {
        if (purchasesList.isEmpty()) {
            return Single.just(Sets.newHashSet());
        }
        ImmutableList<InappStatus> inapps = FluentIterable.from(purchasesList)
                .filter(Skus::isInApp)
                .transform(BillingClientLifecycle::toInapp)
                .toList();
        // Purchases sharing a SKU collapse to one entry here.
        ImmutableSet<String> presentSkus = FluentIterable.from(inapps)
                .transform(inappStatus -> inappStatus.sku)
                .toSet();

        return doUpdateInapps(inapps).toSingleDefault(presentSkus);
    }

    /**
     * Subscription counterpart of persistInapps, with the same empty-list and no-match behaviour.
     */
    public Single<Set<String>> persistSubs(@Nonnull Collection<Purchase> purchasesList) {
        if (purchasesList.isEmpty()) {
            return Single.just(Sets.newHashSet());
        }
        ImmutableList<SubscriptionStatus> subscriptionStatusList = FluentIterable.from(purchasesList)
                .filter(Skus::isSub)
                .transform(SubscriptionStatus::fromPurchase)
                .toList();
        ImmutableSet<String> presentSkus = FluentIterable.from(subscriptionStatusList)
                .transform(subscriptionStatus -> subscriptionStatus.sku)
                .toSet();

        return doUpdateSubs(subscriptionStatusList).toSingleDefault(presentSkus);
    }

    /**
     * Delete and insert share one transaction, so readers never see the table empty between them
     * and a failed insert rolls the delete back.
     */
    private Completable doUpdateInapps(final List<InappStatus> inapps) {
        return Completable.fromAction(() -> appDatabase.runInTransaction(() -> {
            appDatabase.purchasesDao().deleteAllInapps();
            appDatabase.purchasesDao().insertInapps(inapps);
        })).subscribeOn(Schedulers.io());
    }

    private Completable doUpdateSubs(final List<SubscriptionStatus> subs) {
        return Completable.fromAction(() -> appDatabase.runInTransaction(() -> {
            appDatabase.purchasesDao().deleteAllSubs();
            appDatabase.purchasesDao().insertSubscriptions(subs);
        })).subscribeOn(Schedulers.io());
    }

    /**
     * Fire-and-forget: returns at once with no completion or error signal, so callers cannot order
     * later reads after it.
     */
    public void deleteInapp(final String sku) {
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
     * Writes one row for the SKU with a fixed token on a fresh thread per subscription, outside
     * any transaction; a conflicting row is overwritten under the REPLACE strategy.
     */
    public Completable insertInapp(final String sku) {
        return Completable.fromAction(() -> {
            InappStatus inappStatus = new InappStatus();
            inappStatus.sku = sku;
            inappStatus.purchaseToken = "dummy_token";
            appDatabase.purchasesDao().insertInapps(Collections.singletonList(inappStatus));
            Log.e("DATABASE", "inserted inapp " + sku);
        }).subscribeOn(Schedulers.newThread());
    }

    /**
     * Subscription counterpart of insertInapp.
     */
    public Completable insertSub(String sku) {
        return Completable.fromAction(() -> {
            SubscriptionStatus subscriptionStatus = new SubscriptionStatus();
            subscriptionStatus.sku = sku;
            subscriptionStatus.purchaseToken = "dummy_token";
            appDatabase.purchasesDao().insertSubscriptions(Collections.singletonList(subscriptionStatus));
             Log.e("DATABASE", "inserted sub " + sku);
        }).subscribeOn(Schedulers.newThread());
    }
}
