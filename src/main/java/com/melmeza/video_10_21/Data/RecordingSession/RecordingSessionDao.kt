/*
 * Declares the Room queries for the recording_sessions table. It offers suspend inserts and an
 * update, a lookup by recordingSessionId that gives null when no row matches, and a lookup that
 * also loads the related TwilioSid rows into RecordingSessionWithTwilioSids. That last lookup runs
 * inside one transaction, so the session and its sids are read together.
 */
package com.melmeza.video_10_21.Data.RecordingSession

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.RecordingSession
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.RecordingSessionWithTwilioSids

@Dao
interface RecordingSessionDao {
    /**
     * A row that conflicts on a key is overwritten instead of raising an error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(recordingSession: RecordingSession)

    /**
     * Every item in the list follows the same replace-on-conflict rule.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(recordingSessions: List<RecordingSession>)

    @Query("SELECT * FROM recording_sessions WHERE recordingSessionId = :recordingSessionId")
    suspend fun getRecordingSession(recordingSessionId: String): RecordingSession?

    @Transaction
    @Query("SELECT * FROM recording_sessions WHERE recordingSessionId = :recordingSessionId")
    suspend fun getRecordingSessionWithTwilioSids(recordingSessionId: String): RecordingSessionWithTwilioSids?

    @Update
    suspend fun update(recordingSession: RecordingSession)
}
