/*
 * Room-style data access for the onion table. It inserts one row and returns its id, deletes every
 * row, and loads one row by id. Writes run inside a transaction that commits only if the statement
 * finishes. Reads map each column to a field and turn SQL NULL into a null field.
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
 * Room-style implementation of {@link OnionDAO} over the onion table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OnionDAO_Impl implements OnionDAO {
  private final RoomDatabase __db;

  // Builds the INSERT statement and binds an OnionDTO's four fields to it in column order.
  private final EntityInsertionAdapter<OnionDTO> __insertionAdapterOfOnionDTO;

  // A reusable DELETE statement; acquire() and release() let calls share one compiled statement.
  private final SharedSQLiteStatement __preparedStmtOfEraseOnion;

  public OnionDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOnionDTO = new EntityInsertionAdapter<OnionDTO>(__db) {
      @Override
      protected String createQuery() {
        // When id is bound as NULL, SQLite assigns the next row id. An explicit id that already
        // exists aborts the insert with a constraint error.
        return "INSERT OR ABORT INTO `onion` (`id`,`bm`,`xpad`,`ypad`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, OnionDTO value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          // The Integer id is unboxed to a long for binding.
          stmt.bindLong(1, value.id);
        }
        if (value.bm == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, value.bm);
        }
        if (value.xpad == null) {
          stmt.bindNull(3);
        } else {
          // The Float pads are widened to double, the only floating type the statement binds.
          stmt.bindDouble(3, value.xpad);
        }
        if (value.ypad == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.ypad);
        }
      }
    };
    this.__preparedStmtOfEraseOnion = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM onion";
        return _query;
      }
    };
  }

  @Override
  public long insert(OnionDTO bone) {
    // Throws when called from inside a suspending Room transaction, where a blocking call is not
    // allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite assigned, which matches the generated id column.
      long _result = __insertionAdapterOfOnionDTO.insertAndReturnId(bone);
      // Without this mark, endTransaction() rolls the insert back, for example when the insert
      // throws.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void eraseOnion() {
    __db.assertNotSuspendingTransaction();
    // The shared statement must be released in the outer finally, or later erase calls cannot
    // reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfEraseOnion.acquire();
    try {
      __db.beginTransaction();
      try {
        // Deletes every row, with no condition.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfEraseOnion.release(_stmt);
    }
  }

  @Override
  public OnionDTO loadOnion(long id) {
    // LIMIT 1 means at most one row comes back, so the id lookup needs no loop.
    final String _sql = "SELECT * from onion WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // false asks Room not to copy the cursor into memory first; the cursor is read in place.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if the table lacks one of the four columns, instead of silently reading the wrong
      // index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBm = CursorUtil.getColumnIndexOrThrow(_cursor, "bm");
      final int _cursorIndexOfXpad = CursorUtil.getColumnIndexOrThrow(_cursor, "xpad");
      final int _cursorIndexOfYpad = CursorUtil.getColumnIndexOrThrow(_cursor, "ypad");
      final OnionDTO _result;
      // No matching row gives null rather than an empty object.
      if(_cursor.moveToFirst()) {
        _result = new OnionDTO();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          // The id is read as an int, matching the Integer field.
          _result.id = _cursor.getInt(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfBm)) {
          _result.bm = null;
        } else {
          _result.bm = _cursor.getBlob(_cursorIndexOfBm);
        }
        if (_cursor.isNull(_cursorIndexOfXpad)) {
          _result.xpad = null;
        } else {
          // The pads come back as float, which narrows the stored REAL values to Float.
          _result.xpad = _cursor.getFloat(_cursorIndexOfXpad);
        }
        if (_cursor.isNull(_cursorIndexOfYpad)) {
          _result.ypad = null;
        } else {
          _result.ypad = _cursor.getFloat(_cursorIndexOfYpad);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, because every field maps straight to an SQLite type.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
