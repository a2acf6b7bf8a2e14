/*
 * Turns recording metadata passed in the worker's input Data into a stored local recording row.
 * doWork reads the user's connection preference once and hands it, with inputData, to
 * saveLocalRecording. That method checks the required keys, makes sure the referenced recording
 * session exists, builds the record and inserts it. A null id or any thrown exception becomes
 * Result.failure. The companion constants are the Data keys the code that enqueues this worker
 * must use.
 */
package com.melmeza.video_10_21.Services.LocalRecording

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters

import com.melmeza.video_10_21.Data.ConnectionStatus
import com.melmeza.video_10_21.Data.LocalRecording.LocalRecordingRepository
import com.melmeza.video_10_21.Data.RecordingSession.RecordingSessionRepository
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import com.melmeza.video_10_21.Models.Settings.Environment
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecording
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadCriteria
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.RecordingSession

import java.util.Date

import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.first

import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance

import timber.log.Timber

class LocalRecordingCreatorWorker(
        context: Context, workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams), DIAware {
    /**
     * Appending the work request id lets log lines from concurrent runs of this worker be told
     * apart.
     */
    private val TAG = "LocalRecordingCreatorWorker-$id"
    /**
     * The three repositories below are resolved from this container when first used, not when the
     * worker is constructed.
     */
    override val di by closestDI(context)

    private val localRecordingRepository: LocalRecordingRepository by instance()
    private val userPreferencesRepository: UserPreferencesRepository by instance()
    private val recordingSessionRepository: RecordingSessionRepository by instance()

    override suspend fun doWork(): Result {
        return try {
            supervisorScope {
                Timber.tag(TAG).i("Running worker")

                // first() takes the preference's current value and stops collecting, so a later
                // change to the setting does not affect this recording.
                val connectionStatus = userPreferencesRepository.connectionStatus.first()
                val newLocalRecordingId = saveLocalRecording(inputData, connectionStatus)

                if (newLocalRecordingId == null) {
                    Timber.tag(TAG).e("Could not save local recording in database, failing worker!")
                    // Returns the failure as the value of the supervisorScope block. Because this
                    // is failure and not retry, WorkManager does not rerun the work.
                    return@supervisorScope Result.failure()
                }

                Timber.tag(TAG).i("Created local recording with id: $newLocalRecordingId")
                Timber.tag(TAG).i("complete")

                Result.success()
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error creating local recording")
            Result.failure()
        }
    }

    /**
     * Return null if recording couldn't be inserted.
     * Return an id when it was inserted successfully.
     */
    private suspend fun saveLocalRecording(inputData: Data, connectionStatus: ConnectionStatus): Long? {
        // getLong yields the 0L default when a key is absent, so 0 is treated as missing below.
        // For example, with no RECORDING_ENDED key, recordingEnded is 0 and the method returns
        // null.
        val recordingStarted = inputData.getLong(RECORDING_STARTED_PARAM, 0L)
        val recordingEnded = inputData.getLong(RECORDING_ENDED_PARAM, 0L)
        val userId = inputData.getString(RECORDING_USER_ID)
        // The checks run in order: user id, file name, dates, then session id. The first one that
        // fails logs its own message and returns null.
        if (userId == null) {
            Timber.tag(TAG).e("Could not save local recording in database. Invalid userId!")
            return null
        }
        val fileName = inputData.getString(FILE_NAME_WORKER_PARAM)
        if (fileName == null) {
            Timber.tag(TAG).e("Could not save local recording in database. Invalid input file!")
            return null
        }
        if (recordingStarted == 0L || recordingEnded == 0L) {
            Timber.tag(TAG).e("Could not save local recording in database. Invalid date!")
            return null
        }

        val recordingSessionId = inputData.getString(RECORDING_SESSION_ID)
        if (recordingSessionId == null) {
            Timber.tag(TAG).e("Could not save local recording in database. Invalid recording session!")
            return null
        }

        // Creates the session on first use so the recording's recordingSessionId points to a
        // stored session.
        if (recordingSessionRepository.getRecordingSession(recordingSessionId) == null) {
            recordingSessionRepository.addRecordingSession(RecordingSession(recordingSessionId))
        }

        // Set necessary upload criteria based on user's network preference
        val uploadCriteria = if (connectionStatus == ConnectionStatus.WIFI_ONLY) {
            listOf(UploadCriteria.NEED_WIFI)
        } else {
            emptyList<UploadCriteria>()
        }

        // dateTimeCreated is when this worker ran, not when recording began. env is fixed at
        // this moment.
        val localRecording = LocalRecording(
                env = Environment.getApiBase(),
                filePath = fileName,
                dateTimeRecordingStarted = Date(recordingStarted),
                dateTimeRecordingEnded = Date(recordingEnded),
                recordingSessionId = recordingSessionId,
                uploadCriteria = uploadCriteria,
                userId = userId,
                dateTimeCreated = Date()
        )
        // The repository's returned id is passed straight back to doWork, which treats null as a
        // failed insert.
        return localRecordingRepository.insert(localRecording)
    }

    /**
     * These keys must match those used when building the worker's input Data. WORKER_TAG_SUFFIX is
     * not read in this class.
     */
    companion object {
        const val WORKER_TAG_SUFFIX = "10-21-local-recording-creator"
        const val RECORDING_STARTED_PARAM = "RECORDING_STARTED"
        const val RECORDING_ENDED_PARAM = "RECORDING_ENDED"
        const val RECORDING_USER_ID = "RECORDING_USER_ID"
        const val RECORDING_SESSION_ID = "RECORDING_SESSION_ID"
        const val FILE_NAME_WORKER_PARAM = "FILE_NAME"
    }
}
