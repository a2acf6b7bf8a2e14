/*
 * Stores and loads LocalRecording objects in the local_recording table through Room and SQLite.
 * Writes use three statement adapters built once in the constructor (insert, delete by uId,
 * full-row update) and one shared delete statement, each run inside a transaction by
 * CoroutinesRoom as a suspend call. Reads bind arguments to a pooled RoomSQLiteQuery, walk the
 * cursor and rebuild each entity column by column, then return a list, a single row, a re-querying
 * Flow or a PagingSource. Every write and read shares the date converter, the lazily fetched
 * criteria converter and the two status mappers, which must agree with each other and with the
 * status literals in the SQL.
 */
package com.melmeza.video_10_21.Data.LocalRecording;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.paging.PagingSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melmeza.video_10_21.Data.DateConverter;
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecording;
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadCriteria;
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadCriteriaListConverter;
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LocalRecordingDao_Impl implements LocalRecordingDao {
  // Database handle that every adapter, statement and query in this class runs against; it also
  // supplies the upload-criteria converter through getTypeConverter.
  private final RoomDatabase __db;

  // Built once and reused by insert and insertAll. Its 21 placeholders must line up, in order,
  // with the 21 bind calls in its bind method.
  private final EntityInsertionAdapter<LocalRecording> __insertionAdapterOfLocalRecording;

  // Converts each Date field to a Long before binding and back after reading. A null Long from
  // fromDate makes the bind methods write SQL NULL; a null Date from toDate makes the readers
  // throw for the three required date columns.
  private final DateConverter __dateConverter = new DateConverter();

  // Adapter used only by deleteRecording; it matches rows by uId alone, so the other fields of the
  // passed entity play no part.
  private final EntityDeletionOrUpdateAdapter<LocalRecording> __deletionAdapterOfLocalRecording;

  // Adapter used by update; it rewrites every column of the row whose uId matches the entity's
  // uId.
  private final EntityDeletionOrUpdateAdapter<LocalRecording> __updateAdapterOfLocalRecording;

  // Compiled once and reused, so deleteAllCompletedRecordings must acquire it before use and
  // release it afterwards.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCompleted;

  // Left null until the first call to __getUploadCriteriaListConverter, which fetches it from the
  // database and caches it here; code should read it only through that getter.
  private UploadCriteriaListConverter __uploadCriteriaListConverter;

  public LocalRecordingDao_Impl(RoomDatabase __db) {
    // The adapters below only capture the database here; their SQL is compiled when a write first
    // needs the statement.
    this.__db = __db;
    this.__insertionAdapterOfLocalRecording = new EntityInsertionAdapter<LocalRecording>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uId of 0 into NULL, so an entity that has not been given an id yet
        // can be inserted; if uId is the integer primary key, SQLite then picks the next rowid,
        // which insertAndReturnId hands back. OR ABORT makes any constraint conflict throw instead
        // of skipping or replacing the row.
        return "INSERT OR ABORT INTO `local_recording` (`uId`,`encryptedSymmetricKey`,`iv`,`algorithm`,`filePath`,`encryptedHmacKey`,`env`,`fileHash`,`dateTimeRecordingStarted`,`dateTimeRecordingEnded`,`dateTimeCreated`,`dateTimeUploadLastAttempted`,`dateTimeUploadCompleted`,`markedForDeletion`,`dateTimeDeleted`,`uploadStatus`,`uploadCriteria`,`keyAlias`,`keyStoreToken`,`userId`,`recordingSessionId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalRecording value) {
        // uId is a primitive long, so it is bound without a null check; a value of 0 reaches the
        // SQL as 0 and nullif turns it into NULL there.
        stmt.bindLong(1, value.getUId());
        // Each nullable String column follows the same rule: a null field binds SQL NULL, any
        // other value binds as TEXT. Placeholder numbers start at 1 and must keep the column order
        // of the INSERT.
        if (value.getEncryptedSymmetricKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEncryptedSymmetricKey());
        }
        if (value.getIv() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIv());
        }
        if (value.getAlgorithm() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAlgorithm());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFilePath());
        }
        if (value.getEncryptedHmacKey() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEncryptedHmacKey());
        }
        if (value.getEnv() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEnv());
        }
        if (value.getFileHash() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFileHash());
        }
        final Long _tmp;
        // Date fields go through the converter first and are bound as integers; a Date that
        // converts to null, including a null field if the converter passes null through, is stored
        // as NULL.
        _tmp = __dateConverter.fromDate(value.getDateTimeRecordingStarted());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = __dateConverter.fromDate(value.getDateTimeRecordingEnded());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = __dateConverter.fromDate(value.getDateTimeCreated());
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_2);
        }
        final Long _tmp_3;
        _tmp_3 = __dateConverter.fromDate(value.getDateTimeUploadLastAttempted());
        if (_tmp_3 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_3);
        }
        final Long _tmp_4;
        _tmp_4 = __dateConverter.fromDate(value.getDateTimeUploadCompleted());
        if (_tmp_4 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_4);
        }
        final int _tmp_5;
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false; the
        // readers treat any non-zero value as true.
        _tmp_5 = value.getMarkedForDeletion() ? 1 : 0;
        stmt.bindLong(14, _tmp_5);
        final Long _tmp_6;
        _tmp_6 = __dateConverter.fromDate(value.getDateTimeDeleted());
        if (_tmp_6 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_6);
        }
        if (value.getUploadStatus() == null) {
          stmt.bindNull(16);
        } else {
          // The status is written as the constant's name text, for example
          // UploadStatus.IN_PROGRESS becomes "IN_PROGRESS", which is what the literal 'COMPLETED'
          // in the delete statement and the CASE in the paging query compare against.
          stmt.bindString(16, __UploadStatus_enumToString(value.getUploadStatus()));
        }
        final String _tmp_7;
        // The criteria list is stored as one JSON text column; if the converter returns null the
        // column is written as NULL, and reading it back hands that NULL to
        // jsonStringToUploadCriteria.
        _tmp_7 = __getUploadCriteriaListConverter().uploadCriteriaToJsonString(value.getUploadCriteria());
        if (_tmp_7 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_7);
        }
        if (value.getKeyAlias() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getKeyAlias());
        }
        if (value.getKeyStoreToken() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getKeyStoreToken());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getUserId());
        }
        if (value.getRecordingSessionId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getRecordingSessionId());
        }
      }
    };
    // Deleting by uId means an entity whose uId matches no row deletes nothing and raises no
    // error.
    this.__deletionAdapterOfLocalRecording = new EntityDeletionOrUpdateAdapter<LocalRecording>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `local_recording` WHERE `uId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalRecording value) {
        // Only the key is bound; placeholder 1 is the uId in the WHERE clause.
        stmt.bindLong(1, value.getUId());
      }
    };
    this.__updateAdapterOfLocalRecording = new EntityDeletionOrUpdateAdapter<LocalRecording>(__db) {
      @Override
      public String createQuery() {
        // Sets every column, uId included, then matches on the old uId. Since uId is bound to the
        // same value in both places the key does not change. OR REPLACE means a uniqueness
        // conflict on another column removes the conflicting row instead of failing the update.
        return "UPDATE OR REPLACE `local_recording` SET `uId` = ?,`encryptedSymmetricKey` = ?,`iv` = ?,`algorithm` = ?,`filePath` = ?,`encryptedHmacKey` = ?,`env` = ?,`fileHash` = ?,`dateTimeRecordingStarted` = ?,`dateTimeRecordingEnded` = ?,`dateTimeCreated` = ?,`dateTimeUploadLastAttempted` = ?,`dateTimeUploadCompleted` = ?,`markedForDeletion` = ?,`dateTimeDeleted` = ?,`uploadStatus` = ?,`uploadCriteria` = ?,`keyAlias` = ?,`keyStoreToken` = ?,`userId` = ?,`recordingSessionId` = ? WHERE `uId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalRecording value) {
        // Placeholders 1 to 21 repeat the insert's column order and null handling exactly;
        // placeholder 22 is the WHERE key bound at the end.
        stmt.bindLong(1, value.getUId());
        if (value.getEncryptedSymmetricKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEncryptedSymmetricKey());
        }
        if (value.getIv() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIv());
        }
        if (value.getAlgorithm() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAlgorithm());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFilePath());
        }
        if (value.getEncryptedHmacKey() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEncryptedHmacKey());
        }
        if (value.getEnv() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEnv());
        }
        if (value.getFileHash() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFileHash());
        }
        final Long _tmp;
        _tmp = __dateConverter.fromDate(value.getDateTimeRecordingStarted());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = __dateConverter.fromDate(value.getDateTimeRecordingEnded());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = __dateConverter.fromDate(value.getDateTimeCreated());
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_2);
        }
        final Long _tmp_3;
        _tmp_3 = __dateConverter.fromDate(value.getDateTimeUploadLastAttempted());
        if (_tmp_3 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_3);
        }
        final Long _tmp_4;
        _tmp_4 = __dateConverter.fromDate(value.getDateTimeUploadCompleted());
        if (_tmp_4 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_4);
        }
        final int _tmp_5;
        _tmp_5 = value.getMarkedForDeletion() ? 1 : 0;
        stmt.bindLong(14, _tmp_5);
        final Long _tmp_6;
        _tmp_6 = __dateConverter.fromDate(value.getDateTimeDeleted());
        if (_tmp_6 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_6);
        }
        if (value.getUploadStatus() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, __UploadStatus_enumToString(value.getUploadStatus()));
        }
        final String _tmp_7;
        _tmp_7 = __getUploadCriteriaListConverter().uploadCriteriaToJsonString(value.getUploadCriteria());
        if (_tmp_7 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_7);
        }
        if (value.getKeyAlias() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getKeyAlias());
        }
        if (value.getKeyStoreToken() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getKeyStoreToken());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getUserId());
        }
        if (value.getRecordingSessionId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getRecordingSessionId());
        }
        // Binds the uId a second time for the WHERE clause, so the row to change is found by the
        // entity's own id; an id with no row updates nothing and update returns 0.
        stmt.bindLong(22, value.getUId());
      }
    };
    this.__preparedStmtOfDeleteAllCompleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The literal must equal the text __UploadStatus_enumToString writes for COMPLETED;
        // renaming the enum constant without changing this string would make the delete match
        // nothing.
        final String _query = "DELETE FROM local_recording WHERE uploadStatus = 'COMPLETED'";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<LocalRecording> localRecording,
      final Continuation<? super Unit> continuation) {
    // The true flag runs the callable as a write inside a transaction on Room's transaction
    // executor and suspends the caller until it finishes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // All rows go in under one transaction: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row already written, so the list is stored
        // whole or not at all.
        __db.beginTransaction();
        try {
          // Each element is bound and run through the same compiled INSERT OR ABORT; an empty list
          // runs nothing and commits an empty transaction.
          __insertionAdapterOfLocalRecording.insert(localRecording);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final LocalRecording localRecording,
      final Continuation<? super Long> continuation) {
    // Suspends until the row is written and resumes the caller with the new row id.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the SQLite rowid of the new row; when uId was 0 this is the id SQLite
          // assigned. A constraint conflict throws instead of returning.
          long _result = __insertionAdapterOfLocalRecording.insertAndReturnId(localRecording);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteRecording(final LocalRecording localRecording,
      final Continuation<? super Unit> continuation) {
    // Suspends until the delete commits; the caller gets no count of removed rows.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity's uId into the DELETE; an exception here skips
          // setTransactionSuccessful, so endTransaction rolls the change back.
          __deletionAdapterOfLocalRecording.handle(localRecording);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final LocalRecording localRecording,
      final Continuation<? super Integer> continuation) {
    // Resumes the caller with the number of rows changed, which is 0 when no row has the entity's
    // uId and 1 when one does.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        int _total = 0;
        __db.beginTransaction();
        try {
          // handle returns the rows affected by this single statement; the sum starts at 0 and
          // holds just this one result.
          _total += __updateAdapterOfLocalRecording.handle(localRecording);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAllCompletedRecordings(final Continuation<? super Unit> continuation) {
    // Suspends until every row whose uploadStatus text is 'COMPLETED' is removed; rows whose
    // status is NULL or any other value are kept.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction opens and must be released exactly
        // once, which the finally block below does.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCompleted.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released only after endTransaction, so the shared statement goes back for reuse
          // whether the delete committed, rolled back or threw.
          __preparedStmtOfDeleteAllCompleted.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(final Continuation<? super List<LocalRecording>> continuation) {
    // Returns every row, newest dateTimeCreated first; no filter on deletion flags or status is
    // applied.
    final String _sql = "SELECT * FROM local_recording ORDER BY dateTimeCreated DESC";
    // Takes a pooled query with 0 bind arguments; it must go back to the pool through release
    // after the cursor is closed, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Links coroutine cancellation to SQLite, so cancelling the caller can stop the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs the read without opening a transaction; the cancellation signal is
    // passed so a cancelled coroutine aborts it.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LocalRecording>>() {
      @Override
      public List<LocalRecording> call() throws Exception {
        // Runs the query with no cancellation signal of its own; the cursor has to be closed in
        // the finally block on every path.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name once per query instead of by position, so the order of
          // columns in SELECT * does not matter; a missing column throws before any row is read.
          final int _cursorIndexOfUId = CursorUtil.getColumnIndexOrThrow(_cursor, "uId");
          final int _cursorIndexOfEncryptedSymmetricKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptedSymmetricKey");
          final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
          final int _cursorIndexOfAlgorithm = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithm");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfEncryptedHmacKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptedHmacKey");
          final int _cursorIndexOfEnv = CursorUtil.getColumnIndexOrThrow(_cursor, "env");
          final int _cursorIndexOfFileHash = CursorUtil.getColumnIndexOrThrow(_cursor, "fileHash");
          final int _cursorIndexOfDateTimeRecordingStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeRecordingStarted");
          final int _cursorIndexOfDateTimeRecordingEnded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeRecordingEnded");
          final int _cursorIndexOfDateTimeCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeCreated");
          final int _cursorIndexOfDateTimeUploadLastAttempted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeUploadLastAttempted");
          final int _cursorIndexOfDateTimeUploadCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeUploadCompleted");
          final int _cursorIndexOfMarkedForDeletion = CursorUtil.getColumnIndexOrThrow(_cursor, "markedForDeletion");
          final int _cursorIndexOfDateTimeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeDeleted");
          final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
          final int _cursorIndexOfUploadCriteria = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadCriteria");
          final int _cursorIndexOfKeyAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "keyAlias");
          final int _cursorIndexOfKeyStoreToken = CursorUtil.getColumnIndexOrThrow(_cursor, "keyStoreToken");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfRecordingSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordingSessionId");
          // getCount sizes the list up front; an empty table gives an empty list, not null.
          final List<LocalRecording> _result = new ArrayList<LocalRecording>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LocalRecording _item;
            final long _tmpUId;
            // uId is read without a null check because the entity holds it as a primitive long.
            _tmpUId = _cursor.getLong(_cursorIndexOfUId);
            final String _tmpEncryptedSymmetricKey;
            // Nullable text columns are checked with isNull first, so SQL NULL becomes Java null
            // rather than whatever getString would give for it.
            if (_cursor.isNull(_cursorIndexOfEncryptedSymmetricKey)) {
              _tmpEncryptedSymmetricKey = null;
            } else {
              _tmpEncryptedSymmetricKey = _cursor.getString(_cursorIndexOfEncryptedSymmetricKey);
            }
            final String _tmpIv;
            if (_cursor.isNull(_cursorIndexOfIv)) {
              _tmpIv = null;
            } else {
              _tmpIv = _cursor.getString(_cursorIndexOfIv);
            }
            final String _tmpAlgorithm;
            if (_cursor.isNull(_cursorIndexOfAlgorithm)) {
              _tmpAlgorithm = null;
            } else {
              _tmpAlgorithm = _cursor.getString(_cursorIndexOfAlgorithm);
            }
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            final String _tmpEncryptedHmacKey;
            if (_cursor.isNull(_cursorIndexOfEncryptedHmacKey)) {
              _tmpEncryptedHmacKey = null;
            } else {
              _tmpEncryptedHmacKey = _cursor.getString(_cursorIndexOfEncryptedHmacKey);
            }
            final String _tmpEnv;
            if (_cursor.isNull(_cursorIndexOfEnv)) {
              _tmpEnv = null;
            } else {
              _tmpEnv = _cursor.getString(_cursorIndexOfEnv);
            }
            final String _tmpFileHash;
            if (_cursor.isNull(_cursorIndexOfFileHash)) {
              _tmpFileHash = null;
            } else {
              _tmpFileHash = _cursor.getString(_cursorIndexOfFileHash);
            }
            final Date _tmpDateTimeRecordingStarted;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDateTimeRecordingStarted)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDateTimeRecordingStarted);
            }
            // The converter turns the stored Long back into a Date; a NULL column gives a null
            // Long, which is handed to toDate unchanged.
            _tmpDateTimeRecordingStarted = __dateConverter.toDate(_tmp);
            // Start time, end time and creation time are required: if any converts to null the
            // whole call throws IllegalStateException, so one bad row fails the entire list.
            if (_tmpDateTimeRecordingStarted == null) {
              throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
            }
            final Date _tmpDateTimeRecordingEnded;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDateTimeRecordingEnded)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfDateTimeRecordingEnded);
            }
            _tmpDateTimeRecordingEnded = __dateConverter.toDate(_tmp_1);
            if (_tmpDateTimeRecordingEnded == null) {
              throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
            }
            final Date _tmpDateTimeCreated;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDateTimeCreated)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfDateTimeCreated);
            }
            _tmpDateTimeCreated = __dateConverter.toDate(_tmp_2);
            if (_tmpDateTimeCreated == null) {
              throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
            }
            final Date _tmpDateTimeUploadLastAttempted;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfDateTimeUploadLastAttempted)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfDateTimeUploadLastAttempted);
            }
            // Unlike the three required dates, last-attempt, completion and deletion times may
            // stay null on the entity.
            _tmpDateTimeUploadLastAttempted = __dateConverter.toDate(_tmp_3);
            final Date _tmpDateTimeUploadCompleted;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDateTimeUploadCompleted)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfDateTimeUploadCompleted);
            }
            _tmpDateTimeUploadCompleted = __dateConverter.toDate(_tmp_4);
            final boolean _tmpMarkedForDeletion;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfMarkedForDeletion);
            // Any non-zero integer reads as true; for example a stored 1 gives true and 0 gives
            // false.
            _tmpMarkedForDeletion = _tmp_5 != 0;
            final Date _tmpDateTimeDeleted;
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfDateTimeDeleted)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfDateTimeDeleted);
            }
            _tmpDateTimeDeleted = __dateConverter.toDate(_tmp_6);
            final UploadStatus _tmpUploadStatus;
            // The status is read without an isNull check; the mapper returns null for a NULL
            // column and throws IllegalArgumentException for text that names no constant.
            _tmpUploadStatus = __UploadStatus_stringToEnum(_cursor.getString(_cursorIndexOfUploadStatus));
            final String _tmpUploadCriteria;
            if (_cursor.isNull(_cursorIndexOfUploadCriteria)) {
              _tmpUploadCriteria = null;
            } else {
              _tmpUploadCriteria = _cursor.getString(_cursorIndexOfUploadCriteria);
            }
            final List<UploadCriteria> _tmpUpCriteria;
            // The stored JSON text, or null, is turned back into a list of UploadCriteria by the
            // same converter instance that wrote it.
            _tmpUpCriteria = __getUploadCriteriaListConverter().jsonStringToUploadCriteria(_tmpUploadCriteria);
            final String _tmpKeyAlias;
            if (_cursor.isNull(_cursorIndexOfKeyAlias)) {
              _tmpKeyAlias = null;
            } else {
              _tmpKeyAlias = _cursor.getString(_cursorIndexOfKeyAlias);
            }
            final String _tmpKeyStoreToken;
            if (_cursor.isNull(_cursorIndexOfKeyStoreToken)) {
              _tmpKeyStoreToken = null;
            } else {
              _tmpKeyStoreToken = _cursor.getString(_cursorIndexOfKeyStoreToken);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpRecordingSessionId;
            if (_cursor.isNull(_cursorIndexOfRecordingSessionId)) {
              _tmpRecordingSessionId = null;
            } else {
              _tmpRecordingSessionId = _cursor.getString(_cursorIndexOfRecordingSessionId);
            }
            // The constructor arguments follow the table's column order; adding or reordering a
            // column means changing this call, every bind method and both SQL column lists
            // together.
            _item = new LocalRecording(_tmpUId,_tmpEncryptedSymmetricKey,_tmpIv,_tmpAlgorithm,_tmpFilePath,_tmpEncryptedHmacKey,_tmpEnv,_tmpFileHash,_tmpDateTimeRecordingStarted,_tmpDateTimeRecordingEnded,_tmpDateTimeCreated,_tmpDateTimeUploadLastAttempted,_tmpDateTimeUploadCompleted,_tmpMarkedForDeletion,_tmpDateTimeDeleted,_tmpUploadStatus,_tmpUpCriteria,_tmpKeyAlias,_tmpKeyStoreToken,_tmpUserId,_tmpRecordingSessionId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor before releasing the query matters because the pooled query may be
          // handed to another caller as soon as it is released.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object findUncompleted(final Continuation<? super List<LocalRecording>> continuation) {
    // Returns rows whose upload never finished. SQLite sorts NULL as the smallest value, so with
    // DESC the most recently attempted rows come first and rows never attempted come last.
    final String _sql = "SELECT * FROM local_recording WHERE dateTimeUploadCompleted IS NULL ORDER BY dateTimeUploadLastAttempted DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LocalRecording>>() {
      @Override
      public List<LocalRecording> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUId = CursorUtil.getColumnIndexOrThrow(_cursor, "uId");
          final int _cursorIndexOfEncryptedSymmetricKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptedSymmetricKey");
          final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
          final int _cursorIndexOfAlgorithm = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithm");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfEncryptedHmacKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptedHmacKey");
          final int _cursorIndexOfEnv = CursorUtil.getColumnIndexOrThrow(_cursor, "env");
          final int _cursorIndexOfFileHash = CursorUtil.getColumnIndexOrThrow(_cursor, "fileHash");
          final int _cursorIndexOfDateTimeRecordingStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeRecordingStarted");
          final int _cursorIndexOfDateTimeRecordingEnded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeRecordingEnded");
          final int _cursorIndexOfDateTimeCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeCreated");
          final int _cursorIndexOfDateTimeUploadLastAttempted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeUploadLastAttempted");
          final int _cursorIndexOfDateTimeUploadCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeUploadCompleted");
          final int _cursorIndexOfMarkedForDeletion = CursorUtil.getColumnIndexOrThrow(_cursor, "markedForDeletion");
          final int _cursorIndexOfDateTimeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeDeleted");
          final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
          final int _cursorIndexOfUploadCriteria = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadCriteria");
          final int _cursorIndexOfKeyAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "keyAlias");
          final int _cursorIndexOfKeyStoreToken = CursorUtil.getColumnIndexOrThrow(_cursor, "keyStoreToken");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfRecordingSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordingSessionId");
          final List<LocalRecording> _result = new ArrayList<LocalRecording>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LocalRecording _item;
            final long _tmpUId;
            _tmpUId = _cursor.getLong(_cursorIndexOfUId);
            final String _tmpEncryptedSymmetricKey;
            if (_cursor.isNull(_cursorIndexOfEncryptedSymmetricKey)) {
              _tmpEncryptedSymmetricKey = null;
            } else {
              _tmpEncryptedSymmetricKey = _cursor.getString(_cursorIndexOfEncryptedSymmetricKey);
            }
            final String _tmpIv;
            if (_cursor.isNull(_cursorIndexOfIv)) {
              _tmpIv = null;
            } else {
              _tmpIv = _cursor.getString(_cursorIndexOfIv);
            }
            final String _tmpAlgorithm;
            if (_cursor.isNull(_cursorIndexOfAlgorithm)) {
              _tmpAlgorithm = null;
            } else {
              _tmpAlgorithm = _cursor.getString(_cursorIndexOfAlgorithm);
            }
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            final String _tmpEncryptedHmacKey;
            if (_cursor.isNull(_cursorIndexOfEncryptedHmacKey)) {
              _tmpEncryptedHmacKey = null;
            } else {
              _tmpEncryptedHmacKey = _cursor.getString(_cursorIndexOfEncryptedHmacKey);
            }
            final String _tmpEnv;
            if (_cursor.isNull(_cursorIndexOfEnv)) {
              _tmpEnv = null;
            } else {
              _tmpEnv = _cursor.getString(_cursorIndexOfEnv);
            }
            final String _tmpFileHash;
            if (_cursor.isNull(_cursorIndexOfFileHash)) {
              _tmpFileHash = null;
            } else {
              _tmpFileHash = _cursor.getString(_cursorIndexOfFileHash);
            }
            final Date _tmpDateTimeRecordingStarted;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDateTimeRecordingStarted)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDateTimeRecordingStarted);
            }
            _tmpDateTimeRecordingStarted = __dateConverter.toDate(_tmp);
            if (_tmpDateTimeRecordingStarted == null) {
              throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
            }
            final Date _tmpDateTimeRecordingEnded;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDateTimeRecordingEnded)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfDateTimeRecordingEnded);
            }
            _tmpDateTimeRecordingEnded = __dateConverter.toDate(_tmp_1);
            if (_tmpDateTimeRecordingEnded == null) {
              throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
            }
            final Date _tmpDateTimeCreated;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDateTimeCreated)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfDateTimeCreated);
            }
            _tmpDateTimeCreated = __dateConverter.toDate(_tmp_2);
            if (_tmpDateTimeCreated == null) {
              throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
            }
            final Date _tmpDateTimeUploadLastAttempted;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfDateTimeUploadLastAttempted)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfDateTimeUploadLastAttempted);
            }
            _tmpDateTimeUploadLastAttempted = __dateConverter.toDate(_tmp_3);
            final Date _tmpDateTimeUploadCompleted;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDateTimeUploadCompleted)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfDateTimeUploadCompleted);
            }
            _tmpDateTimeUploadCompleted = __dateConverter.toDate(_tmp_4);
            final boolean _tmpMarkedForDeletion;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfMarkedForDeletion);
            _tmpMarkedForDeletion = _tmp_5 != 0;
            final Date _tmpDateTimeDeleted;
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfDateTimeDeleted)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfDateTimeDeleted);
            }
            _tmpDateTimeDeleted = __dateConverter.toDate(_tmp_6);
            final UploadStatus _tmpUploadStatus;
            _tmpUploadStatus = __UploadStatus_stringToEnum(_cursor.getString(_cursorIndexOfUploadStatus));
            final String _tmpUploadCriteria;
            if (_cursor.isNull(_cursorIndexOfUploadCriteria)) {
              _tmpUploadCriteria = null;
            } else {
              _tmpUploadCriteria = _cursor.getString(_cursorIndexOfUploadCriteria);
            }
            final List<UploadCriteria> _tmpUpCriteria;
            _tmpUpCriteria = __getUploadCriteriaListConverter().jsonStringToUploadCriteria(_tmpUploadCriteria);
            final String _tmpKeyAlias;
            if (_cursor.isNull(_cursorIndexOfKeyAlias)) {
              _tmpKeyAlias = null;
            } else {
              _tmpKeyAlias = _cursor.getString(_cursorIndexOfKeyAlias);
            }
            final String _tmpKeyStoreToken;
            if (_cursor.isNull(_cursorIndexOfKeyStoreToken)) {
              _tmpKeyStoreToken = null;
            } else {
              _tmpKeyStoreToken = _cursor.getString(_cursorIndexOfKeyStoreToken);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpRecordingSessionId;
            if (_cursor.isNull(_cursorIndexOfRecordingSessionId)) {
              _tmpRecordingSessionId = null;
            } else {
              _tmpRecordingSessionId = _cursor.getString(_cursorIndexOfRecordingSessionId);
            }
            _item = new LocalRecording(_tmpUId,_tmpEncryptedSymmetricKey,_tmpIv,_tmpAlgorithm,_tmpFilePath,_tmpEncryptedHmacKey,_tmpEnv,_tmpFileHash,_tmpDateTimeRecordingStarted,_tmpDateTimeRecordingEnded,_tmpDateTimeCreated,_tmpDateTimeUploadLastAttempted,_tmpDateTimeUploadCompleted,_tmpMarkedForDeletion,_tmpDateTimeDeleted,_tmpUploadStatus,_tmpUpCriteria,_tmpKeyAlias,_tmpKeyStoreToken,_tmpUserId,_tmpRecordingSessionId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object findCompleted(final Continuation<? super List<LocalRecording>> continuation) {
    // Returns uploaded rows that are not yet deleted, newest completion first; a row with
    // dateTimeDeleted set is left out even if markedForDeletion is false.
    final String _sql = "SELECT * FROM local_recording WHERE dateTimeUploadCompleted IS NOT NULL AND dateTimeDeleted IS NULL ORDER BY dateTimeUploadCompleted DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LocalRecording>>() {
      @Override
      public List<LocalRecording> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUId = CursorUtil.getColumnIndexOrThrow(_cursor, "uId");
          final int _cursorIndexOfEncryptedSymmetricKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptedSymmetricKey");
          final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
          final int _cursorIndexOfAlgorithm = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithm");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfEncryptedHmacKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptedHmacKey");
          final int _cursorIndexOfEnv = CursorUtil.getColumnIndexOrThrow(_cursor, "env");
          final int _cursorIndexOfFileHash = CursorUtil.getColumnIndexOrThrow(_cursor, "fileHash");
          final int _cursorIndexOfDateTimeRecordingStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeRecordingStarted");
          final int _cursorIndexOfDateTimeRecordingEnded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeRecordingEnded");
          final int _cursorIndexOfDateTimeCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeCreated");
          final int _cursorIndexOfDateTimeUploadLastAttempted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeUploadLastAttempted");
          final int _cursorIndexOfDateTimeUploadCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeUploadCompleted");
          final int _cursorIndexOfMarkedForDeletion = CursorUtil.getColumnIndexOrThrow(_cursor, "markedForDeletion");
          final int _cursorIndexOfDateTimeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeDeleted");
          final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
          final int _cursorIndexOfUploadCriteria = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadCriteria");
          final int _cursorIndexOfKeyAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "keyAlias");
          final int _cursorIndexOfKeyStoreToken = CursorUtil.getColumnIndexOrThrow(_cursor, "keyStoreToken");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfRecordingSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordingSessionId");
          final List<LocalRecording> _result = new ArrayList<LocalRecording>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LocalRecording _item;
            final long _tmpUId;
            _tmpUId = _cursor.getLong(_cursorIndexOfUId);
            final String _tmpEncryptedSymmetricKey;
            if (_cursor.isNull(_cursorIndexOfEncryptedSymmetricKey)) {
              _tmpEncryptedSymmetricKey = null;
            } else {
              _tmpEncryptedSymmetricKey = _cursor.getString(_cursorIndexOfEncryptedSymmetricKey);
            }
            final String _tmpIv;
            if (_cursor.isNull(_cursorIndexOfIv)) {
              _tmpIv = null;
            } else {
              _tmpIv = _cursor.getString(_cursorIndexOfIv);
            }
            final String _tmpAlgorithm;
            if (_cursor.isNull(_cursorIndexOfAlgorithm)) {
              _tmpAlgorithm = null;
            } else {
              _tmpAlgorithm = _cursor.getString(_cursorIndexOfAlgorithm);
            }
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            final String _tmpEncryptedHmacKey;
            if (_cursor.isNull(_cursorIndexOfEncryptedHmacKey)) {
              _tmpEncryptedHmacKey = null;
            } else {
              _tmpEncryptedHmacKey = _cursor.getString(_cursorIndexOfEncryptedHmacKey);
            }
            final String _tmpEnv;
            if (_cursor.isNull(_cursorIndexOfEnv)) {
              _tmpEnv = null;
            } else {
              _tmpEnv = _cursor.getString(_cursorIndexOfEnv);
            }
            final String _tmpFileHash;
            if (_cursor.isNull(_cursorIndexOfFileHash)) {
              _tmpFileHash = null;
            } else {
              _tmpFileHash = _cursor.getString(_cursorIndexOfFileHash);
            }
            final Date _tmpDateTimeRecordingStarted;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDateTimeRecordingStarted)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDateTimeRecordingStarted);
            }
            _tmpDateTimeRecordingStarted = __dateConverter.toDate(_tmp);
            if (_tmpDateTimeRecordingStarted == null) {
              throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
            }
            final Date _tmpDateTimeRecordingEnded;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDateTimeRecordingEnded)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfDateTimeRecordingEnded);
            }
            _tmpDateTimeRecordingEnded = __dateConverter.toDate(_tmp_1);
            if (_tmpDateTimeRecordingEnded == null) {
              throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
            }
            final Date _tmpDateTimeCreated;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDateTimeCreated)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfDateTimeCreated);
            }
            _tmpDateTimeCreated = __dateConverter.toDate(_tmp_2);
            if (_tmpDateTimeCreated == null) {
              throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
            }
            final Date _tmpDateTimeUploadLastAttempted;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfDateTimeUploadLastAttempted)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfDateTimeUploadLastAttempted);
            }
            _tmpDateTimeUploadLastAttempted = __dateConverter.toDate(_tmp_3);
            final Date _tmpDateTimeUploadCompleted;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDateTimeUploadCompleted)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfDateTimeUploadCompleted);
            }
            _tmpDateTimeUploadCompleted = __dateConverter.toDate(_tmp_4);
            final boolean _tmpMarkedForDeletion;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfMarkedForDeletion);
            _tmpMarkedForDeletion = _tmp_5 != 0;
            final Date _tmpDateTimeDeleted;
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfDateTimeDeleted)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfDateTimeDeleted);
            }
            _tmpDateTimeDeleted = __dateConverter.toDate(_tmp_6);
            final UploadStatus _tmpUploadStatus;
            _tmpUploadStatus = __UploadStatus_stringToEnum(_cursor.getString(_cursorIndexOfUploadStatus));
            final String _tmpUploadCriteria;
            if (_cursor.isNull(_cursorIndexOfUploadCriteria)) {
              _tmpUploadCriteria = null;
            } else {
              _tmpUploadCriteria = _cursor.getString(_cursorIndexOfUploadCriteria);
            }
            final List<UploadCriteria> _tmpUpCriteria;
            _tmpUpCriteria = __getUploadCriteriaListConverter().jsonStringToUploadCriteria(_tmpUploadCriteria);
            final String _tmpKeyAlias;
            if (_cursor.isNull(_cursorIndexOfKeyAlias)) {
              _tmpKeyAlias = null;
            } else {
              _tmpKeyAlias = _cursor.getString(_cursorIndexOfKeyAlias);
            }
            final String _tmpKeyStoreToken;
            if (_cursor.isNull(_cursorIndexOfKeyStoreToken)) {
              _tmpKeyStoreToken = null;
            } else {
              _tmpKeyStoreToken = _cursor.getString(_cursorIndexOfKeyStoreToken);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpRecordingSessionId;
            if (_cursor.isNull(_cursorIndexOfRecordingSessionId)) {
              _tmpRecordingSessionId = null;
            } else {
              _tmpRecordingSessionId = _cursor.getString(_cursorIndexOfRecordingSessionId);
            }
            _item = new LocalRecording(_tmpUId,_tmpEncryptedSymmetricKey,_tmpIv,_tmpAlgorithm,_tmpFilePath,_tmpEncryptedHmacKey,_tmpEnv,_tmpFileHash,_tmpDateTimeRecordingStarted,_tmpDateTimeRecordingEnded,_tmpDateTimeCreated,_tmpDateTimeUploadLastAttempted,_tmpDateTimeUploadCompleted,_tmpMarkedForDeletion,_tmpDateTimeDeleted,_tmpUploadStatus,_tmpUpCriteria,_tmpKeyAlias,_tmpKeyStoreToken,_tmpUserId,_tmpRecordingSessionId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<LocalRecording>> findByUploadStatus(final UploadStatus uploadStatus) {
    // SQLite table names are case-insensitive, so LOCAL_RECORDING reaches the same table as
    // local_recording.
    final String _sql = "SELECT * FROM LOCAL_RECORDING WHERE uploadStatus = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL makes the condition uploadStatus = NULL, which in SQL is never true, so a null
    // status yields an empty list rather than rows with NULL status.
    if (uploadStatus == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, __UploadStatus_enumToString(uploadStatus));
    }
    // Emits a fresh list each time Room reports a change to the named table, re-running this same
    // callable; the read runs outside a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"LOCAL_RECORDING"}, new Callable<List<LocalRecording>>() {
      @Override
      public List<LocalRecording> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUId = CursorUtil.getColumnIndexOrThrow(_cursor, "uId");
          final int _cursorIndexOfEncryptedSymmetricKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptedSymmetricKey");
          final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
          final int _cursorIndexOfAlgorithm = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithm");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfEncryptedHmacKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptedHmacKey");
          final int _cursorIndexOfEnv = CursorUtil.getColumnIndexOrThrow(_cursor, "env");
          final int _cursorIndexOfFileHash = CursorUtil.getColumnIndexOrThrow(_cursor, "fileHash");
          final int _cursorIndexOfDateTimeRecordingStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeRecordingStarted");
          final int _cursorIndexOfDateTimeRecordingEnded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeRecordingEnded");
          final int _cursorIndexOfDateTimeCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeCreated");
          final int _cursorIndexOfDateTimeUploadLastAttempted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeUploadLastAttempted");
          final int _cursorIndexOfDateTimeUploadCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeUploadCompleted");
          final int _cursorIndexOfMarkedForDeletion = CursorUtil.getColumnIndexOrThrow(_cursor, "markedForDeletion");
          final int _cursorIndexOfDateTimeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeDeleted");
          final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
          final int _cursorIndexOfUploadCriteria = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadCriteria");
          final int _cursorIndexOfKeyAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "keyAlias");
          final int _cursorIndexOfKeyStoreToken = CursorUtil.getColumnIndexOrThrow(_cursor, "keyStoreToken");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfRecordingSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordingSessionId");
          final List<LocalRecording> _result = new ArrayList<LocalRecording>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LocalRecording _item;
            final long _tmpUId;
            _tmpUId = _cursor.getLong(_cursorIndexOfUId);
            final String _tmpEncryptedSymmetricKey;
            if (_cursor.isNull(_cursorIndexOfEncryptedSymmetricKey)) {
              _tmpEncryptedSymmetricKey = null;
            } else {
              _tmpEncryptedSymmetricKey = _cursor.getString(_cursorIndexOfEncryptedSymmetricKey);
            }
            final String _tmpIv;
            if (_cursor.isNull(_cursorIndexOfIv)) {
              _tmpIv = null;
            } else {
              _tmpIv = _cursor.getString(_cursorIndexOfIv);
            }
            final String _tmpAlgorithm;
            if (_cursor.isNull(_cursorIndexOfAlgorithm)) {
              _tmpAlgorithm = null;
            } else {
              _tmpAlgorithm = _cursor.getString(_cursorIndexOfAlgorithm);
            }
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            final String _tmpEncryptedHmacKey;
            if (_cursor.isNull(_cursorIndexOfEncryptedHmacKey)) {
              _tmpEncryptedHmacKey = null;
            } else {
              _tmpEncryptedHmacKey = _cursor.getString(_cursorIndexOfEncryptedHmacKey);
            }
            final String _tmpEnv;
            if (_cursor.isNull(_cursorIndexOfEnv)) {
              _tmpEnv = null;
            } else {
              _tmpEnv = _cursor.getString(_cursorIndexOfEnv);
            }
            final String _tmpFileHash;
            if (_cursor.isNull(_cursorIndexOfFileHash)) {
              _tmpFileHash = null;
            } else {
              _tmpFileHash = _cursor.getString(_cursorIndexOfFileHash);
            }
            final Date _tmpDateTimeRecordingStarted;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDateTimeRecordingStarted)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDateTimeRecordingStarted);
            }
            _tmpDateTimeRecordingStarted = __dateConverter.toDate(_tmp);
            if (_tmpDateTimeRecordingStarted == null) {
              throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
            }
            final Date _tmpDateTimeRecordingEnded;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDateTimeRecordingEnded)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfDateTimeRecordingEnded);
            }
            _tmpDateTimeRecordingEnded = __dateConverter.toDate(_tmp_1);
            if (_tmpDateTimeRecordingEnded == null) {
              throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
            }
            final Date _tmpDateTimeCreated;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDateTimeCreated)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfDateTimeCreated);
            }
            _tmpDateTimeCreated = __dateConverter.toDate(_tmp_2);
            if (_tmpDateTimeCreated == null) {
              throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
            }
            final Date _tmpDateTimeUploadLastAttempted;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfDateTimeUploadLastAttempted)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfDateTimeUploadLastAttempted);
            }
            _tmpDateTimeUploadLastAttempted = __dateConverter.toDate(_tmp_3);
            final Date _tmpDateTimeUploadCompleted;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDateTimeUploadCompleted)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfDateTimeUploadCompleted);
            }
            _tmpDateTimeUploadCompleted = __dateConverter.toDate(_tmp_4);
            final boolean _tmpMarkedForDeletion;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfMarkedForDeletion);
            _tmpMarkedForDeletion = _tmp_5 != 0;
            final Date _tmpDateTimeDeleted;
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfDateTimeDeleted)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfDateTimeDeleted);
            }
            _tmpDateTimeDeleted = __dateConverter.toDate(_tmp_6);
            final UploadStatus _tmpUploadStatus;
            _tmpUploadStatus = __UploadStatus_stringToEnum(_cursor.getString(_cursorIndexOfUploadStatus));
            final String _tmpUploadCriteria;
            if (_cursor.isNull(_cursorIndexOfUploadCriteria)) {
              _tmpUploadCriteria = null;
            } else {
              _tmpUploadCriteria = _cursor.getString(_cursorIndexOfUploadCriteria);
            }
            final List<UploadCriteria> _tmpUpCriteria;
            _tmpUpCriteria = __getUploadCriteriaListConverter().jsonStringToUploadCriteria(_tmpUploadCriteria);
            final String _tmpKeyAlias;
            if (_cursor.isNull(_cursorIndexOfKeyAlias)) {
              _tmpKeyAlias = null;
            } else {
              _tmpKeyAlias = _cursor.getString(_cursorIndexOfKeyAlias);
            }
            final String _tmpKeyStoreToken;
            if (_cursor.isNull(_cursorIndexOfKeyStoreToken)) {
              _tmpKeyStoreToken = null;
            } else {
              _tmpKeyStoreToken = _cursor.getString(_cursorIndexOfKeyStoreToken);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpRecordingSessionId;
            if (_cursor.isNull(_cursorIndexOfRecordingSessionId)) {
              _tmpRecordingSessionId = null;
            } else {
              _tmpRecordingSessionId = _cursor.getString(_cursorIndexOfRecordingSessionId);
            }
            _item = new LocalRecording(_tmpUId,_tmpEncryptedSymmetricKey,_tmpIv,_tmpAlgorithm,_tmpFilePath,_tmpEncryptedHmacKey,_tmpEnv,_tmpFileHash,_tmpDateTimeRecordingStarted,_tmpDateTimeRecordingEnded,_tmpDateTimeCreated,_tmpDateTimeUploadLastAttempted,_tmpDateTimeUploadCompleted,_tmpMarkedForDeletion,_tmpDateTimeDeleted,_tmpUploadStatus,_tmpUpCriteria,_tmpKeyAlias,_tmpKeyStoreToken,_tmpUserId,_tmpRecordingSessionId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the bound query must survive so the next
          // table change can run it again.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is returned only when this callable is finalized, since it is reused
        // for every emission of the Flow.
        _statement.release();
      }
    });
  }

  @Override
  public PagingSource<Integer, LocalRecording> observeCompletedRecordings(final String userId) {
    // Matches the user's rows plus rows with no user. The CASE gives FAILED 1, PROCESSING 2,
    // PENDING 3, IN_PROGRESS 4 and COMPLETED 5, so a FAILED row sorts before a PENDING one; a NULL
    // status gets a NULL rank, which SQLite sorts first. Rows of equal rank have no set order
    // between them.
    final String _sql = "SELECT * FROM local_recording WHERE userId = ? OR userId IS NULL order BY case uploadStatus when 'FAILED' then 1 when 'PROCESSING' then 2 when 'PENDING' then 3 when 'IN_PROGRESS' then 4 when 'COMPLETED' then 5 end";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With a null userId the condition userId = NULL is never true, so only rows whose userId is
    // NULL are returned.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // The paging source wraps the bound query with LIMIT and OFFSET for each page, counts rows for
    // placeholders, and invalidates itself when local_recording changes, so the pager reloads.
    return new LimitOffsetPagingSource<LocalRecording>(_statement, __db, "local_recording") {
      @Override
      protected List<LocalRecording> convertRows(Cursor _cursor) {
      // convertRows receives one page's cursor at a time; the paging source owns that cursor, so
      // this method neither closes it nor releases the query.
      final int _cursorIndexOfUId = CursorUtil.getColumnIndexOrThrow(_cursor, "uId");
      final int _cursorIndexOfEncryptedSymmetricKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptedSymmetricKey");
      final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
      final int _cursorIndexOfAlgorithm = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithm");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfEncryptedHmacKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptedHmacKey");
      final int _cursorIndexOfEnv = CursorUtil.getColumnIndexOrThrow(_cursor, "env");
      final int _cursorIndexOfFileHash = CursorUtil.getColumnIndexOrThrow(_cursor, "fileHash");
      final int _cursorIndexOfDateTimeRecordingStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeRecordingStarted");
      final int _cursorIndexOfDateTimeRecordingEnded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeRecordingEnded");
      final int _cursorIndexOfDateTimeCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeCreated");
      final int _cursorIndexOfDateTimeUploadLastAttempted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeUploadLastAttempted");
      final int _cursorIndexOfDateTimeUploadCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeUploadCompleted");
      final int _cursorIndexOfMarkedForDeletion = CursorUtil.getColumnIndexOrThrow(_cursor, "markedForDeletion");
      final int _cursorIndexOfDateTimeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeDeleted");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
      final int _cursorIndexOfUploadCriteria = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadCriteria");
      final int _cursorIndexOfKeyAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "keyAlias");
      final int _cursorIndexOfKeyStoreToken = CursorUtil.getColumnIndexOrThrow(_cursor, "keyStoreToken");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfRecordingSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordingSessionId");
      // The list holds only the rows of the current page, not the whole result.
      final List<LocalRecording> _result = new ArrayList<LocalRecording>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocalRecording _item;
        final long _tmpUId;
        _tmpUId = _cursor.getLong(_cursorIndexOfUId);
        final String _tmpEncryptedSymmetricKey;
        if (_cursor.isNull(_cursorIndexOfEncryptedSymmetricKey)) {
          _tmpEncryptedSymmetricKey = null;
        } else {
          _tmpEncryptedSymmetricKey = _cursor.getString(_cursorIndexOfEncryptedSymmetricKey);
        }
        final String _tmpIv;
        if (_cursor.isNull(_cursorIndexOfIv)) {
          _tmpIv = null;
        } else {
          _tmpIv = _cursor.getString(_cursorIndexOfIv);
        }
        final String _tmpAlgorithm;
        if (_cursor.isNull(_cursorIndexOfAlgorithm)) {
          _tmpAlgorithm = null;
        } else {
          _tmpAlgorithm = _cursor.getString(_cursorIndexOfAlgorithm);
        }
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        final String _tmpEncryptedHmacKey;
        if (_cursor.isNull(_cursorIndexOfEncryptedHmacKey)) {
          _tmpEncryptedHmacKey = null;
        } else {
          _tmpEncryptedHmacKey = _cursor.getString(_cursorIndexOfEncryptedHmacKey);
        }
        final String _tmpEnv;
        if (_cursor.isNull(_cursorIndexOfEnv)) {
          _tmpEnv = null;
        } else {
          _tmpEnv = _cursor.getString(_cursorIndexOfEnv);
        }
        final String _tmpFileHash;
        if (_cursor.isNull(_cursorIndexOfFileHash)) {
          _tmpFileHash = null;
        } else {
          _tmpFileHash = _cursor.getString(_cursorIndexOfFileHash);
        }
        final Date _tmpDateTimeRecordingStarted;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDateTimeRecordingStarted)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDateTimeRecordingStarted);
        }
        _tmpDateTimeRecordingStarted = __dateConverter.toDate(_tmp);
        if (_tmpDateTimeRecordingStarted == null) {
          throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
        }
        final Date _tmpDateTimeRecordingEnded;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDateTimeRecordingEnded)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDateTimeRecordingEnded);
        }
        _tmpDateTimeRecordingEnded = __dateConverter.toDate(_tmp_1);
        if (_tmpDateTimeRecordingEnded == null) {
          throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
        }
        final Date _tmpDateTimeCreated;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDateTimeCreated)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfDateTimeCreated);
        }
        _tmpDateTimeCreated = __dateConverter.toDate(_tmp_2);
        if (_tmpDateTimeCreated == null) {
          throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
        }
        final Date _tmpDateTimeUploadLastAttempted;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfDateTimeUploadLastAttempted)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfDateTimeUploadLastAttempted);
        }
        _tmpDateTimeUploadLastAttempted = __dateConverter.toDate(_tmp_3);
        final Date _tmpDateTimeUploadCompleted;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDateTimeUploadCompleted)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDateTimeUploadCompleted);
        }
        _tmpDateTimeUploadCompleted = __dateConverter.toDate(_tmp_4);
        final boolean _tmpMarkedForDeletion;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfMarkedForDeletion);
        _tmpMarkedForDeletion = _tmp_5 != 0;
        final Date _tmpDateTimeDeleted;
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfDateTimeDeleted)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfDateTimeDeleted);
        }
        _tmpDateTimeDeleted = __dateConverter.toDate(_tmp_6);
        final UploadStatus _tmpUploadStatus;
        _tmpUploadStatus = __UploadStatus_stringToEnum(_cursor.getString(_cursorIndexOfUploadStatus));
        final String _tmpUploadCriteria;
        if (_cursor.isNull(_cursorIndexOfUploadCriteria)) {
          _tmpUploadCriteria = null;
        } else {
          _tmpUploadCriteria = _cursor.getString(_cursorIndexOfUploadCriteria);
        }
        final List<UploadCriteria> _tmpUpCriteria;
        _tmpUpCriteria = __getUploadCriteriaListConverter().jsonStringToUploadCriteria(_tmpUploadCriteria);
        final String _tmpKeyAlias;
        if (_cursor.isNull(_cursorIndexOfKeyAlias)) {
          _tmpKeyAlias = null;
        } else {
          _tmpKeyAlias = _cursor.getString(_cursorIndexOfKeyAlias);
        }
        final String _tmpKeyStoreToken;
        if (_cursor.isNull(_cursorIndexOfKeyStoreToken)) {
          _tmpKeyStoreToken = null;
        } else {
          _tmpKeyStoreToken = _cursor.getString(_cursorIndexOfKeyStoreToken);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpRecordingSessionId;
        if (_cursor.isNull(_cursorIndexOfRecordingSessionId)) {
          _tmpRecordingSessionId = null;
        } else {
          _tmpRecordingSessionId = _cursor.getString(_cursorIndexOfRecordingSessionId);
        }
        _item = new LocalRecording(_tmpUId,_tmpEncryptedSymmetricKey,_tmpIv,_tmpAlgorithm,_tmpFilePath,_tmpEncryptedHmacKey,_tmpEnv,_tmpFileHash,_tmpDateTimeRecordingStarted,_tmpDateTimeRecordingEnded,_tmpDateTimeCreated,_tmpDateTimeUploadLastAttempted,_tmpDateTimeUploadCompleted,_tmpMarkedForDeletion,_tmpDateTimeDeleted,_tmpUploadStatus,_tmpUpCriteria,_tmpKeyAlias,_tmpKeyStoreToken,_tmpUserId,_tmpRecordingSessionId);
        _result.add(_item);
      }
      return _result;
      }
    };
  }

  @Override
  public Object findByFilepath(final String filePath,
      final Continuation<? super LocalRecording> continuation) {
    // No ORDER BY or LIMIT: if several rows share the path, only the first one the cursor returns
    // is used and which one that is is not fixed.
    final String _sql = "SELECT * FROM local_recording WHERE filePath = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (filePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filePath);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<LocalRecording>() {
      @Override
      public LocalRecording call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUId = CursorUtil.getColumnIndexOrThrow(_cursor, "uId");
          final int _cursorIndexOfEncryptedSymmetricKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptedSymmetricKey");
          final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
          final int _cursorIndexOfAlgorithm = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithm");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfEncryptedHmacKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptedHmacKey");
          final int _cursorIndexOfEnv = CursorUtil.getColumnIndexOrThrow(_cursor, "env");
          final int _cursorIndexOfFileHash = CursorUtil.getColumnIndexOrThrow(_cursor, "fileHash");
          final int _cursorIndexOfDateTimeRecordingStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeRecordingStarted");
          final int _cursorIndexOfDateTimeRecordingEnded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeRecordingEnded");
          final int _cursorIndexOfDateTimeCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeCreated");
          final int _cursorIndexOfDateTimeUploadLastAttempted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeUploadLastAttempted");
          final int _cursorIndexOfDateTimeUploadCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeUploadCompleted");
          final int _cursorIndexOfMarkedForDeletion = CursorUtil.getColumnIndexOrThrow(_cursor, "markedForDeletion");
          final int _cursorIndexOfDateTimeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeDeleted");
          final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
          final int _cursorIndexOfUploadCriteria = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadCriteria");
          final int _cursorIndexOfKeyAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "keyAlias");
          final int _cursorIndexOfKeyStoreToken = CursorUtil.getColumnIndexOrThrow(_cursor, "keyStoreToken");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfRecordingSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordingSessionId");
          final LocalRecording _result;
          // moveToFirst is false when no row matched, which leads to the null result below instead
          // of an exception.
          if(_cursor.moveToFirst()) {
            final long _tmpUId;
            _tmpUId = _cursor.getLong(_cursorIndexOfUId);
            final String _tmpEncryptedSymmetricKey;
            if (_cursor.isNull(_cursorIndexOfEncryptedSymmetricKey)) {
              _tmpEncryptedSymmetricKey = null;
            } else {
              _tmpEncryptedSymmetricKey = _cursor.getString(_cursorIndexOfEncryptedSymmetricKey);
            }
            final String _tmpIv;
            if (_cursor.isNull(_cursorIndexOfIv)) {
              _tmpIv = null;
            } else {
              _tmpIv = _cursor.getString(_cursorIndexOfIv);
            }
            final String _tmpAlgorithm;
            if (_cursor.isNull(_cursorIndexOfAlgorithm)) {
              _tmpAlgorithm = null;
            } else {
              _tmpAlgorithm = _cursor.getString(_cursorIndexOfAlgorithm);
            }
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            final String _tmpEncryptedHmacKey;
            if (_cursor.isNull(_cursorIndexOfEncryptedHmacKey)) {
              _tmpEncryptedHmacKey = null;
            } else {
              _tmpEncryptedHmacKey = _cursor.getString(_cursorIndexOfEncryptedHmacKey);
            }
            final String _tmpEnv;
            if (_cursor.isNull(_cursorIndexOfEnv)) {
              _tmpEnv = null;
            } else {
              _tmpEnv = _cursor.getString(_cursorIndexOfEnv);
            }
            final String _tmpFileHash;
            if (_cursor.isNull(_cursorIndexOfFileHash)) {
              _tmpFileHash = null;
            } else {
              _tmpFileHash = _cursor.getString(_cursorIndexOfFileHash);
            }
            final Date _tmpDateTimeRecordingStarted;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDateTimeRecordingStarted)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDateTimeRecordingStarted);
            }
            _tmpDateTimeRecordingStarted = __dateConverter.toDate(_tmp);
            if (_tmpDateTimeRecordingStarted == null) {
              throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
            }
            final Date _tmpDateTimeRecordingEnded;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDateTimeRecordingEnded)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfDateTimeRecordingEnded);
            }
            _tmpDateTimeRecordingEnded = __dateConverter.toDate(_tmp_1);
            if (_tmpDateTimeRecordingEnded == null) {
              throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
            }
            final Date _tmpDateTimeCreated;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDateTimeCreated)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfDateTimeCreated);
            }
            _tmpDateTimeCreated = __dateConverter.toDate(_tmp_2);
            if (_tmpDateTimeCreated == null) {
              throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
            }
            final Date _tmpDateTimeUploadLastAttempted;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfDateTimeUploadLastAttempted)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfDateTimeUploadLastAttempted);
            }
            _tmpDateTimeUploadLastAttempted = __dateConverter.toDate(_tmp_3);
            final Date _tmpDateTimeUploadCompleted;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDateTimeUploadCompleted)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfDateTimeUploadCompleted);
            }
            _tmpDateTimeUploadCompleted = __dateConverter.toDate(_tmp_4);
            final boolean _tmpMarkedForDeletion;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfMarkedForDeletion);
            _tmpMarkedForDeletion = _tmp_5 != 0;
            final Date _tmpDateTimeDeleted;
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfDateTimeDeleted)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfDateTimeDeleted);
            }
            _tmpDateTimeDeleted = __dateConverter.toDate(_tmp_6);
            final UploadStatus _tmpUploadStatus;
            _tmpUploadStatus = __UploadStatus_stringToEnum(_cursor.getString(_cursorIndexOfUploadStatus));
            final String _tmpUploadCriteria;
            if (_cursor.isNull(_cursorIndexOfUploadCriteria)) {
              _tmpUploadCriteria = null;
            } else {
              _tmpUploadCriteria = _cursor.getString(_cursorIndexOfUploadCriteria);
            }
            final List<UploadCriteria> _tmpUpCriteria;
            _tmpUpCriteria = __getUploadCriteriaListConverter().jsonStringToUploadCriteria(_tmpUploadCriteria);
            final String _tmpKeyAlias;
            if (_cursor.isNull(_cursorIndexOfKeyAlias)) {
              _tmpKeyAlias = null;
            } else {
              _tmpKeyAlias = _cursor.getString(_cursorIndexOfKeyAlias);
            }
            final String _tmpKeyStoreToken;
            if (_cursor.isNull(_cursorIndexOfKeyStoreToken)) {
              _tmpKeyStoreToken = null;
            } else {
              _tmpKeyStoreToken = _cursor.getString(_cursorIndexOfKeyStoreToken);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpRecordingSessionId;
            if (_cursor.isNull(_cursorIndexOfRecordingSessionId)) {
              _tmpRecordingSessionId = null;
            } else {
              _tmpRecordingSessionId = _cursor.getString(_cursorIndexOfRecordingSessionId);
            }
            _result = new LocalRecording(_tmpUId,_tmpEncryptedSymmetricKey,_tmpIv,_tmpAlgorithm,_tmpFilePath,_tmpEncryptedHmacKey,_tmpEnv,_tmpFileHash,_tmpDateTimeRecordingStarted,_tmpDateTimeRecordingEnded,_tmpDateTimeCreated,_tmpDateTimeUploadLastAttempted,_tmpDateTimeUploadCompleted,_tmpMarkedForDeletion,_tmpDateTimeDeleted,_tmpUploadStatus,_tmpUpCriteria,_tmpKeyAlias,_tmpKeyStoreToken,_tmpUserId,_tmpRecordingSessionId);
          } else {
            // A missing row resumes the caller with null, so callers must check the result before
            // use.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object findById(final long id, final Continuation<? super LocalRecording> continuation) {
    // LIMIT 1 keeps at most one row; a uId with no row gives null.
    final String _sql = "SELECT * FROM local_recording WHERE uId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound as an integer, so there is no null case; 0 or a negative id simply matches
    // nothing unless such a row exists.
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<LocalRecording>() {
      @Override
      public LocalRecording call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUId = CursorUtil.getColumnIndexOrThrow(_cursor, "uId");
          final int _cursorIndexOfEncryptedSymmetricKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptedSymmetricKey");
          final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
          final int _cursorIndexOfAlgorithm = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithm");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfEncryptedHmacKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptedHmacKey");
          final int _cursorIndexOfEnv = CursorUtil.getColumnIndexOrThrow(_cursor, "env");
          final int _cursorIndexOfFileHash = CursorUtil.getColumnIndexOrThrow(_cursor, "fileHash");
          final int _cursorIndexOfDateTimeRecordingStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeRecordingStarted");
          final int _cursorIndexOfDateTimeRecordingEnded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeRecordingEnded");
          final int _cursorIndexOfDateTimeCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeCreated");
          final int _cursorIndexOfDateTimeUploadLastAttempted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeUploadLastAttempted");
          final int _cursorIndexOfDateTimeUploadCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeUploadCompleted");
          final int _cursorIndexOfMarkedForDeletion = CursorUtil.getColumnIndexOrThrow(_cursor, "markedForDeletion");
          final int _cursorIndexOfDateTimeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeDeleted");
          final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
          final int _cursorIndexOfUploadCriteria = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadCriteria");
          final int _cursorIndexOfKeyAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "keyAlias");
          final int _cursorIndexOfKeyStoreToken = CursorUtil.getColumnIndexOrThrow(_cursor, "keyStoreToken");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfRecordingSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordingSessionId");
          final LocalRecording _result;
          // Reads only the first row; the date checks inside still throw if that row lacks a
          // required date.
          if(_cursor.moveToFirst()) {
            final long _tmpUId;
            _tmpUId = _cursor.getLong(_cursorIndexOfUId);
            final String _tmpEncryptedSymmetricKey;
            if (_cursor.isNull(_cursorIndexOfEncryptedSymmetricKey)) {
              _tmpEncryptedSymmetricKey = null;
            } else {
              _tmpEncryptedSymmetricKey = _cursor.getString(_cursorIndexOfEncryptedSymmetricKey);
            }
            final String _tmpIv;
            if (_cursor.isNull(_cursorIndexOfIv)) {
              _tmpIv = null;
            } else {
              _tmpIv = _cursor.getString(_cursorIndexOfIv);
            }
            final String _tmpAlgorithm;
            if (_cursor.isNull(_cursorIndexOfAlgorithm)) {
              _tmpAlgorithm = null;
            } else {
              _tmpAlgorithm = _cursor.getString(_cursorIndexOfAlgorithm);
            }
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            final String _tmpEncryptedHmacKey;
            if (_cursor.isNull(_cursorIndexOfEncryptedHmacKey)) {
              _tmpEncryptedHmacKey = null;
            } else {
              _tmpEncryptedHmacKey = _cursor.getString(_cursorIndexOfEncryptedHmacKey);
            }
            final String _tmpEnv;
            if (_cursor.isNull(_cursorIndexOfEnv)) {
              _tmpEnv = null;
            } else {
              _tmpEnv = _cursor.getString(_cursorIndexOfEnv);
            }
            final String _tmpFileHash;
            if (_cursor.isNull(_cursorIndexOfFileHash)) {
              _tmpFileHash = null;
            } else {
              _tmpFileHash = _cursor.getString(_cursorIndexOfFileHash);
            }
            final Date _tmpDateTimeRecordingStarted;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDateTimeRecordingStarted)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDateTimeRecordingStarted);
            }
            _tmpDateTimeRecordingStarted = __dateConverter.toDate(_tmp);
            if (_tmpDateTimeRecordingStarted == null) {
              throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
            }
            final Date _tmpDateTimeRecordingEnded;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDateTimeRecordingEnded)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfDateTimeRecordingEnded);
            }
            _tmpDateTimeRecordingEnded = __dateConverter.toDate(_tmp_1);
            if (_tmpDateTimeRecordingEnded == null) {
              throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
            }
            final Date _tmpDateTimeCreated;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDateTimeCreated)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfDateTimeCreated);
            }
            _tmpDateTimeCreated = __dateConverter.toDate(_tmp_2);
            if (_tmpDateTimeCreated == null) {
              throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
            }
            final Date _tmpDateTimeUploadLastAttempted;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfDateTimeUploadLastAttempted)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfDateTimeUploadLastAttempted);
            }
            _tmpDateTimeUploadLastAttempted = __dateConverter.toDate(_tmp_3);
            final Date _tmpDateTimeUploadCompleted;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDateTimeUploadCompleted)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfDateTimeUploadCompleted);
            }
            _tmpDateTimeUploadCompleted = __dateConverter.toDate(_tmp_4);
            final boolean _tmpMarkedForDeletion;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfMarkedForDeletion);
            _tmpMarkedForDeletion = _tmp_5 != 0;
            final Date _tmpDateTimeDeleted;
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfDateTimeDeleted)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfDateTimeDeleted);
            }
            _tmpDateTimeDeleted = __dateConverter.toDate(_tmp_6);
            final UploadStatus _tmpUploadStatus;
            _tmpUploadStatus = __UploadStatus_stringToEnum(_cursor.getString(_cursorIndexOfUploadStatus));
            final String _tmpUploadCriteria;
            if (_cursor.isNull(_cursorIndexOfUploadCriteria)) {
              _tmpUploadCriteria = null;
            } else {
              _tmpUploadCriteria = _cursor.getString(_cursorIndexOfUploadCriteria);
            }
            final List<UploadCriteria> _tmpUpCriteria;
            _tmpUpCriteria = __getUploadCriteriaListConverter().jsonStringToUploadCriteria(_tmpUploadCriteria);
            final String _tmpKeyAlias;
            if (_cursor.isNull(_cursorIndexOfKeyAlias)) {
              _tmpKeyAlias = null;
            } else {
              _tmpKeyAlias = _cursor.getString(_cursorIndexOfKeyAlias);
            }
            final String _tmpKeyStoreToken;
            if (_cursor.isNull(_cursorIndexOfKeyStoreToken)) {
              _tmpKeyStoreToken = null;
            } else {
              _tmpKeyStoreToken = _cursor.getString(_cursorIndexOfKeyStoreToken);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpRecordingSessionId;
            if (_cursor.isNull(_cursorIndexOfRecordingSessionId)) {
              _tmpRecordingSessionId = null;
            } else {
              _tmpRecordingSessionId = _cursor.getString(_cursorIndexOfRecordingSessionId);
            }
            _result = new LocalRecording(_tmpUId,_tmpEncryptedSymmetricKey,_tmpIv,_tmpAlgorithm,_tmpFilePath,_tmpEncryptedHmacKey,_tmpEnv,_tmpFileHash,_tmpDateTimeRecordingStarted,_tmpDateTimeRecordingEnded,_tmpDateTimeCreated,_tmpDateTimeUploadLastAttempted,_tmpDateTimeUploadCompleted,_tmpMarkedForDeletion,_tmpDateTimeDeleted,_tmpUploadStatus,_tmpUpCriteria,_tmpKeyAlias,_tmpKeyStoreToken,_tmpUserId,_tmpRecordingSessionId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Names the converter classes that the database must be given instances of, so that
  // getTypeConverter can return one for UploadCriteriaListConverter.
  public static List<Class<?>> getRequiredConverters() {
    return Arrays.<Class<?>>asList(UploadCriteriaListConverter.class);
  }

  private String __UploadStatus_enumToString(final UploadStatus value) {
    // A null status maps to null, which the bind methods and findByUploadStatus check first to
    // bind SQL NULL.
    if (value == null) {
      return null;
    } else {
      // Each constant maps to its own name as text; __UploadStatus_stringToEnum below holds the
      // reverse table and the two must list the same five values.
      switch (value) {
        case PENDING: {
          return "PENDING";
        }
        case PROCESSING: {
          return "PROCESSING";
        }
        case IN_PROGRESS: {
          return "IN_PROGRESS";
        }
        case COMPLETED: {
          return "COMPLETED";
        }
        case FAILED: {
          return "FAILED";
        }
        default: {
          // Reached only for a constant added to UploadStatus without a matching case here, which
          // makes the write throw instead of storing an unknown value.
          throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + value);
        }
      }
    }
  }

  // Lazily fetches the converter registered with the database.
  private synchronized UploadCriteriaListConverter __getUploadCriteriaListConverter() {
    // synchronized keeps concurrent reads and writes on different threads from racing here, so
    // every caller gets the one converter instance the database holds.
    if (__uploadCriteriaListConverter == null) {
      __uploadCriteriaListConverter = __db.getTypeConverter(UploadCriteriaListConverter.class);
    }
    return __uploadCriteriaListConverter;
  }

  private UploadStatus __UploadStatus_stringToEnum(final String value) {
    // A NULL status column comes back as null, which the readers pass on to the entity unchanged.
    if (value == null) {
      return null;
    }
    // Matching is exact and case-sensitive: "COMPLETED" maps to UploadStatus.COMPLETED, while
    // "completed" falls to the default branch.
    switch(value) {
      case "PENDING": {
        return UploadStatus.PENDING;
      }
      case "PROCESSING": {
        return UploadStatus.PROCESSING;
      }
      case "IN_PROGRESS": {
        return UploadStatus.IN_PROGRESS;
      }
      case "COMPLETED": {
        return UploadStatus.COMPLETED;
      }
      case "FAILED": {
        return UploadStatus.FAILED;
      }
      default: {
        // Any stored text outside the five names throws here, which fails the whole read that met
        // the row, the list or page included.
        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + value);
      }
    }
  }
}
