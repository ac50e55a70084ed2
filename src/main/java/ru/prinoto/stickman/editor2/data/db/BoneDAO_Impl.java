/*
 * Persists bones and their frames in a Room SQLite database. Writes go through reusable insert,
 * update and delete statements, and reads copy cursor rows field by field into BoneDTO, FrameDTO
 * and DisplayFrameDTO objects. Every write, and the full bone-with-frames load, runs in a
 * transaction that is marked successful only after its work finishes, so an exception leaves
 * endTransaction to roll it back. Three composite operations run the interface's default logic
 * inside one outer transaction, so DAO calls made by that logic join it and commit or fail
 * together. Loading a bone with all its frames takes two queries: the bone row first, then one IN
 * query that fills a per-bone frame list keyed by bone_id.
 */
package ru.prinoto.stickman.editor2.data.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/**
 * Holds one RoomDatabase and the statement objects built on it. The adapters and shared statements
 * are created once in the constructor and reused by every call, so a call does not compile its SQL
 * anew.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BoneDAO_Impl implements BoneDAO {
  // Every query, transaction and shared statement in this class runs against this database.
  private final RoomDatabase __db;

  // Binds a BoneDTO into the two-column bone insert and is reused for each bone insert.
  private final EntityInsertionAdapter<BoneDTO> __insertionAdapterOfBoneDTO;

  // Binds all ten FrameDTO fields into the frame insert and is shared by insert(FrameDTO).
  private final EntityInsertionAdapter<FrameDTO> __insertionAdapterOfFrameDTO;

  // Frame update keyed by frameid. Its bind step fills the SET values first and then the WHERE
  // key, so both update methods go through this one object.
  private final EntityDeletionOrUpdateAdapter<FrameDTO> __updateAdapterOfFrameDTO;

  // Shared delete for all frames of one bone. Each acquire must be paired with a release so the
  // compiled statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteFramesOf;

  // Shared delete of the whole bone table; it takes no parameters.
  private final SharedSQLiteStatement __preparedStmtOfEraseBones;

  // Shared delete for one frame, chosen by bone and state.
  private final SharedSQLiteStatement __preparedStmtOfDeleteFrameOf;

  // Builds every statement object up front. A SharedSQLiteStatement compiles its SQL only when it
  // is first acquired, so construction does no database work.
  public BoneDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBoneDTO = new EntityInsertionAdapter<BoneDTO>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint conflict, such as a duplicate key, fail the statement with
        // an exception. The caller's transaction then ends without being marked successful and
        // rolls back.
        return "INSERT OR ABORT INTO `bone` (`bone_id`,`thumb`) VALUES (?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, BoneDTO value) {
        // Each nullable wrapper is bound as NULL rather than unboxed, because unboxing a null
        // would throw a NullPointerException. Parameter positions follow the column order in the
        // query above.
        if (value.bone_id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.bone_id);
        }
        if (value.thumb == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, value.thumb);
        }
      }
    };
    this.__insertionAdapterOfFrameDTO = new EntityInsertionAdapter<FrameDTO>(__db) {
      @Override
      protected String createQuery() {
        // Ten parameters in the same order as the column list. If a column is added or moved, the
        // bind indexes 1 to 10 below must move with it.
        return "INSERT OR ABORT INTO `frame` (`frameid`,`bone_id`,`xpad`,`ypad`,`state`,`state_weight`,`bitmap`,`svg`,`thumb`,`lastModified`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, FrameDTO value) {
        if (value.frameid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.frameid);
        }
        if (value.bone_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.bone_id);
        }
        if (value.xpad == null) {
          stmt.bindNull(3);
        } else {
          // xpad and ypad are bound as doubles, and the readers below narrow them back with
          // getFloat. A float widened to a double converts back exactly, so the stored values
          // round-trip unchanged.
          stmt.bindDouble(3, value.xpad);
        }
        if (value.ypad == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.ypad);
        }
        if (value.state == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.state);
        }
        if (value.state_weight == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.state_weight);
        }
        if (value.bitmap == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindBlob(7, value.bitmap);
        }
        if (value.svg == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindBlob(8, value.svg);
        }
        if (value.thumb == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindBlob(9, value.thumb);
        }
        if (value.lastModified == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.lastModified);
        }
      }
    };
    this.__updateAdapterOfFrameDTO = new EntityDeletionOrUpdateAdapter<FrameDTO>(__db) {
      @Override
      protected String createQuery() {
        // The SET list rewrites frameid as well, and the WHERE clause matches that same frameid,
        // so the row is found by its current id. A null frameid turns the WHERE into frameid =
        // NULL, which matches no row, so nothing is updated.
        return "UPDATE OR ABORT `frame` SET `frameid` = ?,`bone_id` = ?,`xpad` = ?,`ypad` = ?,`state` = ?,`state_weight` = ?,`bitmap` = ?,`svg` = ?,`thumb` = ?,`lastModified` = ? WHERE `frameid` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, FrameDTO value) {
        if (value.frameid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.frameid);
        }
        if (value.bone_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.bone_id);
        }
        if (value.xpad == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.xpad);
        }
        if (value.ypad == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.ypad);
        }
        if (value.state == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.state);
        }
        if (value.state_weight == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.state_weight);
        }
        if (value.bitmap == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindBlob(7, value.bitmap);
        }
        if (value.svg == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindBlob(8, value.svg);
        }
        if (value.thumb == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindBlob(9, value.thumb);
        }
        if (value.lastModified == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.lastModified);
        }
        // Parameter 11 is the WHERE key; it repeats the frameid bound at parameter 1.
        if (value.frameid == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.frameid);
        }
      }
    };
    this.__preparedStmtOfDeleteFramesOf = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every frame of one bone; the bone row itself is not touched by this statement.
        final String _query = "DELETE FROM frame WHERE bone_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfEraseBones = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so every bone row is deleted; the SQL names only the bone table.
        final String _query = "DELETE FROM bone";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFrameOf = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Narrower than the per-bone delete: it removes only the frames of one bone that have the
        // given state.
        final String _query = "DELETE FROM frame WHERE bone_id = ? AND state = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(BoneDTO bone) {
    // Room guard that throws when this blocking call is made from inside a suspending,
    // coroutine-based transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row's rowid. Under OR ABORT a conflict throws instead, and the finally
      // block then ends the transaction unmarked so it rolls back.
      long _result = __insertionAdapterOfBoneDTO.insertAndReturnId(bone);
      // Marking success before endTransaction is what makes the insert commit; without this call
      // the row would be rolled back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(FrameDTO frame) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same flow as the bone insert; the returned value is the rowid of the new frame row.
      long _result = __insertionAdapterOfFrameDTO.insertAndReturnId(frame);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFrame(FrameDTO frameDTO) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE and returns the number of changed rows, which is dropped here.
      // Callers get no signal when no frame had that frameid.
      __updateAdapterOfFrameDTO.handle(frameDTO);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(FrameDTO frame) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFrameDTO.handle(frame);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public BoneWithFramesDTO loadBonePictureLimitedFrames(long id, int limit) {
    // Wraps the interface's default body in a transaction, so every read that body makes happens
    // within one transaction. Unlike the single-statement methods, there is no
    // assertNotSuspendingTransaction call here.
    __db.beginTransaction();
    try {
      BoneWithFramesDTO _result = BoneDAO.super.loadBonePictureLimitedFrames(id, limit);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertBoneWithFrames(BoneDTO bone, FrameDTO... frames) {
    // Any DAO write made by the default body joins this transaction, because Android SQLite nests
    // transactions. An exception, or a nested transaction that ends without success, rolls all of
    // those writes back together.
    __db.beginTransaction();
    try {
      // The returned id is whatever the default body returns; it is passed through only once the
      // body completes without throwing.
      long _result = BoneDAO.super.insertBoneWithFrames(bone, frames);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceFrames(long boneId, FrameDTO... newFrames) {
    // Follows the same pattern: all writes the default body makes for boneId commit or roll back
    // as one unit, so a failure midway also undoes the earlier writes.
    __db.beginTransaction();
    try {
      BoneDAO.super.replaceFrames(boneId, newFrames);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFramesOf(final long bone_id) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, or a new one if that statement is already
    // in use. The release in the outer finally returns it for the next call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFramesOf.acquire();
    int _argIndex = 1;
    // The value is bound before the transaction opens; the statement keeps the bound value until
    // it is executed.
    _stmt.bindLong(_argIndex, bone_id);
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns the number of deleted rows, which is discarded. A bone with
        // no frames deletes zero rows, and that is not an error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteFramesOf.release(_stmt);
    }
  }

  @Override
  public void eraseBones() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfEraseBones.acquire();
    try {
      __db.beginTransaction();
      try {
        // Deletes every bone row in one statement, inside its own transaction.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfEraseBones.release(_stmt);
    }
  }

  @Override
  public void deleteFrameOf(final int bone_id, final int state) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFrameOf.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, bone_id);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, state);
    try {
      __db.beginTransaction();
      try {
        // Removes every frame that matches both values, which can be zero, one or several rows.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteFrameOf.release(_stmt);
    }
  }

  @Override
  public BoneWithFramesDTO loadBonePictureWithAllFrames(long id) {
    // Reads the bone row and then its frames, and returns null when no bone has that id.
    final String _sql = "SELECT * FROM bone where bone_id = ?";
    // acquire takes the SQL and the number of bind arguments. The release in the finally returns
    // the query object to Room's pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // The transaction keeps the bone row and its frames, which come from two separate queries,
    // consistent with each other.
    __db.beginTransaction();
    try {
      // The true flag lets DBUtil copy the cursor into memory. The code below walks the cursor
      // once, rewinds it, and reads it again.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfBoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "bone_id");
        final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
        // Maps each bone_id to the list its frames will be added to; LongSparseArray keeps
        // primitive long keys without boxing them.
        final androidx.collection.LongSparseArray<ArrayList<FrameDTO>> _collectionFrames = new androidx.collection.LongSparseArray<ArrayList<FrameDTO>>();
        // First pass: registers one empty list per distinct non-null bone_id. For example, a
        // single row with bone_id 7 gives {7: []}; rows with a null id get no entry.
        while (_cursor.moveToNext()) {
          final Long _key;
          if (_cursor.isNull(_cursorIndexOfBoneId)) {
            _key = null;
          } else {
            _key = _cursor.getLong(_cursorIndexOfBoneId);
          }
          if (_key != null) {
            if (!_collectionFrames.containsKey(_key)) {
              _collectionFrames.put(_key, new ArrayList<FrameDTO>());
            }
          }
        }
        // Rewinds the cursor to before the first row so the mapping pass below can start again.
        _cursor.moveToPosition(-1);
        // Fills the lists in place. For example, {7: []} becomes {7: [f1, f2, f3]} when three
        // frames carry bone_id 7.
        __fetchRelationshipframeAsruPrinotoStickmanEditor2DataDbFrameDTO(_collectionFrames);
        final BoneWithFramesDTO _result;
        // Only the first row becomes the result; if no row matched, the method returns null.
        if(_cursor.moveToFirst()) {
          final BoneDTO _tmpBone;
          // A BoneDTO is built unless both columns are null, so a row that has only a thumb still
          // gets an object, with a null id.
          if (!(_cursor.isNull(_cursorIndexOfBoneId) && _cursor.isNull(_cursorIndexOfThumb))) {
            _tmpBone = new BoneDTO();
            if (_cursor.isNull(_cursorIndexOfBoneId)) {
              _tmpBone.bone_id = null;
            } else {
              _tmpBone.bone_id = _cursor.getInt(_cursorIndexOfBoneId);
            }
            if (_cursor.isNull(_cursorIndexOfThumb)) {
              _tmpBone.thumb = null;
            } else {
              _tmpBone.thumb = _cursor.getBlob(_cursorIndexOfThumb);
            }
          }  else  {
            _tmpBone = null;
          }
          final ArrayList<FrameDTO> _tmpFramesCollection;
          final Long _key_1;
          if (_cursor.isNull(_cursorIndexOfBoneId)) {
            _key_1 = null;
          } else {
            _key_1 = _cursor.getLong(_cursorIndexOfBoneId);
          }
          // A non-null key always finds a list here, because the first pass added one for every
          // non-null id. A null id gets a fresh empty list, so frames is never null in a returned
          // result.
          if (_key_1 != null) {
            _tmpFramesCollection = _collectionFrames.get(_key_1);
          } else {
            _tmpFramesCollection = new ArrayList<FrameDTO>();
          }
          _result = new BoneWithFramesDTO();
          _result.bone = _tmpBone;
          _result.frames = _tmpFramesCollection;
        } else {
          _result = null;
        }
        // The work is read-only, so marking success here only lets endTransaction finish normally.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // The cursor and the query are freed before the outer finally ends the transaction.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public BoneDTO loadBone(long id) {
    final String _sql = "SELECT * FROM bone where bone_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "bone_id");
      final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
      final BoneDTO _result;
      if(_cursor.moveToFirst()) {
        _result = new BoneDTO();
        if (_cursor.isNull(_cursorIndexOfBoneId)) {
          _result.bone_id = null;
        } else {
          _result.bone_id = _cursor.getInt(_cursorIndexOfBoneId);
        }
        if (_cursor.isNull(_cursorIndexOfThumb)) {
          _result.thumb = null;
        } else {
          _result.thumb = _cursor.getBlob(_cursorIndexOfThumb);
        }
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
  public byte[] loadThumbForBone(long boneId) {
    // Takes the thumb of the frame with the lowest state_weight. In ascending order SQLite sorts
    // NULL weights before any number, so a frame with no weight is chosen first. Among equal
    // weights the query does not fix which row wins.
    final String _sql = "SELECT thumb FROM frame WHERE bone_id = ? ORDER BY state_weight ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, boneId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final byte[] _result;
      // Returns null both when the bone has no frames and when the chosen frame's thumb is NULL,
      // so callers cannot tell these cases apart.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getBlob(0);
        }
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
  public byte[] loadThumbForFrame(long boneId, int state) {
    // There is no LIMIT here: if several frames share the same bone and state, only the first row
    // the cursor returns is used.
    final String _sql = "SELECT thumb FROM frame WHERE bone_id = ? AND state = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, boneId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, state);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final byte[] _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getBlob(0);
        }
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
  public Long lastTimestampOf(long boneId) {
    // max over no rows gives NULL, which IFNULL turns into 0. For example, a bone with frames
    // stamped 100 and 250 gives 250, and a bone with no frames gives 0 rather than null.
    final String _sql = "SELECT IFNULL(max(lastModified), 0) FROM frame WHERE bone_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, boneId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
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
  public Long lastTimestamp() {
    // Applies the same aggregate to all frames except those with bone_id -1. Frames whose bone_id
    // is NULL also drop out, because NULL <> -1 is not true in SQL.
    final String _sql = "SELECT IFNULL(max(lastModified), 0) FROM frame WHERE bone_id <> -1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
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
  public Integer maxBoneId() {
    // Returns 0 when the bone table is empty and the highest id otherwise; for example, ids 1, 4
    // and 9 give 9.
    final String _sql = "SELECT IFNULL(max(bone_id), 0) from bone";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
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
  public List<Long> availableBonePictures() {
    // Selects only ids of 0 and above; NULL ids are excluded too, because NULL >= 0 is not true.
    // With no ORDER BY, the list order is whatever SQLite returns.
    final String _sql = "SELECT bone_id FROM bone WHERE bone_id >= 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount sizes the list up front; an empty match yields an empty list, never null.
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FrameDTO> getFramesOf(long boneId) {
    // Returns all frames of the bone in an order the query does not fix, or an empty list when
    // there are none.
    final String _sql = "SELECT * FROM frame WHERE bone_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, boneId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name because SELECT * does not fix them in this code; a
      // missing column makes getColumnIndexOrThrow throw.
      final int _cursorIndexOfFrameid = CursorUtil.getColumnIndexOrThrow(_cursor, "frameid");
      final int _cursorIndexOfBoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "bone_id");
      final int _cursorIndexOfXpad = CursorUtil.getColumnIndexOrThrow(_cursor, "xpad");
      final int _cursorIndexOfYpad = CursorUtil.getColumnIndexOrThrow(_cursor, "ypad");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfStateWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "state_weight");
      final int _cursorIndexOfBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "bitmap");
      final int _cursorIndexOfSvg = CursorUtil.getColumnIndexOrThrow(_cursor, "svg");
      final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      final List<FrameDTO> _result = new ArrayList<FrameDTO>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FrameDTO _item;
        _item = new FrameDTO();
        if (_cursor.isNull(_cursorIndexOfFrameid)) {
          _item.frameid = null;
        } else {
          _item.frameid = _cursor.getInt(_cursorIndexOfFrameid);
        }
        if (_cursor.isNull(_cursorIndexOfBoneId)) {
          _item.bone_id = null;
        } else {
          _item.bone_id = _cursor.getInt(_cursorIndexOfBoneId);
        }
        if (_cursor.isNull(_cursorIndexOfXpad)) {
          _item.xpad = null;
        } else {
          _item.xpad = _cursor.getFloat(_cursorIndexOfXpad);
        }
        if (_cursor.isNull(_cursorIndexOfYpad)) {
          _item.ypad = null;
        } else {
          _item.ypad = _cursor.getFloat(_cursorIndexOfYpad);
        }
        if (_cursor.isNull(_cursorIndexOfState)) {
          _item.state = null;
        } else {
          _item.state = _cursor.getInt(_cursorIndexOfState);
        }
        if (_cursor.isNull(_cursorIndexOfStateWeight)) {
          _item.state_weight = null;
        } else {
          _item.state_weight = _cursor.getInt(_cursorIndexOfStateWeight);
        }
        if (_cursor.isNull(_cursorIndexOfBitmap)) {
          _item.bitmap = null;
        } else {
          _item.bitmap = _cursor.getBlob(_cursorIndexOfBitmap);
        }
        if (_cursor.isNull(_cursorIndexOfSvg)) {
          _item.svg = null;
        } else {
          _item.svg = _cursor.getBlob(_cursorIndexOfSvg);
        }
        if (_cursor.isNull(_cursorIndexOfThumb)) {
          _item.thumb = null;
        } else {
          _item.thumb = _cursor.getBlob(_cursorIndexOfThumb);
        }
        if (_cursor.isNull(_cursorIndexOfLastModified)) {
          _item.lastModified = null;
        } else {
          _item.lastModified = _cursor.getLong(_cursorIndexOfLastModified);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FrameDTO getFrame(long boneId, int state) {
    // Uses the same key as deleteFrameOf and loadThumbForFrame. It returns null when no frame
    // matches and the first row when several do.
    final String _sql = "SELECT * FROM frame WHERE bone_id = ? AND state = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, boneId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, state);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFrameid = CursorUtil.getColumnIndexOrThrow(_cursor, "frameid");
      final int _cursorIndexOfBoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "bone_id");
      final int _cursorIndexOfXpad = CursorUtil.getColumnIndexOrThrow(_cursor, "xpad");
      final int _cursorIndexOfYpad = CursorUtil.getColumnIndexOrThrow(_cursor, "ypad");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfStateWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "state_weight");
      final int _cursorIndexOfBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "bitmap");
      final int _cursorIndexOfSvg = CursorUtil.getColumnIndexOrThrow(_cursor, "svg");
      final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      final FrameDTO _result;
      if(_cursor.moveToFirst()) {
        _result = new FrameDTO();
        if (_cursor.isNull(_cursorIndexOfFrameid)) {
          _result.frameid = null;
        } else {
          _result.frameid = _cursor.getInt(_cursorIndexOfFrameid);
        }
        if (_cursor.isNull(_cursorIndexOfBoneId)) {
          _result.bone_id = null;
        } else {
          _result.bone_id = _cursor.getInt(_cursorIndexOfBoneId);
        }
        if (_cursor.isNull(_cursorIndexOfXpad)) {
          _result.xpad = null;
        } else {
          _result.xpad = _cursor.getFloat(_cursorIndexOfXpad);
        }
        if (_cursor.isNull(_cursorIndexOfYpad)) {
          _result.ypad = null;
        } else {
          _result.ypad = _cursor.getFloat(_cursorIndexOfYpad);
        }
        if (_cursor.isNull(_cursorIndexOfState)) {
          _result.state = null;
        } else {
          _result.state = _cursor.getInt(_cursorIndexOfState);
        }
        if (_cursor.isNull(_cursorIndexOfStateWeight)) {
          _result.state_weight = null;
        } else {
          _result.state_weight = _cursor.getInt(_cursorIndexOfStateWeight);
        }
        if (_cursor.isNull(_cursorIndexOfBitmap)) {
          _result.bitmap = null;
        } else {
          _result.bitmap = _cursor.getBlob(_cursorIndexOfBitmap);
        }
        if (_cursor.isNull(_cursorIndexOfSvg)) {
          _result.svg = null;
        } else {
          _result.svg = _cursor.getBlob(_cursorIndexOfSvg);
        }
        if (_cursor.isNull(_cursorIndexOfThumb)) {
          _result.thumb = null;
        } else {
          _result.thumb = _cursor.getBlob(_cursorIndexOfThumb);
        }
        if (_cursor.isNull(_cursorIndexOfLastModified)) {
          _result.lastModified = null;
        } else {
          _result.lastModified = _cursor.getLong(_cursorIndexOfLastModified);
        }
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
  public List<FrameDTO> getLimitedFrames(long boneId, int limit) {
    // Returns the frames of one bone ordered by state and cut to limit rows. For example, states
    // 3, 1 and 2 with limit 2 return states 1 and 2. A limit of 0 gives an empty list, and SQLite
    // treats a negative LIMIT as no limit.
    final String _sql = "SELECT * FROM frame WHERE bone_id = ? ORDER BY state LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, boneId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFrameid = CursorUtil.getColumnIndexOrThrow(_cursor, "frameid");
      final int _cursorIndexOfBoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "bone_id");
      final int _cursorIndexOfXpad = CursorUtil.getColumnIndexOrThrow(_cursor, "xpad");
      final int _cursorIndexOfYpad = CursorUtil.getColumnIndexOrThrow(_cursor, "ypad");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfStateWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "state_weight");
      final int _cursorIndexOfBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "bitmap");
      final int _cursorIndexOfSvg = CursorUtil.getColumnIndexOrThrow(_cursor, "svg");
      final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      final List<FrameDTO> _result = new ArrayList<FrameDTO>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FrameDTO _item;
        _item = new FrameDTO();
        if (_cursor.isNull(_cursorIndexOfFrameid)) {
          _item.frameid = null;
        } else {
          _item.frameid = _cursor.getInt(_cursorIndexOfFrameid);
        }
        if (_cursor.isNull(_cursorIndexOfBoneId)) {
          _item.bone_id = null;
        } else {
          _item.bone_id = _cursor.getInt(_cursorIndexOfBoneId);
        }
        if (_cursor.isNull(_cursorIndexOfXpad)) {
          _item.xpad = null;
        } else {
          _item.xpad = _cursor.getFloat(_cursorIndexOfXpad);
        }
        if (_cursor.isNull(_cursorIndexOfYpad)) {
          _item.ypad = null;
        } else {
          _item.ypad = _cursor.getFloat(_cursorIndexOfYpad);
        }
        if (_cursor.isNull(_cursorIndexOfState)) {
          _item.state = null;
        } else {
          _item.state = _cursor.getInt(_cursorIndexOfState);
        }
        if (_cursor.isNull(_cursorIndexOfStateWeight)) {
          _item.state_weight = null;
        } else {
          _item.state_weight = _cursor.getInt(_cursorIndexOfStateWeight);
        }
        if (_cursor.isNull(_cursorIndexOfBitmap)) {
          _item.bitmap = null;
        } else {
          _item.bitmap = _cursor.getBlob(_cursorIndexOfBitmap);
        }
        if (_cursor.isNull(_cursorIndexOfSvg)) {
          _item.svg = null;
        } else {
          _item.svg = _cursor.getBlob(_cursorIndexOfSvg);
        }
        if (_cursor.isNull(_cursorIndexOfThumb)) {
          _item.thumb = null;
        } else {
          _item.thumb = _cursor.getBlob(_cursorIndexOfThumb);
        }
        if (_cursor.isNull(_cursorIndexOfLastModified)) {
          _item.lastModified = null;
        } else {
          _item.lastModified = _cursor.getLong(_cursorIndexOfLastModified);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Long numberOfMultiframedPictures() {
    // The inner query keeps the bone_ids that have two or more frames, and the outer query counts
    // them. For example, bone 1 with 3 frames, bone 2 with 1 and bone 3 with 2 give 2. GROUP BY
    // puts all frames with a NULL bone_id into one shared group.
    final String _sql = "SELECT count(*) FROM (SELECT bone_id, count(*) FROM frame GROUP BY bone_id HAVING count(*) > 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      // count(*) always yields one row, so the result is 0, not null, when no bone qualifies.
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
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
  public DisplayFrameDTO lightweightFrame(long boneId) {
    // Chooses the frame the same way as loadThumbForBone, lowest state_weight first, but copies
    // out only xpad, ypad, state and bitmap; the other selected columns are ignored.
    final String _sql = "SELECT * FROM frame WHERE bone_id = ? ORDER BY state_weight LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, boneId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfXpad = CursorUtil.getColumnIndexOrThrow(_cursor, "xpad");
      final int _cursorIndexOfYpad = CursorUtil.getColumnIndexOrThrow(_cursor, "ypad");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "bitmap");
      final DisplayFrameDTO _result;
      // Returns null when the bone has no frames.
      if(_cursor.moveToFirst()) {
        _result = new DisplayFrameDTO();
        if (_cursor.isNull(_cursorIndexOfXpad)) {
          _result.xpad = null;
        } else {
          _result.xpad = _cursor.getFloat(_cursorIndexOfXpad);
        }
        if (_cursor.isNull(_cursorIndexOfYpad)) {
          _result.ypad = null;
        } else {
          _result.ypad = _cursor.getFloat(_cursorIndexOfYpad);
        }
        if (_cursor.isNull(_cursorIndexOfState)) {
          _result.state = null;
        } else {
          _result.state = _cursor.getInt(_cursorIndexOfState);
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
      _cursor.close();
      _statement.release();
    }
  }

  // Adds frames to the lists already present in _map, matching each frame's bone_id to a key. It
  // adds no keys and leaves the lists of ids without frames empty.
  private void __fetchRelationshipframeAsruPrinotoStickmanEditor2DataDbFrameDTO(
      final androidx.collection.LongSparseArray<ArrayList<FrameDTO>> _map) {
    // With no keys there is nothing to look up, and this check also avoids building an empty IN ()
    // list.
    if (_map.isEmpty()) {
      return;
    }
    // When there are more keys than Room's bind-parameter cap, RelationUtil splits them into
    // batches under the cap and calls this method for each batch, so no single query here exceeds
    // the cap.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshipframeAsruPrinotoStickmanEditor2DataDbFrameDTO(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `frameid`,`bone_id`,`xpad`,`ypad`,`state`,`state_weight`,`bitmap`,`svg`,`thumb`,`lastModified` FROM `frame` WHERE `bone_id` IN (");
    final int _inputSize = _map.size();
    // Adds one comma-separated ? per key; for example, 3 keys make IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the keys in index order, which for LongSparseArray is ascending key order. The
    // argument index starts at 1, as SQLite requires.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // The bone_id column is looked up and checked rather than thrown on. Without it no row could
      // be matched to a list, so the method returns with the lists unchanged.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "bone_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // These fixed positions match the explicit column list in the SELECT above; if that list is
      // reordered, these values must change with it.
      final int _cursorIndexOfFrameid = 0;
      final int _cursorIndexOfBoneId = 1;
      final int _cursorIndexOfXpad = 2;
      final int _cursorIndexOfYpad = 3;
      final int _cursorIndexOfState = 4;
      final int _cursorIndexOfStateWeight = 5;
      final int _cursorIndexOfBitmap = 6;
      final int _cursorIndexOfSvg = 7;
      final int _cursorIndexOfThumb = 8;
      final int _cursorIndexOfLastModified = 9;
      while (_cursor.moveToNext()) {
        final Long _tmpKey;
        if (_cursor.isNull(_itemKeyIndex)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getLong(_itemKeyIndex);
        }
        if (_tmpKey != null) {
          // A frame is added only when its bone_id has a list in _map.
          final ArrayList<FrameDTO> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final FrameDTO _item_1;
            _item_1 = new FrameDTO();
            if (_cursor.isNull(_cursorIndexOfFrameid)) {
              _item_1.frameid = null;
            } else {
              _item_1.frameid = _cursor.getInt(_cursorIndexOfFrameid);
            }
            if (_cursor.isNull(_cursorIndexOfBoneId)) {
              _item_1.bone_id = null;
            } else {
              _item_1.bone_id = _cursor.getInt(_cursorIndexOfBoneId);
            }
            if (_cursor.isNull(_cursorIndexOfXpad)) {
              _item_1.xpad = null;
            } else {
              _item_1.xpad = _cursor.getFloat(_cursorIndexOfXpad);
            }
            if (_cursor.isNull(_cursorIndexOfYpad)) {
              _item_1.ypad = null;
            } else {
              _item_1.ypad = _cursor.getFloat(_cursorIndexOfYpad);
            }
            if (_cursor.isNull(_cursorIndexOfState)) {
              _item_1.state = null;
            } else {
              _item_1.state = _cursor.getInt(_cursorIndexOfState);
            }
            if (_cursor.isNull(_cursorIndexOfStateWeight)) {
              _item_1.state_weight = null;
            } else {
              _item_1.state_weight = _cursor.getInt(_cursorIndexOfStateWeight);
            }
            if (_cursor.isNull(_cursorIndexOfBitmap)) {
              _item_1.bitmap = null;
            } else {
              _item_1.bitmap = _cursor.getBlob(_cursorIndexOfBitmap);
            }
            if (_cursor.isNull(_cursorIndexOfSvg)) {
              _item_1.svg = null;
            } else {
              _item_1.svg = _cursor.getBlob(_cursorIndexOfSvg);
            }
            if (_cursor.isNull(_cursorIndexOfThumb)) {
              _item_1.thumb = null;
            } else {
              _item_1.thumb = _cursor.getBlob(_cursorIndexOfThumb);
            }
            if (_cursor.isNull(_cursorIndexOfLastModified)) {
              _item_1.lastModified = null;
            } else {
              _item_1.lastModified = _cursor.getLong(_cursorIndexOfLastModified);
            }
            // Appends to the list object held by the map, so the caller, which holds the same
            // list, sees the frame without any copying back.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Returns an empty list: none of the fields mapped here need a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
