/*
 * Declares the Room queries over the inapps and subs tables. Methods returning plain values or
 * void block the calling thread, while the LiveData queries run asynchronously and re-emit
 * whenever their table changes.
 */
package ru.prinoto.stickman.billing.disk;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import ru.prinoto.stickman.billing.InappStatus;
import ru.prinoto.stickman.billing.SubscriptionStatus;

@Dao
public interface PurchasesDao {
    /**
     * REPLACE deletes any conflicting row and writes the new one, so saving an existing purchase
     * again updates it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertInapps(List<InappStatus> inapps);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSubscriptions(List<SubscriptionStatus> subs);

    @Query("DELETE FROM inapps")
    void deleteAllInapps();

    @Query("DELETE FROM inapps WHERE sku = :sku")
    void deleteInapp(String sku);

    @Query("DELETE FROM subs WHERE sku = :sku")
    void deleteSub(String sku);

    @Query("DELETE FROM subs")
    void deleteAllSubs();

    /**
     * Returns null when no row matches; LocalDataSource.anySku relies on that to mean "not owned".
     */
    @Query("SELECT * FROM inapps WHERE sku = :sku")
    InappStatus getInapp(String sku);

    @Query("SELECT * FROM inapps WHERE sku = :sku")
    LiveData<InappStatus> getInappLive(String sku);

    @Query("SELECT * FROM subs ORDER BY sku ASC")
    LiveData<List<SubscriptionStatus>> getAllSubscriptions();

    @Query("SELECT * FROM inapps")
    LiveData<List<InappStatus>> getAllInapps();

    /**
     * COUNT(sku) skips rows whose sku is null.
     */
    @Query("SELECT COUNT(sku) FROM inapps")
    int inappsNum();

    @Query("SELECT COUNT(sku) FROM subs")
    int subsNum();

    @Query("SELECT * FROM subs WHERE sku = :skuId")
    LiveData<SubscriptionStatus> getSubLive(String skuId);

    /**
     * Returns null when no row matches, as getInapp does.
     */
    @Query("SELECT * FROM subs WHERE sku = :skuId")
    SubscriptionStatus getSubscription(String skuId);
}
