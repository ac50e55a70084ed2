/*
 * Application that ties the billing client lifecycle to the process lifecycle at start-up and
 * hands out storage, local data and repository objects through static factories. Getters chain the
 * factories: the repository takes the local data source and billing lifecycle, and the local data
 * source takes the executors and the database.
 */
package com.example.subs3;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.example.subs3.billingv3.AppExecutors;
import com.example.subs3.billingv3.DataRepository;
import com.example.subs3.billingv3.core.BillingClientLifecycle;
import com.example.subs3.billingv3.disk.LocalDataSource;
import com.example.subs3.billingv3.disk.PurchasesDatabase;

@Deprecated
public class SubApp extends Application {

    /**
     * Created once per application object and passed to every getLocalDataSource call.
     */
    private final AppExecutors executors = new AppExecutors();

    @Override
    public void onCreate() {
        super.onCreate();
        // Attach Lifecycle instance
        ProcessLifecycleOwner.get().getLifecycle().addObserver(getBillingClientLifecycle());
    }

    public PurchasesDatabase getDatabase() {
        return PurchasesDatabase.getInstance(this);
    }

    public LocalDataSource getLocalDataSource() {
        return LocalDataSource.getInstance(executors, getDatabase());
    }

    public BillingClientLifecycle getBillingClientLifecycle() {
        return BillingClientLifecycle.makeInstance(this);
    }

    public DataRepository getRepository() {
        return DataRepository.getInstance(getLocalDataSource(), getBillingClientLifecycle());
    }

}
