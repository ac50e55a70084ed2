/*
 * Concrete Room database behind BonesDatabase: it creates, drops, validates and clears the four
 * tables and hands out DAO instances. createOpenHelper wraps a RoomOpenHelper delegate whose
 * callbacks run as SQLite opens the file. createAllTables runs for a new file and dropAllTables
 * for a destructive migration. onValidateSchema checks the tables on disk against the expected
 * columns, and onOpen turns on foreign keys and starts change tracking. Each DAO getter uses
 * double-checked locking on a volatile field, so every caller of that getter on this instance gets
 * the same DAO object.
 */
package ru.prinoto.stickman.editor2.data.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BonesDatabase_Impl extends BonesDatabase {
  // volatile makes a DAO assigned inside the lock visible to threads that read the field without
  // locking.
  private volatile BoneDAO _boneDAO;

  private volatile OnionDAO _onionDAO;

  private volatile SvgDAO _svgDAO;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The delegate version 11 must equal the @Database version; RoomOpenHelper compares it with
    // the version in the file to decide whether to create, migrate or fall back.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(11) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted bones.
        db.execSQL("CREATE TABLE IF NOT EXISTS `bone` (`bone_id` INTEGER PRIMARY KEY AUTOINCREMENT, `thumb` BLOB)");
        // bitmap and thumb are NOT NULL, matching @NonNull on FrameDTO. ON DELETE CASCADE removes
        // a bone's frames when the bone is deleted, but only while foreign keys are enabled in
        // onOpen.
        db.execSQL("CREATE TABLE IF NOT EXISTS `frame` (`frameid` INTEGER PRIMARY KEY AUTOINCREMENT, `bone_id` INTEGER, `xpad` REAL, `ypad` REAL, `state` INTEGER, `state_weight` INTEGER, `bitmap` BLOB NOT NULL, `svg` BLOB, `thumb` BLOB NOT NULL, `lastModified` INTEGER, FOREIGN KEY(`bone_id`) REFERENCES `bone`(`bone_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE TABLE IF NOT EXISTS `onion` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `bm` BLOB, `xpad` REAL, `ypad` REAL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `svg_embedded` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `storedBmId` TEXT, `bitmap` BLOB)");
        // Room keeps its identity hash in this table and checks it on later opens to detect a
        // schema that changed while the version stayed the same.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6a0eaaad710034742734963ccf38c333')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // After the four tables are dropped, each registered callback is told that a destructive
        // migration happened.
        db.execSQL("DROP TABLE IF EXISTS `bone`");
        db.execSQL("DROP TABLE IF EXISTS `frame`");
        db.execSQL("DROP TABLE IF EXISTS `onion`");
        db.execSQL("DROP TABLE IF EXISTS `svg_embedded`");
        // Reads mCallbacks once into a local, so the null check and the loop see the same list.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs only for a new file, after createAllTables has built the tables.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the open connection for the base class before the tracker is set up on it.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up tracking of changes to the four tables so Room can notify observers.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes FTS sync triggers before any migration runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Each Column lists name, type, the not-null flag and the primary key position, which is 1
        // for the key and 0 for other columns. All four bone fields here must match the CREATE
        // statement above.
        final HashMap<String, TableInfo.Column> _columnsBone = new HashMap<String, TableInfo.Column>(2);
        _columnsBone.put("bone_id", new TableInfo.Column("bone_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBone.put("thumb", new TableInfo.Column("thumb", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBone = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBone = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBone = new TableInfo("bone", _columnsBone, _foreignKeysBone, _indicesBone);
        // TableInfo.read reads the actual schema from the file. Any difference in columns, foreign
        // keys or indices fails the open, and the message shows both the expected and the found
        // schema.
        final TableInfo _existingBone = TableInfo.read(db, "bone");
        if (!_infoBone.equals(_existingBone)) {
          return new RoomOpenHelper.ValidationResult(false, "bone(ru.prinoto.stickman.editor2.data.db.BoneDTO).\n"
                  + " Expected:\n" + _infoBone + "\n"
                  + " Found:\n" + _existingBone);
        }
        // Ten columns, of which only bitmap and thumb are not null.
        final HashMap<String, TableInfo.Column> _columnsFrame = new HashMap<String, TableInfo.Column>(10);
        _columnsFrame.put("frameid", new TableInfo.Column("frameid", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrame.put("bone_id", new TableInfo.Column("bone_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrame.put("xpad", new TableInfo.Column("xpad", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrame.put("ypad", new TableInfo.Column("ypad", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrame.put("state", new TableInfo.Column("state", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrame.put("state_weight", new TableInfo.Column("state_weight", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrame.put("bitmap", new TableInfo.Column("bitmap", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrame.put("svg", new TableInfo.Column("svg", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrame.put("thumb", new TableInfo.Column("thumb", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrame.put("lastModified", new TableInfo.Column("lastModified", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFrame = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the referenced table, the delete action CASCADE, the update action NO
        // ACTION, the child columns and the parent columns, matching the clause in
        // createAllTables.
        _foreignKeysFrame.add(new TableInfo.ForeignKey("bone", "CASCADE", "NO ACTION", Arrays.asList("bone_id"), Arrays.asList("bone_id")));
        final HashSet<TableInfo.Index> _indicesFrame = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFrame = new TableInfo("frame", _columnsFrame, _foreignKeysFrame, _indicesFrame);
        final TableInfo _existingFrame = TableInfo.read(db, "frame");
        if (!_infoFrame.equals(_existingFrame)) {
          return new RoomOpenHelper.ValidationResult(false, "frame(ru.prinoto.stickman.editor2.data.db.FrameDTO).\n"
                  + " Expected:\n" + _infoFrame + "\n"
                  + " Found:\n" + _existingFrame);
        }
        // The onion table has four nullable columns and no keys to other tables.
        final HashMap<String, TableInfo.Column> _columnsOnion = new HashMap<String, TableInfo.Column>(4);
        _columnsOnion.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnion.put("bm", new TableInfo.Column("bm", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnion.put("xpad", new TableInfo.Column("xpad", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnion.put("ypad", new TableInfo.Column("ypad", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOnion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOnion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOnion = new TableInfo("onion", _columnsOnion, _foreignKeysOnion, _indicesOnion);
        final TableInfo _existingOnion = TableInfo.read(db, "onion");
        if (!_infoOnion.equals(_existingOnion)) {
          return new RoomOpenHelper.ValidationResult(false, "onion(ru.prinoto.stickman.editor2.data.db.OnionDTO).\n"
                  + " Expected:\n" + _infoOnion + "\n"
                  + " Found:\n" + _existingOnion);
        }
        // The svg_embedded table stores its string id as a plain TEXT column, with no unique
        // index.
        final HashMap<String, TableInfo.Column> _columnsSvgEmbedded = new HashMap<String, TableInfo.Column>(3);
        _columnsSvgEmbedded.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSvgEmbedded.put("storedBmId", new TableInfo.Column("storedBmId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSvgEmbedded.put("bitmap", new TableInfo.Column("bitmap", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSvgEmbedded = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSvgEmbedded = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSvgEmbedded = new TableInfo("svg_embedded", _columnsSvgEmbedded, _foreignKeysSvgEmbedded, _indicesSvgEmbedded);
        final TableInfo _existingSvgEmbedded = TableInfo.read(db, "svg_embedded");
        if (!_infoSvgEmbedded.equals(_existingSvgEmbedded)) {
          return new RoomOpenHelper.ValidationResult(false, "svg_embedded(ru.prinoto.stickman.editor2.data.db.SvgBitmapDTO).\n"
                  + " Expected:\n" + _infoSvgEmbedded + "\n"
                  + " Found:\n" + _existingSvgEmbedded);
        }
        // All four tables matched, so the open goes on.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6a0eaaad710034742734963ccf38c333", "f9f9098631473f0447fc9879e3fad01c");
    // Passes the configured database name and the callback above to the SQLite helper factory
    // chosen in the configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and the tracker watches
    // only the four base tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "bone","frame","onion","svg_embedded");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Defers foreign key checks until commit, so the order of the deletes between bone and frame
      // can't fail the constraint partway through.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `bone`");
      _db.execSQL("DELETE FROM `frame`");
      _db.execSQL("DELETE FROM `onion`");
      _db.execSQL("DELETE FROM `svg_embedded`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, even on failure. It forces a WAL checkpoint and, when no
      // outer transaction is still open, runs VACUUM to shrink the file, since SQLite refuses
      // VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps each DAO interface to the type converter classes its implementation requires.
    _typeConvertersMap.put(BoneDAO.class, BoneDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(OnionDAO.class, OnionDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(SvgDAO.class, SvgDAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so a version change falls back to the destructive migration
    // set in BonesDatabase.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public BoneDAO boneDao() {
    // Fast path without the lock. The second null check inside the lock keeps two racing threads
    // from each creating a DAO.
    if (_boneDAO != null) {
      return _boneDAO;
    } else {
      synchronized(this) {
        if(_boneDAO == null) {
          _boneDAO = new BoneDAO_Impl(this);
        }
        return _boneDAO;
      }
    }
  }

  @Override
  public OnionDAO onionDao() {
    // Same double-checked pattern as boneDao, for the onion DAO.
    if (_onionDAO != null) {
      return _onionDAO;
    } else {
      synchronized(this) {
        if(_onionDAO == null) {
          _onionDAO = new OnionDAO_Impl(this);
        }
        return _onionDAO;
      }
    }
  }

  @Override
  public SvgDAO svgDao() {
    // Same double-checked pattern, for the DAO that SvgBitmapsRepository uses.
    if (_svgDAO != null) {
      return _svgDAO;
    } else {
      synchronized(this) {
        if(_svgDAO == null) {
          _svgDAO = new SvgDAO_Impl(this);
        }
        return _svgDAO;
      }
    }
  }
}
