/*
 * Keeps one current recording session id in memory, stores it against each room and local
 * participant it is used with, and hands finished sessions to a unique background link job.
 * Calling setExpireTime starts a ten-minute window. If initializeRecordingSession runs after that
 * window has passed, the old session is queued for linking and a fresh id replaces it. Every call
 * there also clears the window.
 */
package com.melmeza.video_10_21.Services.VideoBroadcasting

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.melmeza.video_10_21.Data.RecordingSession.RecordingSessionRepository
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.RecordingSession
import com.twilio.video.Room
import java.util.UUID
import java.util.concurrent.TimeUnit
import timber.log.Timber

// Manages recording sessions and schedules linking them with room data
class RecordingSessionManager(
    private val context: Context,
    private val recordingSessionRepository: RecordingSessionRepository
) {

    private var recordingSession = UUID.randomUUID().toString()
    /**
     * A value of -1 means no expiry is pending; any other value is an epoch-millisecond deadline.
     */
    private var expireSessionTime: Long = -1

    fun newSession() {
        Timber.d("new recording session")
        this.recordingSession = UUID.randomUUID().toString()
        this.expireSessionTime = -1
    }

    fun linkRecordingSession(userId: String?) {
        Timber.d("Linking previous recording session")

        // The work is unique per session id with KEEP, so asking again to link a session whose job
        // is still pending or running adds no second job.
        WorkManager.getInstance(context)
            .beginUniqueWork(
                recordingSession,
                ExistingWorkPolicy.KEEP,
                OneTimeWorkRequestBuilder<RecordingSessionLinkWorker>()
                    .setInputData(
                        workDataOf(
                            RecordingSessionLinkWorker.RECORDING_SESSION_ID to recordingSession,
                            RecordingSessionLinkWorker.USER_ID to userId
                        )
                    )
                    .build()
            )
            .enqueue()
    }

    private fun sessionIsExpired() =
        this.expireSessionTime != -1L && System.currentTimeMillis() > this.expireSessionTime

    suspend fun initializeRecordingSession(
        room: Room,
        userId: String?
    ): String {
        if (sessionIsExpired()) {
            Timber.d("session expired, new session started")
            linkRecordingSession(userId)
            recordingSession = UUID.randomUUID().toString()
        }

        // Cleared on every call, expired or not, so a session keeps going until setExpireTime is
        // called again.
        this.expireSessionTime = -1

        Timber.d("new room or participant for session")

        recordingSessionRepository.addRecordingSession(
            RecordingSession(recordingSession),
            room.localParticipant?.sid,
            room.sid
        )

        return recordingSession
    }

    fun setExpireTime() {
        Timber.d("session expiry set")
        // For example, if this is set at t = 1,000,000 ms, the deadline becomes 1,600,000 ms.
        this.expireSessionTime =
            System.currentTimeMillis() +
                    TimeUnit.MILLISECONDS.convert(10L, TimeUnit.MINUTES)
    }
}
