/*
 * Stores and looks up TwilioSid rows in SQLite through Room, offering one insert that returns the
 * new row id and two lookups that return the first matching row or null. Each method hands a
 * Callable to CoroutinesRoom.execute, which runs it for the suspending caller and delivers the
 * result through the Continuation. This is why each method returns Object. The insert runs inside
 * a transaction through a single insertion adapter built in the constructor. Each lookup acquires
 * a pooled RoomSQLiteQuery, binds its arguments, maps the first cursor row into a TwilioSid, and
 * releases the cursor and statement in a finally block.
 */
package com.melmeza.video_10_21.Data.TwilioSid;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.TwilioSid;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class TwilioSidDao_Impl implements TwilioSidDao {
  private final RoomDatabase __db;

  /**
   * Built once per DAO and reused for every insert; it holds the INSERT statement and the binding
   * of a TwilioSid's fields to its placeholders.
   */
  private final EntityInsertionAdapter<TwilioSid> __insertionAdapterOfTwilioSid;

  public TwilioSidDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTwilioSid = new EntityInsertionAdapter<TwilioSid>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, and any other id is inserted as given. OR ABORT makes
        // a constraint conflict abort the statement and throw, rather than replace an existing
        // row.
        return "INSERT OR ABORT INTO `TwilioSid` (`id`,`recordingSessionId`,`participantSid`,`roomSid`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TwilioSid value) {
        // Placeholders 1 to 4 follow the column order in the statement. Each nullable string is
        // bound as NULL explicitly because SQLiteStatement.bindString does not accept null.
        stmt.bindLong(1, value.getId());
        if (value.getRecordingSessionId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRecordingSessionId());
        }
        if (value.getParticipantSid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getParticipantSid());
        }
        if (value.getRoomSid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRoomSid());
        }
      }
    };
  }

  @Override
  public Object insertSid(final TwilioSid twilioSid, Continuation<? super Long> continuation) {
    // Passing true runs the Callable inside Room's transaction handling; the Callable also opens
    // its own transaction below.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // setTransactionSuccessful comes after the insert and before endTransaction, so the row is
        // committed. If the insert throws, endTransaction in the finally block ends the
        // transaction without success and the insert is rolled back.
        __db.beginTransaction();
        try {
          // Returns the SQLite row id of the inserted row, which is the assigned id when a 0 id
          // was turned into NULL.
          long _result = __insertionAdapterOfTwilioSid.insertAndReturnId(twilioSid);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object findById(final long id, Continuation<? super TwilioSid> continuation) {
    // SQLite table names are case-insensitive, so twiliosid refers to the same table as
    // `TwilioSid` in the insert.
    final String _sql = "SELECT * FROM twiliosid where id=?";
    // Taken from Room's statement pool with one argument slot; it must be released, which the
    // finally block in the Callable does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Lets cancelling the calling coroutine reach the query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TwilioSid>() {
      @Override
      public TwilioSid call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow throws if the result set lacks a column, so a schema that does
          // not match fails loudly instead of reading wrong columns.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRecordingSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordingSessionId");
          final int _cursorIndexOfParticipantSid = CursorUtil.getColumnIndexOrThrow(_cursor, "participantSid");
          final int _cursorIndexOfRoomSid = CursorUtil.getColumnIndexOrThrow(_cursor, "roomSid");
          final TwilioSid _result;
          // Only the first row is read. No match gives null, and any further matching rows are
          // ignored.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpRecordingSessionId;
            // isNull is checked first so a SQL NULL becomes a Java null in the entity.
            if (_cursor.isNull(_cursorIndexOfRecordingSessionId)) {
              _tmpRecordingSessionId = null;
            } else {
              _tmpRecordingSessionId = _cursor.getString(_cursorIndexOfRecordingSessionId);
            }
            final String _tmpParticipantSid;
            if (_cursor.isNull(_cursorIndexOfParticipantSid)) {
              _tmpParticipantSid = null;
            } else {
              _tmpParticipantSid = _cursor.getString(_cursorIndexOfParticipantSid);
            }
            final String _tmpRoomSid;
            if (_cursor.isNull(_cursorIndexOfRoomSid)) {
              _tmpRoomSid = null;
            } else {
              _tmpRoomSid = _cursor.getString(_cursorIndexOfRoomSid);
            }
            _result = new TwilioSid(_tmpId,_tmpRecordingSessionId,_tmpParticipantSid,_tmpRoomSid);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Runs on success and on exception, closing the cursor and returning the statement to
          // the pool.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object findByParticipantSidAndRoomId(final String participantSid, final String roomSid,
      Continuation<? super TwilioSid> continuation) {
    // In SQL, `=` against NULL is never true. A null participantSid or roomSid is bound as NULL
    // and matches no row, so the method returns null.
    final String _sql = "SELECT * FROM twiliosid where participantSid=? AND roomSid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (participantSid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, participantSid);
    }
    _argIndex = 2;
    if (roomSid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, roomSid);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TwilioSid>() {
      @Override
      public TwilioSid call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRecordingSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordingSessionId");
          final int _cursorIndexOfParticipantSid = CursorUtil.getColumnIndexOrThrow(_cursor, "participantSid");
          final int _cursorIndexOfRoomSid = CursorUtil.getColumnIndexOrThrow(_cursor, "roomSid");
          final TwilioSid _result;
          // Same single-row mapping as findById: the first match is returned, or null when nothing
          // matches.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpRecordingSessionId;
            if (_cursor.isNull(_cursorIndexOfRecordingSessionId)) {
              _tmpRecordingSessionId = null;
            } else {
              _tmpRecordingSessionId = _cursor.getString(_cursorIndexOfRecordingSessionId);
            }
            final String _tmpParticipantSid;
            if (_cursor.isNull(_cursorIndexOfParticipantSid)) {
              _tmpParticipantSid = null;
            } else {
              _tmpParticipantSid = _cursor.getString(_cursorIndexOfParticipantSid);
            }
            final String _tmpRoomSid;
            if (_cursor.isNull(_cursorIndexOfRoomSid)) {
              _tmpRoomSid = null;
            } else {
              _tmpRoomSid = _cursor.getString(_cursorIndexOfRoomSid);
            }
            _result = new TwilioSid(_tmpId,_tmpRecordingSessionId,_tmpParticipantSid,_tmpRoomSid);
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

  /**
   * This DAO declares no type converters, so an empty list is returned.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
