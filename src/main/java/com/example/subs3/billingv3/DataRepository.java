/*
 * A singleton that bundles the local data source and the billing client, so other classes reach
 * both through one object. It does no work of its own.
 */
package com.example.subs3.billingv3;

import com.example.subs3.billingv3.core.BillingClientLifecycle;
import com.example.subs3.billingv3.disk.LocalDataSource;

/**
 * Holds the purchases module's two data sources: the local purchases database and the billing
 * client.
 */
public class DataRepository {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile DataRepository sInstance;

    public final LocalDataSource mLocalDataSource;

    public final BillingClientLifecycle mBillingClientLifecycle;

    private DataRepository(LocalDataSource localDataSource, BillingClientLifecycle billingClientLifecycle) {
        mLocalDataSource = localDataSource;
        mBillingClientLifecycle = billingClientLifecycle;
    }

    /**
     * Only the first call's arguments are used.
     */
    public static DataRepository getInstance(LocalDataSource localDataSource,
                                             BillingClientLifecycle billingClientLifecycle) {
        // The first check, made without the lock, skips locking once the instance exists. The
        // second check, inside the lock, stops two racing threads from each building an instance.
        if (sInstance == null) {
            synchronized (DataRepository.class) {
                if (sInstance == null) {
                    sInstance = new DataRepository(localDataSource, billingClientLifecycle);
                }
            }
        }
        return sInstance;
    }
}
