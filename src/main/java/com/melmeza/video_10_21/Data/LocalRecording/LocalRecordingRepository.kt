/*
 * Wraps LocalRecordingDao so that every suspend call switches to externalDispatcher before
 * reaching the DAO. The status and key helpers share one pattern: they build a changed copy of the
 * given LocalRecording, write it with localRecordingDao.update and return that copy. Callers
 * should keep the returned object, because the argument still holds the old values.
 * observeCompletedRecordings and findByUploadStatus do not switch dispatchers and hand back the
 * DAO's PagingSource or Flow directly.
 */
package com.melmeza.video_10_21.Data.LocalRecording

import androidx.paging.PagingSource
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecording
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadStatus
import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * externalDispatcher defaults to Dispatchers.Main, so the DAO work runs there unless the caller
 * passes another dispatcher.
 */
class LocalRecordingRepository(
    private val localRecordingDao: LocalRecordingDao,
    private val externalDispatcher: CoroutineDispatcher = Dispatchers.Main,
) {
    suspend fun getAll() = withContext(externalDispatcher) {
        localRecordingDao.getAll()
    }

    suspend fun insert(localRecording: LocalRecording): Long = withContext(externalDispatcher) {
        localRecordingDao.insert(localRecording)
    }

    suspend fun insertAll(localRecordings: List<LocalRecording>): Unit = withContext(externalDispatcher) {
        localRecordingDao.insertAll(localRecordings)
    }

    suspend fun update(localRecording: LocalRecording) = withContext(externalDispatcher) {
        localRecordingDao.update(localRecording)
    }

    suspend fun findById(id: Long): LocalRecording? = withContext(externalDispatcher) {
        localRecordingDao.findById(id)
    }

    suspend fun findByFilepath(fileName: String) = withContext(externalDispatcher) {
        localRecordingDao.findByFilepath(fileName)
    }

    suspend fun findUncompleted(): List<LocalRecording> = withContext(externalDispatcher) {
        localRecordingDao.findUncompleted()
    }

    suspend fun findCompleted(): List<LocalRecording> = withContext(externalDispatcher) {
        localRecordingDao.findCompleted()
    }

    suspend fun deleteRecording(localRecording: LocalRecording): Unit = withContext(externalDispatcher) {
        localRecordingDao.deleteRecording(localRecording)
    }

    suspend fun deleteAllCompletedRecordings(): Unit = withContext(externalDispatcher) {
        localRecordingDao.deleteAllCompletedRecordings()
    }

    /**
     * This is not suspending because it only builds the paging source for this userId; the paging
     * library loads pages from it later.
     */
    fun observeCompletedRecordings(userId: String): PagingSource<Int, LocalRecording> =
        localRecordingDao.observeCompletedRecordings(userId)

    fun findByUploadStatus(uploadStatus: UploadStatus): Flow<List<LocalRecording>> =
        localRecordingDao.findByUploadStatus(uploadStatus)

    /**
     * Sets IN_PROGRESS and stamps dateTimeUploadLastAttempted with the current time. Pass the
     * returned copy into uploadSuccessful or uploadFailed, or the next update will write back the
     * old attempt time.
     */
    suspend fun beginUpload(localRecording: LocalRecording): LocalRecording =
        withContext(externalDispatcher) {
            localRecording.copy(
                uploadStatus = UploadStatus.IN_PROGRESS,
                dateTimeUploadLastAttempted = Date()
            ).also { localRecordingDao.update(it) }
        }

    suspend fun uploadSuccessful(localRecording: LocalRecording): LocalRecording =
        withContext(externalDispatcher) {
            // Sets COMPLETED with the current completion time. Every other field, including the
            // attempt time, is taken from the argument as it stands.
            localRecording.copy(
                uploadStatus = UploadStatus.COMPLETED,
                dateTimeUploadCompleted = Date(),
            ).also { localRecordingDao.update(it) }
        }

    /**
     * dateTimeUploadLastAttempted is left as beginUpload set it, so a failed record still shows when the
     * last attempt began.
     */
    suspend fun uploadFailed(localRecording: LocalRecording): LocalRecording =
        withContext(externalDispatcher) {
            localRecording.copy(
                uploadStatus = UploadStatus.FAILED,
            ).also { localRecordingDao.update(it) }
        }

    /**
     * Resets the status to PENDING and leaves both upload timestamps unchanged.
     */
    suspend fun uploadPending(localRecording: LocalRecording): LocalRecording =
        withContext(externalDispatcher) {

            localRecording.copy(
                uploadStatus = UploadStatus.PENDING,
            ).also { localRecordingDao.update(it) }
        }

    // Only the two wrapped keys change; the file path and the rest of the record are kept.
    suspend fun updateEncryptedData(
        localRecording: LocalRecording,
        symmetricKey: String,
        hmacKey: String
    ): LocalRecording = withContext(externalDispatcher) {
        localRecording.copy(
            encryptedSymmetricKey = symmetricKey,
            encryptedHmacKey = hmacKey,
        ).also { localRecordingDao.update(it) }
    }

    suspend fun markRecordingForDeletion(localRecording: LocalRecording) =
        withContext(externalDispatcher) {
            // Only the flag changes here. The file and dateTimeDeleted are untouched until
            // markRecordingFileDeleted runs on a copy that still carries this flag.
            localRecording.copy(
                markedForDeletion = true,
            ).also { localRecordingDao.update(it) }
        }

    /**
     * Stamps dateTimeDeleted with the current time but keeps the row.
     */
    suspend fun markRecordingFileDeleted(localRecording: LocalRecording) =
        withContext(externalDispatcher) {
            // Built from the argument, so a stale object without markedForDeletion = true would
            // clear the flag in the stored row.
            localRecording.copy(
                dateTimeDeleted = Date(),
            ).also { localRecordingDao.update(it) }
        }
}
