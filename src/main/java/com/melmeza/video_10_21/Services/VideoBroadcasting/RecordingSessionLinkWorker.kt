/*
 * Runs as a background job that links one stored recording session, with its collected Twilio
 * sids, to uploaded video data for a user. It takes its input from two string keys. Missing input
 * or an unknown session ends the job as failed. An already-uploaded session, or one with no sids,
 * ends it as done without any link call. A successful link stamps the session's upload time so
 * later runs stop early, while a link error or any thrown exception asks WorkManager to retry.
 */
package com.melmeza.video_10_21.Services.VideoBroadcasting

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import arrow.core.None
import arrow.core.Some
import com.melmeza.video_10_21.Data.Network.VideoRepository
import com.melmeza.video_10_21.Data.RecordingSession.RecordingSessionRepository
import java.util.Date
import kotlinx.coroutines.supervisorScope
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance
import timber.log.Timber

class RecordingSessionLinkWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams), DIAware {

    companion object {
        /**
         * Keys under which the scheduler puts the session id and the user id into the job's input
         * data.
         */
        const val RECORDING_SESSION_ID = "recording_session_id"
        const val USER_ID = "user_id"
    }

    override val di: DI by closestDI(context)

    private val recordingSessionRepository: RecordingSessionRepository by instance()
    private val videoRepository: VideoRepository by instance()

    /**
     * Includes the worker's id so that log lines from separate runs can be told apart.
     */
    private val TAG = "RecordingSessionLinkWorker-${this.id}"

    override suspend fun doWork(): Result {
        Timber.tag(TAG).d("Running worker")

        val recordingSessionId =
            inputData.getString(RECORDING_SESSION_ID) ?: return Result.failure()
        val userId = inputData.getString(USER_ID) ?: return Result.failure()

        return try {
            supervisorScope {
                val sids =
                    recordingSessionRepository.getRecordingSessionWithTwilioSids(recordingSessionId)
                        ?: return@supervisorScope Result.failure()

                // Recording session already uploaded
                if (sids.recordingSession.dateTimeUploaded != null) return@supervisorScope Result.success()

                // Not enough information to link recording session and uploaded video
                if (sids.twilioSids.isEmpty()) return@supervisorScope Result.success()

                // The repository reports the outcome as an optional error: None means the link
                // succeeded, and Some carries the error value that gets logged before a retry.
                when (val error = videoRepository.linkRecordingSession(sids, userId)) {
                    is None -> {
                        Timber.tag(TAG).d("Linked recording session id with room data successfully")
                        // Save recording session date uploaded
                        recordingSessionRepository.addRecordingSession(
                            sids.recordingSession.copy(dateTimeUploaded = Date())
                        )

                        return@supervisorScope Result.success()
                    }
                    is Some -> {
                        Timber.tag(TAG).e("Error uploading recording session id: ${error.value}")
                        return@supervisorScope Result.retry()
                    }
                }
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
            Result.retry()
        }
    }


}
