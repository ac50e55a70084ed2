/*
 * Stores and reads subscription and one-time purchase rows in the `subscriptions` and `inapps`
 * SQLite tables through Room. The constructor builds the insert and delete statements once per
 * database. Each write method runs one of them inside its own transaction. Reads acquire a query,
 * map cursor rows back to SubscriptionStatus or InappStatus through the two private converters,
 * and return either a plain value or a LiveData. The LiveData readers register a weak invalidation
 * observer on their table at first compute, so a write through this class to that table makes them
 * query again.
 */
package com.example.subs3.billingv3.disk;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.example.subs3.billingv3.InappStatus;
import com.example.subs3.billingv3.SubscriptionStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class PurchasesDao_Impl implements PurchasesDao {
  private final RoomDatabase __db;

  /**
   * Writes a SubscriptionStatus with INSERT OR REPLACE, so a row whose primary key already exists
   * is overwritten instead of making the insert fail.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSubscriptionStatus;

  private final EntityInsertionAdapter __insertionAdapterOfInappStatus;

  /**
   * The delete statements are built once and shared; each delete method acquires one and releases
   * it in finally so later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllSubs;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllInapps;

  private final SharedSQLiteStatement __preparedStmtOfDeleteInapp;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSub;

  public PurchasesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSubscriptionStatus = new EntityInsertionAdapter<SubscriptionStatus>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a primaryKey of 0 into NULL, which lets SQLite's AUTOINCREMENT assign a
        // fresh key, while any other value is used as given. Example: primaryKey 0 inserts a new
        // row; primaryKey 7 replaces row 7 if it exists or creates it if not.
        return "INSERT OR REPLACE INTO `subscriptions`(`primaryKey`,`sku`,`purchaseToken`,`isEntitlementActive`,`willRenew`,`activeUntilMillisec`,`isFreeTrial`,`isGracePeriod`,`isAccountHold`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SubscriptionStatus value) {
        // Bind indexes follow the column order in the query text above, so reordering either side
        // shifts values into the wrong columns.
        stmt.bindLong(1, value.primaryKey);
        if (value.sku == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.sku);
        }
        if (value.purchaseToken == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.purchaseToken);
        }
        // Booleans are bound as 1 or 0 because SQLite has no boolean type; the converter reads any
        // nonzero value back as true.
        final int _tmp;
        _tmp = value.isEntitlementActive ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.willRenew ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        // A null end time is bound as SQL NULL, which keeps it distinct from 0 and lets the
        // converter read it back as null.
        if (value.activeUntilMillisec == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.activeUntilMillisec);
        }
        final int _tmp_2;
        _tmp_2 = value.isFreeTrial ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isGracePeriod ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isAccountHold ? 1 : 0;
        stmt.bindLong(9, _tmp_4);
      }
    };
    // Uses the same replace-on-key-conflict and nullif(?, 0) key rule as the subscription adapter,
    // over three columns.
    this.__insertionAdapterOfInappStatus = new EntityInsertionAdapter<InappStatus>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `inapps`(`primaryKey`,`sku`,`purchaseToken`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InappStatus value) {
        stmt.bindLong(1, value.primaryKey);
        if (value.sku == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.sku);
        }
        if (value.purchaseToken == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.purchaseToken);
        }
      }
    };
    this.__preparedStmtOfDeleteAllSubs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM subscriptions";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllInapps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM inapps";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteInapp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM inapps WHERE sku = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSub = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM subscriptions WHERE sku = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertSubscriptions(List<SubscriptionStatus> content) {
    // The whole list goes in one transaction. If any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row of this call. An empty list commits nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSubscriptionStatus.insert(content);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertInapps(List<InappStatus> content) {
    // Uses the same all-or-nothing transaction as insertSubscriptions.
    __db.beginTransaction();
    try {
      __insertionAdapterOfInappStatus.insert(content);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllSubs() {
    // The statement is acquired before the transaction and released only after endTransaction,
    // inside finally, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllSubs.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllSubs.release(_stmt);
    }
  }

  @Override
  public void deleteAllInapps() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllInapps.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllInapps.release(_stmt);
    }
  }

  @Override
  public void deleteInapp(String sku) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInapp.acquire();
    __db.beginTransaction();
    try {
      // A null sku binds SQL NULL, and sku = NULL is never true, so nothing is deleted. Otherwise
      // every row carrying this sku is removed, not just the first.
      if (sku == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, sku);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteInapp.release(_stmt);
    }
  }

  @Override
  public void deleteSub(String sku) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSub.acquire();
    __db.beginTransaction();
    try {
      // Follows the same rules as deleteInapp: a null sku deletes nothing, and every matching
      // subscription row is removed.
      if (sku == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, sku);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSub.release(_stmt);
    }
  }

  @Override
  public LiveData<List<SubscriptionStatus>> getAllSubscriptions() {
    final String _sql = "SELECT * FROM subscriptions";
    // The query object is created once and reused by every recompute of this LiveData; it is given
    // back in finalize, not after each read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // compute runs on the database's query executor, not on the caller's thread.
    return new ComputableLiveData<List<SubscriptionStatus>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<SubscriptionStatus> compute() {
        // The observer is created only on the first compute, so later recomputes do not register
        // duplicates.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("subscriptions") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any change to the subscriptions table marks the value stale, which makes
              // ComputableLiveData run compute again and publish a fresh list.
              invalidate();
            }
          };
          // Because the observer is weak, the tracker does not keep this LiveData alive once
          // nothing else references it.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // The list is presized to the row count; an empty table yields an empty list, never
          // null.
          final List<SubscriptionStatus> _result = new ArrayList<SubscriptionStatus>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SubscriptionStatus _item;
            _item = __entityCursorConverter_comExampleSubs3Billingv3SubscriptionStatus(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a conversion throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<InappStatus>> getAllInapps() {
    final String _sql = "SELECT * FROM inapps";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Uses the same lazy observer and reused query as getAllSubscriptions, over the inapps table.
    return new ComputableLiveData<List<InappStatus>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<InappStatus> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("inapps") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<InappStatus> _result = new ArrayList<InappStatus>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final InappStatus _item;
            _item = __entityCursorConverter_comExampleSubs3Billingv3InappStatus(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public InappStatus getInapp(String sku) {
    final String _sql = "SELECT * FROM inapps WHERE sku = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null sku binds NULL and so matches no row, giving a null result.
    if (sku == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, sku);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final InappStatus _result;
      // Only the first matching row is read, so with duplicate skus the rest are ignored; no match
      // returns null.
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comExampleSubs3Billingv3InappStatus(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the LiveData queries, this one-shot query is released as soon as the cursor is
      // closed.
      _statement.release();
    }
  }

  @Override
  public LiveData<InappStatus> getInappLive(String sku) {
    final String _sql = "SELECT * FROM inapps WHERE sku = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (sku == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, sku);
    }
    // Recomputes on any change to the inapps table, including rows with other skus, and emits null
    // while no row matches.
    return new ComputableLiveData<InappStatus>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected InappStatus compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("inapps") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final InappStatus _result;
          if(_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comExampleSubs3Billingv3InappStatus(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<SubscriptionStatus> getSubLive(String sku) {
    final String _sql = "SELECT * FROM subscriptions WHERE sku = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (sku == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, sku);
    }
    // Works like getInappLive but watches the subscriptions table.
    return new ComputableLiveData<SubscriptionStatus>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected SubscriptionStatus compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("subscriptions") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final SubscriptionStatus _result;
          if(_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comExampleSubs3Billingv3SubscriptionStatus(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public SubscriptionStatus getSubscription(String sku) {
    final String _sql = "SELECT * FROM subscriptions WHERE sku = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (sku == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, sku);
    }
    // Is the blocking counterpart of getSubLive: it queries synchronously on the caller's thread
    // and returns the first row for the sku, or null.
    final Cursor _cursor = __db.query(_statement);
    try {
      final SubscriptionStatus _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comExampleSubs3Billingv3SubscriptionStatus(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int subsNum() {
    final String _sql = "SELECT COUNT(*) FROM subscriptions";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) always yields one row, so the 0 fallback only guards a cursor that unexpectedly
      // has none.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int inappsNum() {
    final String _sql = "SELECT COUNT(*) FROM inapps";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private SubscriptionStatus __entityCursorConverter_comExampleSubs3Billingv3SubscriptionStatus(
      Cursor cursor) {
    // Columns are looked up by name, so the column order of SELECT * does not matter. An index of
    // -1 means the column is absent, and that field keeps whatever the no-arg constructor set.
    final int _columnIndexOfPrimaryKey = cursor.getColumnIndex("primaryKey");
    final int _columnIndexOfSku = cursor.getColumnIndex("sku");
    final int _columnIndexOfPurchaseToken = cursor.getColumnIndex("purchaseToken");
    final int _columnIndexOfIsEntitlementActive = cursor.getColumnIndex("isEntitlementActive");
    final int _columnIndexOfWillRenew = cursor.getColumnIndex("willRenew");
    final int _columnIndexOfActiveUntilMillisec = cursor.getColumnIndex("activeUntilMillisec");
    final int _columnIndexOfIsFreeTrial = cursor.getColumnIndex("isFreeTrial");
    final int _columnIndexOfIsGracePeriod = cursor.getColumnIndex("isGracePeriod");
    final int _columnIndexOfIsAccountHold = cursor.getColumnIndex("isAccountHold");
    final SubscriptionStatus _entity;
    _entity = new SubscriptionStatus();
    if (_columnIndexOfPrimaryKey != -1) {
      _entity.primaryKey = cursor.getInt(_columnIndexOfPrimaryKey);
    }
    if (_columnIndexOfSku != -1) {
      _entity.sku = cursor.getString(_columnIndexOfSku);
    }
    if (_columnIndexOfPurchaseToken != -1) {
      _entity.purchaseToken = cursor.getString(_columnIndexOfPurchaseToken);
    }
    if (_columnIndexOfIsEntitlementActive != -1) {
      _entity.isEntitlementActive = cursor.getInt(_columnIndexOfIsEntitlementActive) != 0;
    }
    if (_columnIndexOfWillRenew != -1) {
      _entity.willRenew = cursor.getInt(_columnIndexOfWillRenew) != 0;
    }
    if (_columnIndexOfActiveUntilMillisec != -1) {
      // getLong cannot express NULL, so this check keeps a missing end time as null instead of
      // turning it into a number.
      if (cursor.isNull(_columnIndexOfActiveUntilMillisec)) {
        _entity.activeUntilMillisec = null;
      } else {
        _entity.activeUntilMillisec = cursor.getLong(_columnIndexOfActiveUntilMillisec);
      }
    }
    if (_columnIndexOfIsFreeTrial != -1) {
      _entity.isFreeTrial = cursor.getInt(_columnIndexOfIsFreeTrial) != 0;
    }
    if (_columnIndexOfIsGracePeriod != -1) {
      _entity.isGracePeriod = cursor.getInt(_columnIndexOfIsGracePeriod) != 0;
    }
    if (_columnIndexOfIsAccountHold != -1) {
      _entity.isAccountHold = cursor.getInt(_columnIndexOfIsAccountHold) != 0;
    }
    return _entity;
  }

  private InappStatus __entityCursorConverter_comExampleSubs3Billingv3InappStatus(Cursor cursor) {
    // Uses the same name-based lookup and -1 skipping as the subscription converter, for the three
    // inapp columns.
    final int _columnIndexOfPrimaryKey = cursor.getColumnIndex("primaryKey");
    final int _columnIndexOfSku = cursor.getColumnIndex("sku");
    final int _columnIndexOfPurchaseToken = cursor.getColumnIndex("purchaseToken");
    final InappStatus _entity;
    _entity = new InappStatus();
    if (_columnIndexOfPrimaryKey != -1) {
      _entity.primaryKey = cursor.getInt(_columnIndexOfPrimaryKey);
    }
    if (_columnIndexOfSku != -1) {
      _entity.sku = cursor.getString(_columnIndexOfSku);
    }
    if (_columnIndexOfPurchaseToken != -1) {
      _entity.purchaseToken = cursor.getString(_columnIndexOfPurchaseToken);
    }
    return _entity;
  }
}
