/*
 * Room-style data access for the svg_embedded table. Inserts and updates bind nullable fields as
 * SQL NULL. Writes run inside a transaction that commits only when the statement finishes. Reads
 * map cursor columns back to fields. Shared statements and pooled queries are always handed back
 * in finally blocks, so an exception leaves them free for reuse.
 */
package ru.prinoto.stickman.editor2.data.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * Room-style implementation of {@link SvgDAO} over the svg_embedded table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SvgDAO_Impl implements SvgDAO {
  private final RoomDatabase __db;

  // Builds the INSERT statement and binds id, text id and bitmap in column order.
  private final EntityInsertionAdapter<SvgBitmapDTO> __insertionAdapterOfSvgBitmapDTO;

  // A reusable UPDATE statement. Its first placeholder is the bitmap and its second the text id,
  // and update() binds them in that order.
  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public SvgDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSvgBitmapDTO = new EntityInsertionAdapter<SvgBitmapDTO>(__db) {
      @Override
      protected String createQuery() {
        // A null id lets SQLite assign one. An id already taken aborts the insert with a
        // constraint error.
        return "INSERT OR ABORT INTO `svg_embedded` (`id`,`storedBmId`,`bitmap`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, SvgBitmapDTO value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.storedBmId == null) {
          stmt.bindNull(2);
        } else {
          // A null text id is stored as SQL NULL, and load() can then match it only by binding
          // NULL.
          stmt.bindString(2, value.storedBmId);
        }
        if (value.bitmap == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, value.bitmap);
        }
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE svg_embedded SET bitmap = ? WHERE storedBmId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM svg_embedded";
        return _query;
      }
    };
  }

  @Override
  public long insert(SvgBitmapDTO dto) {
    // Throws when called from inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id. If the insert throws, the transaction is never marked successful
      // and rolls back.
      long _result = __insertionAdapterOfSvgBitmapDTO.insertAndReturnId(dto);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final String storedBmId, final byte[] bitmap) {
    __db.assertNotSuspendingTransaction();
    // Acquires the shared statement before binding; it is released in the outer finally whatever
    // happens.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    // The bitmap is bound first, because it fills the first placeholder in the SET clause.
    int _argIndex = 1;
    if (bitmap == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindBlob(_argIndex, bitmap);
    }
    // The text id fills the second placeholder, in the WHERE clause.
    _argIndex = 2;
    // Binding NULL here makes the WHERE compare with NULL, which SQL treats as unknown, so no row
    // is updated.
    if (storedBmId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, storedBmId);
    }
    try {
      __db.beginTransaction();
      try {
        // Rewrites every row with that text id; if none matches, it finishes without error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    try {
      __db.beginTransaction();
      try {
        // Deletes all rows inside one transaction, so a failure leaves the table unchanged.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public SvgBitmapDTO load(final String storedBmId) {
    // LIMIT 1 returns only the first match when several rows share a text id.
    final String _sql = "SELECT * FROM svg_embedded WHERE storedBmId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With NULL bound, the equality is unknown for every row, so the query finds nothing and
    // returns null.
    if (storedBmId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, storedBmId);
    }
    __db.assertNotSuspendingTransaction();
    // false means the cursor is read in place rather than copied into memory first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if the table lacks any of the three columns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStoredBmId = CursorUtil.getColumnIndexOrThrow(_cursor, "storedBmId");
      final int _cursorIndexOfBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "bitmap");
      final SvgBitmapDTO _result;
      // No matching row gives null.
      if(_cursor.moveToFirst()) {
        _result = new SvgBitmapDTO();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getInt(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfStoredBmId)) {
          _result.storedBmId = null;
        } else {
          _result.storedBmId = _cursor.getString(_cursorIndexOfStoredBmId);
        }
        if (_cursor.isNull(_cursorIndexOfBitmap)) {
          _result.bitmap = null;
        } else {
          _result.bitmap = _cursor.getBlob(_cursorIndexOfBitmap);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor and releases the pooled query even if reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String[] allIds() {
    final String _sql = "SELECT storedBmId FROM svg_embedded";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The array is sized from the row count first, so filling it needs no growing. An empty
      // table gives a zero-length array.
      final String[] _result = new String[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final String _item;
        // The query selects one column, so column index 0 is always the text id.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long count() {
    final String _sql = "SELECT count(*) FROM svg_embedded";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // count(*) always returns one row; the 0 fallback only covers a cursor with no row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, because the fields are Integer, String and byte[].
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
