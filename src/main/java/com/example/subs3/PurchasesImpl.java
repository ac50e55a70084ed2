/*
 * Answers whether the user holds a perk by checking purchase records in the local store, either
 * once as a Single, by blocking, or as LiveData that recomputes when a tracked SKU row changes.
 * NO_ADS counts any SKU in Skus.SKUS; ALL counts those SKUs minus "noads_sub". Live checks turn
 * each SKU into a presence flag from the in-app or subscription table and merge the flags through
 * a MediatorLiveData. Syncing waits for the billing client to connect, then queries subscriptions
 * and in-app purchases together and returns their union.
 */
package com.example.subs3;

import android.util.Log;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;

import com.example.subs3.billingv3.InappStatus;
import com.example.subs3.billingv3.Skus;
import com.example.subs3.billingv3.SubscriptionStatus;
import com.example.subs3.billingv3.core.BillingClientLifecycle;
import com.example.subs3.billingv3.disk.LocalDataSource;
import com.example.subs3.billingv3.disk.PurchasesDao;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

public class PurchasesImpl implements IPurchases {
    private static final String TAG = "PurchasesImpl";
    @Nonnull
    private final BillingClientLifecycle mBillingClientLC;

    public PurchasesImpl(@Nonnull BillingClientLifecycle billingClientLifecycle) {
		mBillingClientLC = billingClientLifecycle;
	}

    @Override
    public Completable localUnlock() {
        // Writes an in-app record with the SKU "all", through the singleton instance rather than
        // the injected lifecycle.
        return BillingClientLifecycle.getInstance().dataSource.insertInapp("all");
    }

    @Override
    public Single<Boolean> isEntitledToSingle(AVAILABLE_PERKS perk) {
		switch (perk) {
			case NO_ADS:
				return noAds();
			case ALL:
				return fullUnlock();
            default:
                // Any perk other than NO_ADS or ALL is rejected.
                throw new IllegalArgumentException(""+perk);
		}
    }

	@Override
    public boolean isEntitledToBlocking(AVAILABLE_PERKS perk) {
        // Blocks the calling thread until the store query finishes.
        return this.isEntitledToSingle(perk).blockingGet();
    }

    @Override
    public LiveData<Boolean> isEntitledToLive(AVAILABLE_PERKS perk) {
		switch (perk) {
			case NO_ADS:
				return anyOf( Skus.SKUS.keySet() );
			case ALL:
				return anyOf( unlockingSkus() );
            default:
                throw new IllegalArgumentException(""+perk);
		}
    }

	private LiveData<Boolean> anyOf(final @Nonnull Collection<String> skus) {
		MediatorLiveData<Map<String,Boolean>> statusList = new MediatorLiveData<>();
		// Starts from an empty map, for which the mapped result is false.
		statusList.postValue(new HashMap<>());

		for (final String sku : skus) {
			statusList.addSource(getProductLive(sku), ((Boolean it) -> {
						Map<String,Boolean> sts = statusList.getValue();
						// Each SKU owns one key, so repeated emissions overwrite its flag instead
						// of adding entries; the same map is mutated and reposted.
						sts.put(sku, it);
						statusList.postValue(sts);
                    })
			);
		}

		// True if any tracked SKU is present, e.g. {a=false, b=true} gives true.
		return Transformations.map(statusList, input -> Iterables.any(input.values(), (Predicate<Boolean>) input1 -> input1));
	}

	private LiveData<Set<String>> allOf(final @Nonnull Collection<String> skus) {
		MediatorLiveData<Set<String>> statusList = new MediatorLiveData<>();
		statusList.postValue(new HashSet<>());

		for (final String sku : skus) {
			statusList.addSource(getProductLive(sku), ((Boolean it) -> {
						Set<String> sts = statusList.getValue();
						// The set holds exactly the SKUs whose rows currently exist.
						if (it) {
							sts.add(sku);
						}
					else {
						sts.remove(sku);
						}
						statusList.postValue(sts);
					})
			);
		}

		return statusList;
	}

    private LiveData<Boolean> getProductLive(String sku) {
		PurchasesDao dao = localDataSource().appDatabase.purchasesDao();
        // The SKU picks which table is watched; a non-null row means it is owned.
        if (Skus.isInApp(sku))
            return Transformations
                        .map( dao.getInappLive(sku),
                                (InappStatus status) -> nonNull(status)
                            );
        else
            return Transformations
                    .map( dao.getSubLive(sku),
                          (SubscriptionStatus status) ->
                            nonNull(status)
                    );
    }

	@Nonnull
	private ArrayList<String> unlockingSkus() {
		ArrayList<String> result = new ArrayList<>(Skus.SKUS.keySet());
		// Excluded so that owning only the ad-removal subscription does not count as a full
		// unlock.
		result.remove("noads_sub");
		return result;
	}

	private Single<Boolean> fullUnlock() {
		return localDataSource().anySku(
				unlockingSkus().toArray(new String[0])
		);
    }

    private Single<Boolean> noAds() {
		String[] skus = new ArrayList<>(Skus.SKUS.keySet()).toArray(new String[0]);
		return localDataSource().anySku(skus);
    }

	private LocalDataSource localDataSource() {
		return mBillingClientLC.dataSource;
    }

	@Override
	public Single<Sets.SetView<String>> fetchPurchases() {
		// Each connection event triggers a fresh query of both purchase kinds on a new thread.
		return mBillingClientLC.onClientConnected
				.subscribeOn(Schedulers.newThread())
                .doOnNext((it) -> Log.d(TAG, "Billing connected. Syncing purchases.."))
                .flatMapSingle(ignore ->
						Single.fromCallable(() ->
								Single.zip(
										mBillingClientLC.queryExistingSubs(),
										mBillingClientLC.queryExistingInapps(),
										Sets::union
								))
				)
				.flatMapSingle(it -> it)
                .firstOrError();
	}

	/**
	 * runOrPurchase runs this when the perk is not owned, so it needs a value before then.
	 */
	public Runnable launchPurchase;

	@Override
    public void runOrPurchase(AVAILABLE_PERKS what, final @Nonnull Runnable runnable) {
        // The callback runs on whichever thread the store query emits on.
        isEntitledToSingle(what).subscribe(entitled -> {
            final Runnable execvice = entitled ? runnable : launchPurchase;
            execvice.run();
        });
    }

    @Override
    public Completable confiscateAll() {
        // Both deletions run concurrently and the result completes once both do.
        return Completable.mergeArray(
				localDataSource().deleteInapps(),
                localDataSource().deleteSubs()
        );
    }

	public LiveData<String> allStringSkus () {
		LiveData<Set<String>> it = this.allOf(Skus.SKUS.keySet());
		return Transformations.map(
						it,
						(Function<Set<String>, String>) input -> {
					StringBuilder sb = new StringBuilder();
                    // Each SKU ends with a newline, e.g. {a, b} gives "a\nb\n" in set order.
                    for (String in : input) sb.append(in).append("\n");
                    return sb.toString();
                }
        );
	}

	private static boolean nonNull(Object object) {
    	return object != null;
	}
}
