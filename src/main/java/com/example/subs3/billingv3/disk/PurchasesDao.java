/*
 * Declares the Room queries for two parallel tables, purchased_inapp and purchased_subscriptions,
 * with matching lookup, list, insert, delete and count operations for each. LiveData methods let
 * Room run the query and re-emit when the table changes; the others run synchronously on the
 * calling thread, which is why LocalDataSource wraps them in io-scheduler or executor work.
 */
package com.example.subs3.billingv3.disk;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.example.subs3.billingv3.InappStatus;
import com.example.subs3.billingv3.SubscriptionStatus;

import java.util.List;

/**
 * The Data Access Object for the purchased in-app and subscription tables.
 */
@Dao
public interface PurchasesDao {

    @Query("SELECT * FROM purchased_inapp WHERE sku = :sku")
    LiveData<InappStatus> getInappLive(String sku);

    /**
     * Returns null when no row matches; anySku relies on that to decide presence.
     */
    @Query("SELECT * FROM purchased_inapp WHERE sku = :sku")
    InappStatus getInapp(String sku);

    @Query("SELECT * FROM purchased_inapp")
    LiveData<List<InappStatus>> getAllInapps();

    /**
     * REPLACE overwrites a row with a clashing primary key instead of failing, so re-inserting a
     * purchase updates it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertInapps(List<InappStatus> inapps);

    @Query("DELETE FROM purchased_inapp WHERE sku = :sku")
    void deleteInapp(String sku);

    @Query("DELETE FROM purchased_inapp")
    void deleteAllInapps();

    @Query("SELECT COUNT(*) FROM purchased_inapp")
    int inappsNum();

    @Query("SELECT * FROM purchased_subscriptions WHERE sku = :sku")
    LiveData<SubscriptionStatus> getSubLive(String sku);

    @Query("SELECT * FROM purchased_subscriptions WHERE sku = :sku")
    SubscriptionStatus getSubscription(String sku);

    @Query("SELECT * FROM purchased_subscriptions")
    LiveData<List<SubscriptionStatus>> getAllSubscriptions();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSubscriptions(List<SubscriptionStatus> subscriptions);

    @Query("DELETE FROM purchased_subscriptions WHERE sku = :sku")
    void deleteSub(String sku);

    @Query("DELETE FROM purchased_subscriptions")
    void deleteAllSubs();

    @Query("SELECT COUNT(*) FROM purchased_subscriptions")
    int subsNum();

}
