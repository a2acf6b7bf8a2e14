/*
 * Tells the server that an uploaded local recording is ready for processing, then queues the local
 * copy for deletion, all from a WorkManager background job. doWork reads the recording id from the
 * input data and loads the record from the local repository. It then settles on a user id, builds
 * an Uploaded request through mapToUploaded and sends it through the video repository. Missing
 * input, a missing record or incomplete encryption fields end the job with failure. A missing
 * user, a Some result or any thrown exception ask WorkManager to retry, while None marks the
 * recording for deletion, posts a notification and succeeds.
 */
package com.melmeza.video_10_21.Services.LocalRecording

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import arrow.core.None
import arrow.core.Some
import com.melmeza.video_10_21.Data.LocalRecording.LocalRecordingRepository
import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests.Uploaded
import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests.UploadedBody
import com.melmeza.video_10_21.Data.Network.VideoRepository
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecording
import com.melmeza.video_10_21.Services.HDUploadSuccessNotification
import com.melmeza.video_10_21.Services.NotificationHelper
import com.melmeza.video_10_21.Utils.toLocalRecordingWorkerData
import com.parse.ParseUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance
import timber.log.Timber

class LocalRecordingNotifyServerForProcessingWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams), DIAware {

    override val di: DI by closestDI(context)

    private val localRecordingRepository: LocalRecordingRepository by instance()
    private val videoRepository: VideoRepository by instance()
    private val notificationHelper: NotificationHelper by instance()

    /**
     * The worker's id is part of the tag, so log lines from different runs of this job can be told
     * apart.
     */
    private val TAG = "LocalRecordingNotifyServerForProcessingWorker-$id"

    override suspend fun doWork(): Result {
        // Repository, Parse and network calls all run on the IO dispatcher. Each early exit uses
        // return@withContext, so its Result becomes the value of this block.
        return withContext(Dispatchers.IO) {
            Timber.tag(TAG).i("Running worker")

            val localRecordingWorkerData = inputData.toLocalRecordingWorkerData()

            if (localRecordingWorkerData == null) {
                Timber.e("Missing input data, failing...")
                return@withContext Result.failure()
            }

            val localRecording = localRecordingRepository.findById(localRecordingWorkerData.uId)

            if (localRecording == null) {
                Timber.e("Could not find local recording with id: ${localRecordingWorkerData.uId}")
                return@withContext Result.failure()
            } else {
                Timber.tag(TAG)
                    .i("Notifying server for local recording with id: ${localRecording.uId} and recording session: ${localRecording.recordingSessionId} and file hash: ${localRecording.fileHash}")
            }

            // When the record carries no owner, the signed-in Parse user is used instead. With no
            // signed-in user the job returns retry rather than failure, so a later attempt can
            // still find one.
            var userId = localRecording.userId

            if (userId == null) {
                Timber.tag(TAG)
                    .w("Notify server for local recording. Recording not associated to a userId. Fetching current user id.")
                userId = ParseUser.getCurrentUser()?.objectId
                if (userId == null) {
                    Timber.tag(TAG).e("Could not notify server - Error fetching user id")
                    return@withContext Result.retry()
                }
            }

            // The IllegalStateException comes from mapToUploaded when iv, algorithm or fileHash is
            // null. Stored data will not change between runs, so the job fails instead of
            // retrying.
            val uploaded =
                try {
                    localRecording.mapToUploaded(userId)
                } catch (exception: IllegalStateException) {
                    Timber.tag(TAG).e("Failed due to invalid record")
                    return@withContext Result.failure()
                }

            return@withContext try {
                supervisorScope {
                    when (videoRepository.localRecordingStatus(uploaded)) {
                            is Some -> {
                                Timber.tag(TAG).w("Unable to notify server after upload")
                                Timber.tag(TAG)
                                    .w("This job has run ${runAttemptCount + 1} time(s)")
                                Result.retry()
                            }
                            None -> {
                                // The recording is marked for deletion only in the None branch,
                                // after localRecordingStatus has returned.
                                localRecordingRepository.markRecordingForDeletion(localRecording)
                                notificationHelper.sendNotification(HDUploadSuccessNotification(TAG))
                                Timber.tag(TAG).i("complete")
                                Result.success(inputData)
                            }
                        }
                }
            } catch (exception: Exception) {
                Timber.tag(TAG).e(exception)
                Result.retry()
            }
        }
    }

    /**
     * The null check comes before the request is built, so iv, algorithm and fileHash can be
     * passed where non-null values are needed. Each date is sent as its numeric time value in
     * string form.
     */
    private fun LocalRecording.mapToUploaded(userId: String): Uploaded {
        if (
            iv == null ||
            algorithm == null ||
            fileHash == null
        ) {
            throw IllegalStateException()
        }

        return Uploaded(
            body =
            UploadedBody(
                key = filePath,
                symmetricKey = encryptedSymmetricKey,
                hmacKey = encryptedHmacKey,
                iv = iv,
                algorithm = algorithm,
                fileHash = fileHash,
                userId = userId,
                dateTimeStarted = dateTimeRecordingStarted.time.toString(),
                dateTimeEnded = dateTimeRecordingEnded.time.toString()
            )
        )
    }
}
