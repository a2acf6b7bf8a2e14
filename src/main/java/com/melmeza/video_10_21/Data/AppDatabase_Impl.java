/*
 * Implements the app's Room database with three tables, where local_recording and TwilioSid rows
 * each belong to a RecordingSession row through recordingSessionId and are deleted with it.
 * createOpenHelper wires a RoomOpenHelper delegate at schema version 13 that creates, drops,
 * validates and opens the tables. The 12-to-13 step comes from getAutoMigrations. The DAO getters
 * build each DAO once, lazily, and share it across threads. clearAllTables empties all three
 * tables in one transaction and then compacts the file.
 */
package com.melmeza.video_10_21.Data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.melmeza.video_10_21.Data.LocalRecording.LocalRecordingDao;
import com.melmeza.video_10_21.Data.LocalRecording.LocalRecordingDao_Impl;
import com.melmeza.video_10_21.Data.RecordingSession.RecordingSessionDao;
import com.melmeza.video_10_21.Data.RecordingSession.RecordingSessionDao_Impl;
import com.melmeza.video_10_21.Data.TwilioSid.TwilioSidDao;
import com.melmeza.video_10_21.Data.TwilioSid.TwilioSidDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // volatile so that the double-checked locking in the getters below hands other threads a fully
  // constructed DAO.
  private volatile LocalRecordingDao _localRecordingDao;

  private volatile TwilioSidDao _twilioSidDao;

  private volatile RecordingSessionDao _recordingSessionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 13 must describe exactly what createAllTables builds. Room compares it with the
    // version stored in the file to decide between creating, migrating or opening as is.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(13) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // This column list must match the expected set in onValidateSchema one for one. For
        // example, userId is nullable TEXT, the same shape the 12-to-13 migration adds. ON DELETE
        // CASCADE removes a session's recordings when the session row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `local_recording` (`uId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `encryptedSymmetricKey` TEXT, `iv` TEXT, `algorithm` TEXT, `filePath` TEXT NOT NULL, `encryptedHmacKey` TEXT, `env` TEXT NOT NULL, `fileHash` TEXT, `dateTimeRecordingStarted` INTEGER NOT NULL, `dateTimeRecordingEnded` INTEGER NOT NULL, `dateTimeCreated` INTEGER NOT NULL, `dateTimeUploadLastAttempted` INTEGER, `dateTimeUploadCompleted` INTEGER, `markedForDeletion` INTEGER NOT NULL, `dateTimeDeleted` INTEGER, `uploadStatus` TEXT NOT NULL, `uploadCriteria` TEXT NOT NULL, `keyAlias` TEXT, `keyStoreToken` TEXT, `userId` TEXT, `recordingSessionId` TEXT NOT NULL, FOREIGN KEY(`recordingSessionId`) REFERENCES `RecordingSession`(`recordingSessionId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexing the foreign-key column keeps cascading deletes and per-session lookups from
        // scanning the whole table.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_local_recording_recordingSessionId` ON `local_recording` (`recordingSessionId`)");
        // Creating the parent after local_recording is accepted because SQLite does not check the
        // referenced table when a table is created, only when foreign keys are enforced on writes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecordingSession` (`recordingSessionId` TEXT NOT NULL, `dateTimeUploaded` INTEGER, PRIMARY KEY(`recordingSessionId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TwilioSid` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `recordingSessionId` TEXT NOT NULL, `participantSid` TEXT NOT NULL, `roomSid` TEXT NOT NULL, FOREIGN KEY(`recordingSessionId`) REFERENCES `RecordingSession`(`recordingSessionId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_TwilioSid_recordingSessionId` ON `TwilioSid` (`recordingSessionId`)");
        // Row 42 of the master table stores the identity hash. On open, Room compares it with the
        // hash handed to the helper to catch a schema that changed without a version change.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '87d284f21e16c5567cc7d1821d02f58a')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `local_recording`");
        _db.execSQL("DROP TABLE IF EXISTS `RecordingSession`");
        _db.execSQL("DROP TABLE IF EXISTS `TwilioSid`");
        // After the tables are gone, every registered callback is told of the destructive
        // migration so it can react to the lost data.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs only for a newly created database file, after createAllTables has built the schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // The tracker is set up on this open connection so that observers of the three tables
        // receive change notices.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Before any migration step, the sync triggers Room keeps for full-text tables are removed
        // so the step can alter tables without them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what the file holds. The
        // first mismatch returns a failed result showing the expected and found layouts, and later
        // tables are not checked. Column arguments are name, type, not-null, primary-key position
        // (1 for the key, 0 otherwise) and default.
        final HashMap<String, TableInfo.Column> _columnsLocalRecording = new HashMap<String, TableInfo.Column>(21);
        _columnsLocalRecording.put("uId", new TableInfo.Column("uId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRecording.put("encryptedSymmetricKey", new TableInfo.Column("encryptedSymmetricKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRecording.put("iv", new TableInfo.Column("iv", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRecording.put("algorithm", new TableInfo.Column("algorithm", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRecording.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRecording.put("encryptedHmacKey", new TableInfo.Column("encryptedHmacKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRecording.put("env", new TableInfo.Column("env", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRecording.put("fileHash", new TableInfo.Column("fileHash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRecording.put("dateTimeRecordingStarted", new TableInfo.Column("dateTimeRecordingStarted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRecording.put("dateTimeRecordingEnded", new TableInfo.Column("dateTimeRecordingEnded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRecording.put("dateTimeCreated", new TableInfo.Column("dateTimeCreated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRecording.put("dateTimeUploadLastAttempted", new TableInfo.Column("dateTimeUploadLastAttempted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRecording.put("dateTimeUploadCompleted", new TableInfo.Column("dateTimeUploadCompleted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRecording.put("markedForDeletion", new TableInfo.Column("markedForDeletion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRecording.put("dateTimeDeleted", new TableInfo.Column("dateTimeDeleted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRecording.put("uploadStatus", new TableInfo.Column("uploadStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRecording.put("uploadCriteria", new TableInfo.Column("uploadCriteria", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRecording.put("keyAlias", new TableInfo.Column("keyAlias", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRecording.put("keyStoreToken", new TableInfo.Column("keyStoreToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRecording.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRecording.put("recordingSessionId", new TableInfo.Column("recordingSessionId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalRecording = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments run referenced table, on-delete, on-update. So "CASCADE", "NO ACTION"
        // mirrors ON DELETE CASCADE ON UPDATE NO ACTION in the CREATE statement.
        _foreignKeysLocalRecording.add(new TableInfo.ForeignKey("RecordingSession", "CASCADE", "NO ACTION",Arrays.asList("recordingSessionId"),Arrays.asList("recordingSessionId")));
        final HashSet<TableInfo.Index> _indicesLocalRecording = new HashSet<TableInfo.Index>(1);
        _indicesLocalRecording.add(new TableInfo.Index("index_local_recording_recordingSessionId", false, Arrays.asList("recordingSessionId"),Arrays.asList("ASC")));
        final TableInfo _infoLocalRecording = new TableInfo("local_recording", _columnsLocalRecording, _foreignKeysLocalRecording, _indicesLocalRecording);
        // Reads the live columns, foreign keys and indices of the table so they can be compared
        // with the expected description above.
        final TableInfo _existingLocalRecording = TableInfo.read(_db, "local_recording");
        if (! _infoLocalRecording.equals(_existingLocalRecording)) {
          return new RoomOpenHelper.ValidationResult(false, "local_recording(com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecording).\n"
                  + " Expected:\n" + _infoLocalRecording + "\n"
                  + " Found:\n" + _existingLocalRecording);
        }
        final HashMap<String, TableInfo.Column> _columnsRecordingSession = new HashMap<String, TableInfo.Column>(2);
        _columnsRecordingSession.put("recordingSessionId", new TableInfo.Column("recordingSessionId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordingSession.put("dateTimeUploaded", new TableInfo.Column("dateTimeUploaded", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecordingSession = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecordingSession = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecordingSession = new TableInfo("RecordingSession", _columnsRecordingSession, _foreignKeysRecordingSession, _indicesRecordingSession);
        final TableInfo _existingRecordingSession = TableInfo.read(_db, "RecordingSession");
        if (! _infoRecordingSession.equals(_existingRecordingSession)) {
          return new RoomOpenHelper.ValidationResult(false, "RecordingSession(com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.RecordingSession).\n"
                  + " Expected:\n" + _infoRecordingSession + "\n"
                  + " Found:\n" + _existingRecordingSession);
        }
        final HashMap<String, TableInfo.Column> _columnsTwilioSid = new HashMap<String, TableInfo.Column>(4);
        _columnsTwilioSid.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTwilioSid.put("recordingSessionId", new TableInfo.Column("recordingSessionId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTwilioSid.put("participantSid", new TableInfo.Column("participantSid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTwilioSid.put("roomSid", new TableInfo.Column("roomSid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTwilioSid = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysTwilioSid.add(new TableInfo.ForeignKey("RecordingSession", "CASCADE", "NO ACTION",Arrays.asList("recordingSessionId"),Arrays.asList("recordingSessionId")));
        final HashSet<TableInfo.Index> _indicesTwilioSid = new HashSet<TableInfo.Index>(1);
        _indicesTwilioSid.add(new TableInfo.Index("index_TwilioSid_recordingSessionId", false, Arrays.asList("recordingSessionId"),Arrays.asList("ASC")));
        final TableInfo _infoTwilioSid = new TableInfo("TwilioSid", _columnsTwilioSid, _foreignKeysTwilioSid, _indicesTwilioSid);
        final TableInfo _existingTwilioSid = TableInfo.read(_db, "TwilioSid");
        if (! _infoTwilioSid.equals(_existingTwilioSid)) {
          return new RoomOpenHelper.ValidationResult(false, "TwilioSid(com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.TwilioSid).\n"
                  + " Expected:\n" + _infoTwilioSid + "\n"
                  + " Found:\n" + _existingTwilioSid);
        }
        // Reached only when all three tables matched their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "87d284f21e16c5567cc7d1821d02f58a", "03ef061da887f3929b707804b6bff1cf");
    // The helper opens the file named by the configuration and routes its lifecycle events to the
    // callback above. The factory also comes from the configuration, so the SQLite backend is
    // chosen by whoever built it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No full-text shadow tables or views exist, so both maps are empty and only the three named
    // tables are watched for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "local_recording","RecordingSession","TwilioSid");
  }

  @Override
  public void clearAllTables() {
    // Fails fast on the main thread, because the deletes, checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Foreign-key checks are deferred until commit, so the order of the three deletes cannot
      // break a constraint midway. At commit every table is empty, so no row is left pointing at a
      // missing session.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `local_recording`");
      _db.execSQL("DELETE FROM `RecordingSession`");
      _db.execSQL("DELETE FROM `TwilioSid`");
      super.setTransactionSuccessful();
    } finally {
      // Ending the transaction in finally rolls the deletes back if any of them threw.
      super.endTransaction();
      // A full checkpoint copies the write-ahead log into the main file before compaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When this is called within an outer
      // transaction, the rows are still deleted but the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converter classes its implementation needs, so Room can
    // verify them when building the database.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(LocalRecordingDao.class, LocalRecordingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TwilioSidDao.class, TwilioSidDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RecordingSessionDao.class, RecordingSessionDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because the only auto-migration needs no spec class.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Builds a fresh migration object on each call. Room uses it when it finds a file at version
    // 12.
    return Arrays.asList(new AppDatabase_AutoMigration_12_13_Impl());
  }

  @Override
  public LocalRecordingDao localRecordingDao() {
    // The fast path reads without locking. Only callers arriving while the field is still null
    // synchronize, and the second null check inside stops two such threads from each building a
    // DAO.
    if (_localRecordingDao != null) {
      return _localRecordingDao;
    } else {
      synchronized(this) {
        if(_localRecordingDao == null) {
          _localRecordingDao = new LocalRecordingDao_Impl(this);
        }
        return _localRecordingDao;
      }
    }
  }

  @Override
  public TwilioSidDao twilioSidDao() {
    // Same double-checked lazy creation as localRecordingDao, guarded by the same lock on this
    // database.
    if (_twilioSidDao != null) {
      return _twilioSidDao;
    } else {
      synchronized(this) {
        if(_twilioSidDao == null) {
          _twilioSidDao = new TwilioSidDao_Impl(this);
        }
        return _twilioSidDao;
      }
    }
  }

  @Override
  public RecordingSessionDao recordingSessionDao() {
    // Same double-checked lazy creation as the other getters. All three share this object's
    // monitor, so first calls to different DAOs briefly wait on each other.
    if (_recordingSessionDao != null) {
      return _recordingSessionDao;
    } else {
      synchronized(this) {
        if(_recordingSessionDao == null) {
          _recordingSessionDao = new RecordingSessionDao_Impl(this);
        }
        return _recordingSessionDao;
      }
    }
  }
}
