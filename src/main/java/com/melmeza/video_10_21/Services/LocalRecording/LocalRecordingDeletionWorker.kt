/*
 * Deletes one local recording's video file in the background and records the deletion in the
 * repository. doWork reads the recording id from the worker's input data, loads the stored
 * recording, and checks that it is marked for deletion but not yet deleted before removing the
 * file. The run succeeds only when the recording returned afterwards carries a deletion timestamp;
 * missing data, a failed check or any exception ends in failure.
 */
package com.melmeza.video_10_21.Services.LocalRecording

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.melmeza.video_10_21.Data.LocalRecording.LocalRecordingRepository
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecording
import com.melmeza.video_10_21.Utils.toLocalRecordingWorkerData
import kotlinx.coroutines.supervisorScope
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance
import timber.log.Timber
import java.io.File

class LocalRecordingDeletionWorker(private val context: Context, workerParams: WorkerParameters)
    : CoroutineWorker(context, workerParams), DIAware {

    override val di: DI by closestDI(context)

    private val localRecordingRepository: LocalRecordingRepository by instance()

    /**
     * The worker id is appended so log lines from separate runs can be told apart.
     */
    private val TAG = "LocalRecordingDeletionWorker-${this.id}"

    // Returns the recording unchanged when the file could not be deleted
    private val attemptToDeleteLocalFileTransform: suspend (LocalRecording) -> LocalRecording = { localRecording ->

        val file = File(context.filesDir, localRecording.filePath)
        if (!file.delete()){
            localRecording
        } else {
            Timber.tag(TAG).d("Encrypted video file successfully deleted")
            // The repository's returned recording is what doWork inspects, so the run counts as
            // successful only if this result has dateTimeDeleted set.
            localRecordingRepository.markRecordingFileDeleted(localRecording)
        }

    }

    override suspend fun doWork(): Result {
        return try {
            supervisorScope {

                Timber.tag(TAG).d("Running worker")

                val localRecordingWorkerData = inputData.toLocalRecordingWorkerData()
                    ?: return@supervisorScope run {
                        Timber.tag(TAG).e("Missing input data in file deletion, failing worker")
                        Result.failure()
                    }

                val recordingOnDb = localRecordingRepository.findById(localRecordingWorkerData.uId)
                    ?: return@supervisorScope run {
                        Timber.tag(TAG).e("Could not find local recording, failing")
                        Result.failure()
                    }

                // A recording that was never marked, or already has dateTimeDeleted set, fails
                // here, so a repeated run does not touch the file again.
                if (!LOCAL_FILE_PENDING_DELETION_PREDICATE(recordingOnDb)){
                    return@supervisorScope run {
                        Timber.tag(TAG).e("Local recording not marked for deletion, failing")
                        Result.failure()
                    }
                }

                val result = attemptToDeleteLocalFileTransform(recordingOnDb)

                // When the file could not be deleted, dateTimeDeleted is still null and this
                // branch reports failure.
                if (LOCAL_FILE_DELETED_PREDICATE(result)){
                    Timber.tag(TAG).i("complete")
                    Result.success()
                } else {
                    Timber.tag(TAG).e("Could not mark local recording as deleted")
                    Result.failure()
                }

            }
        } catch (exception: Exception) {

            Timber.tag(TAG).e(exception, "Error deleting local recording")

            // Exceptions from the repository calls also end as a non-retried failure.
            return Result.failure()

        }
    }

    companion object {
        /**
         * Example: markedForDeletion true with dateTimeDeleted null gives true; once
         * dateTimeDeleted is set it gives false.
         */
        private val LOCAL_FILE_PENDING_DELETION_PREDICATE: (LocalRecording) -> Boolean = { 
            it.markedForDeletion && it.dateTimeDeleted == null
        }
        private val LOCAL_FILE_DELETED_PREDICATE: (LocalRecording) -> Boolean = { 
            it.dateTimeDeleted != null 
        }
    }
}
