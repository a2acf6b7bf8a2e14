/*
 * Wraps the recording session and Twilio sid DAOs so that callers can save a session as an upsert
 * and, if they choose, link it to a participant and room sid pair. Every public and private method
 * first switches to externalDispatcher, which is Main by default, and then calls the suspend DAO
 * methods. addRecordingSession reads the session to choose between insert and update. It stores a
 * sid pair only after the session row is written, so the new TwilioSid refers to a session that
 * already exists.
 */
package com.melmeza.video_10_21.Data.RecordingSession

import com.melmeza.video_10_21.Data.TwilioSid.TwilioSidDao
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.RecordingSession
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.RecordingSessionWithTwilioSids
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.TwilioSid

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The dispatcher is a constructor parameter, so the caller picks the context that all DAO calls
 * start from.
 */
class RecordingSessionRepository(
    private val recordingSessionDao: RecordingSessionDao,
    private val twilioSidDao: TwilioSidDao,
    private val externalDispatcher: CoroutineDispatcher = Dispatchers.Main
) {
    suspend fun addRecordingSession(
        recordingSession: RecordingSession,
        participantSid: String? = null,
        roomSid: String? = null,
    ) = withContext(externalDispatcher) {
        val existingRecordingSession = recordingSessionDao.getRecordingSession(
            recordingSessionId = recordingSession.recordingSessionId
        )

        // Checking first means an existing row goes through @Update and keeps its row instead of
        // being replaced by the REPLACE insert.
        if (existingRecordingSession == null) {
            recordingSessionDao.insert(
                recordingSession = recordingSession
            )
        } else {
            recordingSessionDao.update(
                recordingSession = recordingSession
            )
        }

        // Both sids must be non-null; if only one of them is passed, nothing is linked.
        if (participantSid != null && roomSid != null) {
            addTwilioSid(
                recordingSessionId = recordingSession.recordingSessionId,
                participantSid = participantSid,
                roomSid = roomSid
            )
        }
    }

    /**
     * Returns null when no session has this id.
     */
    suspend fun getRecordingSessionWithTwilioSids(
        recordingSessionId: String
    ): RecordingSessionWithTwilioSids? = withContext(externalDispatcher) {
        recordingSessionDao.getRecordingSessionWithTwilioSids(
            recordingSessionId = recordingSessionId
        )
    }

    suspend fun getRecordingSession(
        recordingSessionId: String
    ): RecordingSession? = withContext(externalDispatcher) {
        recordingSessionDao.getRecordingSession(
            recordingSessionId = recordingSessionId
        )
    }

    // Returns the id of the existing sid for this participant and room, or of the newly inserted one
    private suspend fun addTwilioSid(
        recordingSessionId: String,
        participantSid: String,
        roomSid: String,
    ): Long = withContext(externalDispatcher) {
        // The match uses only the participant and room sids, so a pair that is already stored is
        // reused even if it was saved under another recordingSessionId.
        val existingTwilioSid = twilioSidDao.findByParticipantSidAndRoomId(
            participantSid = participantSid,
            roomSid = roomSid
        )

        if (existingTwilioSid != null) {
            existingTwilioSid.id
        } else {
            twilioSidDao.insertSid(
                TwilioSid(
                    recordingSessionId = recordingSessionId,
                    participantSid = participantSid,
                    roomSid = roomSid
                )
            )
        }
    }
}
