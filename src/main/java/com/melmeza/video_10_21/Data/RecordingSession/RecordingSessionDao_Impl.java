/*
 * Implements RecordingSessionDao on Room's low-level API: two adapters write rows, and cursor
 * reads build RecordingSession objects. Every suspend method wraps its work in a Callable run by
 * CoroutinesRoom.execute on the given continuation; the writes each open their own transaction and
 * the reads release their query object when done. Dates pass through one shared DateConverter,
 * stored as a nullable long. The session-with-sids read chains the session lookup with a read of
 * the sid rows that share its recordingSessionId.
 */
package com.melmeza.video_10_21.Data.RecordingSession;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melmeza.video_10_21.Data.DateConverter;
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.RecordingSession;
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.RecordingSessionWithTwilioSids;
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.TwilioSid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for RecordingSession rows. Inserts replace a row with the same recordingSessionId, and
 * the session with its sids is read inside one transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RecordingSessionDao_Impl implements RecordingSessionDao {
  // The database every query and transaction runs against.
  private final RoomDatabase __db;

  // Holds the insert statement; each call binds a session into it through bindRecordingSession.
  private final EntityInsertionAdapter<RecordingSession> __insertionAdapterOfRecordingSession;

  // Converts dateTimeUploaded between Date and the long column in both directions.
  private final DateConverter __dateConverter = new DateConverter();

  // Holds the update statement keyed on recordingSessionId.
  private final EntityDeletionOrUpdateAdapter<RecordingSession> __updateAdapterOfRecordingSession;

  public RecordingSessionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecordingSession = new EntityInsertionAdapter<RecordingSession>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means inserting an existing recordingSessionId overwrites that row rather
        // than failing.
        return "INSERT OR REPLACE INTO `RecordingSession` (`recordingSessionId`,`dateTimeUploaded`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordingSession value) {
        bindRecordingSession(stmt, value);
      }
    };
    this.__updateAdapterOfRecordingSession = new EntityDeletionOrUpdateAdapter<RecordingSession>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement; a session whose id matches no
        // row changes nothing.
        return "UPDATE OR ABORT `RecordingSession` SET `recordingSessionId` = ?,`dateTimeUploaded` = ? WHERE `recordingSessionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordingSession value) {
        bindRecordingSession(stmt, value);
        // Parameter 3 is the WHERE key; it repeats the id bound as parameter 1, so an update never
        // moves a row to a new id.
        stmt.bindString(3, value.getRecordingSessionId());
      }
    };
  }

  // Binds parameters 1 and 2 in the column order of both INSERT and UPDATE, so one method serves
  // both.
  private void bindRecordingSession(SupportSQLiteStatement stmt, RecordingSession value) {
    stmt.bindString(1, value.getRecordingSessionId());
    final Long _tmp = __dateConverter.fromDate(value.getDateTimeUploaded());
    // A null date, or one the converter turns into null, is stored as SQL NULL.
    if (_tmp == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindLong(2, _tmp);
    }
  }

  @Override
  public Object insert(final RecordingSession recordingSession,
      final Continuation<? super Unit> continuation) {
    // The true flag tells Room the callable opens a transaction, so it is dispatched on Room's
    // transaction executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRecordingSession.insert(recordingSession);
          // Without this call endTransaction rolls back, so an insert that throws leaves the table
          // unchanged.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAll(final List<RecordingSession> recordingSessions,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list is inserted in one transaction: if any row fails, none is kept.
          __insertionAdapterOfRecordingSession.insert(recordingSessions);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final RecordingSession recordingSession,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the count of rows updated, which is dropped here; a missing row raises
          // no error.
          __updateAdapterOfRecordingSession.handle(recordingSession);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getRecordingSession(final String recordingSessionId,
      final Continuation<? super RecordingSession> continuation) {
    // Acquired from a shared pool before the callable runs and returned to it in finally, even
    // when the read throws.
    final RoomSQLiteQuery _statement = sessionQuery(recordingSessionId);
    // Lets cancelling the coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false: a single read needs no transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RecordingSession>() {
      @Override
      public RecordingSession call() throws Exception {
        try {
          return readSession(_statement);
        } finally {
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getRecordingSessionWithTwilioSids(final String recordingSessionId,
      final Continuation<? super RecordingSessionWithTwilioSids> continuation) {
    final RoomSQLiteQuery _statement = sessionQuery(recordingSessionId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // true because this read opens a transaction for its two queries.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<RecordingSessionWithTwilioSids>() {
      @Override
      public RecordingSessionWithTwilioSids call() throws Exception {
        // The session and its sids are read in one transaction, so they agree with each other.
        __db.beginTransaction();
        try {
          final RecordingSession _session = readSession(_statement);
          // With no session the sid query is skipped and the result is null.
          final RecordingSessionWithTwilioSids _result = _session == null ? null
              : new RecordingSessionWithTwilioSids(_session, readTwilioSids(recordingSessionId));
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // The transaction ends before the statement goes back to the pool.
          _statement.release();
        }
      }
    }, continuation);
  }

  // Builds the one-parameter lookup by id that both session reads share.
  private RoomSQLiteQuery sessionQuery(final String recordingSessionId) {
    final String _sql = "SELECT * FROM RecordingSession WHERE recordingSessionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, recordingSessionId);
    return _statement;
  }

  /**
   * Only the first row is read; no matching row yields null.
   */
  private RecordingSession readSession(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if the column is missing from the result, rather than reading a wrong index.
      final int _cursorIndexOfRecordingSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordingSessionId");
      final int _cursorIndexOfDateTimeUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeUploaded");
      if (!_cursor.moveToFirst()) {
        return null;
      }
      // A NULL column is handed to the converter as null, not as 0.
      final Long _tmp = _cursor.isNull(_cursorIndexOfDateTimeUploaded) ? null : _cursor.getLong(_cursorIndexOfDateTimeUploaded);
      final Date _tmpDateTimeUploaded = __dateConverter.toDate(_tmp);
      return new RecordingSession(_cursor.getString(_cursorIndexOfRecordingSessionId), _tmpDateTimeUploaded);
    } finally {
      _cursor.close();
    }
  }

  private List<TwilioSid> readTwilioSids(final String recordingSessionId) {
    // Columns are listed by name, so the cursor indexes 0 to 3 below match this order.
    final String _sql = "SELECT `id`,`recordingSessionId`,`participantSid`,`roomSid` FROM `TwilioSid` WHERE `recordingSessionId` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, recordingSessionId);
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized from the row count up front; no rows give an empty list, never null.
      final List<TwilioSid> _result = new ArrayList<TwilioSid>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new TwilioSid(_cursor.getLong(0), _cursor.getString(1), _cursor.getString(2), _cursor.getString(3)));
      }
      return _result;
    } finally {
      _cursor.close();
      // This statement is acquired here, so it is released here too, unlike the session statement.
      _statement.release();
    }
  }

  /**
   * The DateConverter is created here, so no provided converter is needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
