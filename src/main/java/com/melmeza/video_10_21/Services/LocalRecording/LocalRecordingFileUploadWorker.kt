/*
 * Uploads one locally stored recording as a WorkManager coroutine job, taking the recording's id
 * from the input data and its row from the local recording repository. doWork checks the battery,
 * marks the upload as begun and re-wraps any keystore-held keys with the transcoding server's
 * public key. It then sends the file either by one PUT to a pre-signed URL or through the
 * multipart uploader, as a remote-config toggle chooses. Outcomes are written back to the row as
 * successful, pending with a WorkManager retry, or failed. Attempts are counted from
 * runAttemptCount and capped at MAX_RETRIES, and progress is shown in a foreground notification
 * whose id is derived from the worker's id.
 */
package com.melmeza.video_10_21.Services.LocalRecording

import android.content.Context
import android.os.BatteryManager
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import arrow.core.None
import arrow.core.Some
import com.melmeza.video_10_21.Data.LocalRecording.LocalRecordingRepository
import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests.Completed
import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests.CompletedBody
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.FetchPresignedUrl
import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests.LocalRecordingProcessingPayload
import com.melmeza.video_10_21.Data.Network.VideoRepository
import com.melmeza.video_10_21.Models.AsyncTasks.V2.KeyType
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecording
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecordingWorkerData
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadCriteria
import com.melmeza.video_10_21.Services.EncryptionService
import com.melmeza.video_10_21.Services.HDUploadFailedNotification
import com.melmeza.video_10_21.Services.HDUploadProgressNotification
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingFileUploadWorker.RecordingUploadResult.FileDoesNotExist
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingFileUploadWorker.RecordingUploadResult.UploadFailed
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingFileUploadWorker.RecordingUploadResult.UploadSuccess
import com.melmeza.video_10_21.Services.NotificationHelper
import com.melmeza.video_10_21.Services.RemoteConfig
import com.melmeza.video_10_21.Services.RemoteConfigImpl
import com.melmeza.video_10_21.Services.SDK.MultiPartUploader
import com.melmeza.video_10_21.Utils.ProgressCallback
import com.melmeza.video_10_21.Utils.toLocalRecordingWorkerData
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.instance
import org.kodein.di.on
import org.kodein.di.android.closestDI
import timber.log.Timber

class LocalRecordingFileUploadWorker(
    val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams), DIAware {

    /**
     * Kodein property delegates resolve lazily, so each dependency below is looked up from this DI
     * container on first use inside doWork, not when WorkManager constructs the worker.
     */
    override val di: DI by closestDI(context)

    private val localRecordingRepository: LocalRecordingRepository by instance()

    private val videoRepository: VideoRepository by instance()

    private val remoteConfig: RemoteConfig by instance()

    private val batteryManager by on(context).instance<BatteryManager>()

    private val multiPartUploader: MultiPartUploader by instance()

    private val notificationHelper: NotificationHelper by instance()

    /**
     * Ends the run with a non-retrying failure. The optional step, such as markFailed, runs first
     * and then the message is logged. It is used only where another attempt cannot help: missing
     * input data, a missing row or a missing file.
     */
    private val uploadFailedFatalError: suspend (String, (suspend () -> Unit)?) -> Result = { msg, beforeFail ->
        beforeFail?.invoke()
        Timber.tag(TAG).e(msg)
        Result.failure()
    }

    /**
     * Assigned at the start of doWork; markPending and markFailed read its uId, so they work only
     * after that assignment, and every call to them here comes later.
     */
    private lateinit var workerData: LocalRecordingWorkerData
    internal val TAG = "LocalRecordingFileUploadWorker-$id"

    /**
     * Must stay below TAG: property initializers run top to bottom, and TAG would still be null
     * here if it were declared after this line. Because TAG contains the work id, different
     * workers usually get different notification ids.
     */
    internal val notificationId = this.TAG.hashCode()
    /**
     * Supplies the foreground notification at zero progress when WorkManager asks for it before or
     * without a call to setForegroundAsync.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        Timber.tag(TAG).i("Starting foreground service for upload")
        return updateForegroundInfoProgress(0.0)
    }

    override suspend fun doWork(): Result {
        Timber.tag(TAG).i("Running worker")

        // Without readable input data no recording id is known, so nothing can be marked and the
        // work fails at once with no retry.
        workerData = inputData.toLocalRecordingWorkerData()
            ?: return uploadFailedFatalError("Missing input data in file upload, failing...", null)

        val localRecording = localRecordingRepository.findById(workerData.uId)
            ?: return uploadFailedFatalError("No recording exists for id", null)

        // The CancellationException catch must come before the Exception catch. Otherwise a
        // stopped worker would be counted as a failed attempt by retryOrFail.
        return try {
            supervisorScope {
                // The property is the remaining charge in percent. For example, 8 while unplugged
                // gives 8 < 10, so the run is marked BATTERY_LOW and retried; at 10 the upload
                // goes ahead.
                val batteryCapacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

                // A low battery while not charging marks the recording BATTERY_LOW, counts as a
                // failed attempt and uses up one of the MAX_RETRIES.
                if (!batteryManager.isCharging && batteryCapacity < REQUIRED_BATTERY_CAPACITY) {
                    Timber.tag(TAG).w("Battery too low to upload")
                    // Prepends BATTERY_LOW only when it is absent, so repeated low-battery runs do
                    // not add duplicate entries.
                    if (UploadCriteria.BATTERY_LOW !in localRecording.uploadCriteria) {
                        localRecordingRepository.update(
                            localRecording.copy(uploadCriteria = listOf(UploadCriteria.BATTERY_LOW) + localRecording.uploadCriteria)
                        )
                    }
                    return@supervisorScope retryOrFail()
                }

                // The attempt begins: the row shows IN_PROGRESS, stamped with its attempt date.
                // Keys that the encryptor kept in the keystore are wrapped with the transcoding
                // server's key first, so that the notify worker can send them; without that key
                // the attempt counts as failed.
                val recordingToUpload = wrapKeystoreKeys(localRecordingRepository.beginUpload(localRecording))
                    ?: return@supervisorScope retryOrFail()

                val file = getFile(recordingToUpload.filePath)
                // Promotes the worker to a foreground notification at 0%. Both upload paths call
                // it only after their server request succeeds, so an early failure never shows the
                // notification.
                val beforeUpload = { setForegroundAsync(updateForegroundInfoProgress(0.0)); Unit }

                // The missing-file case is tested first, so neither upload path runs for a file
                // that is not there.
                val uploadResult = when {
                    file == null -> FileDoesNotExist(recordingToUpload)
                    remoteConfig.getBoolean(RemoteConfigImpl.TOGGLE_MULTIPART_UPLOAD) ->
                        performUploadViaMultipart(recordingToUpload, file, recordingToUpload.userId, beforeUpload)
                    else -> performUploadViaPut(recordingToUpload, file, recordingToUpload.userId, beforeUpload)
                }

                when (uploadResult) {
                    is UploadSuccess -> {
                        Timber.tag(TAG).i("Upload successful")
                        localRecordingRepository.uploadSuccessful(uploadResult.localRecording)
                        // On success the worker's input data is handed back unchanged as its
                        // output data.
                        Result.success(inputData)
                    }
                    is UploadFailed -> {
                        Timber.tag(TAG).e(uploadResult.message)
                        retryOrFail()
                    }
                    is FileDoesNotExist -> uploadFailedFatalError("File does not exist for recording") {
                        markFailed()
                    }
                }
            }

        } catch (ex: CancellationException) {
            Timber.tag(TAG).w("Work was cancelled. Will retry automatically")
            Timber.tag(TAG).e(ex)
            // NonCancellable lets the suspend repository calls inside still complete. Without it,
            // the first suspension in the already-cancelled coroutine would throw again.
            withContext(NonCancellable) {
                retryAfterMarkPending()
            }
        } catch (ex: Exception) {

            Timber.tag(TAG).e(ex, "Error during upload")

            // Any other exception counts as one failed attempt. Examples are the
            // IllegalStateException thrown when fileHash is null and errors thrown by the
            // multipart uploader.
            retryOrFail()
        }

    }

    /**
     * With keystore fields present and no wrapped key yet, the stored secret and HMAC keys are
     * decrypted, saved again wrapped with the transcoding server's public key, and only then is
     * their alias deleted. Null when that key cannot be fetched; the stored keys then survive.
     */
    private suspend fun wrapKeystoreKeys(localRecording: LocalRecording): LocalRecording? {
        val keyAlias = localRecording.keyAlias
        val keyStoreToken = localRecording.keyStoreToken
        if (keyAlias == null || keyStoreToken == null || localRecording.encryptedSymmetricKey != null) {
            return localRecording
        }
        val publicKey = videoRepository.getPublicKey(KeyType.TRANSCODING_SERVER).orNull() ?: return null
        // The token is the secret key and the HMAC key joined with ".".
        val rawKeyAndNonce = EncryptionService.decrypt(keyStoreToken, keyAlias).split(".")
        return localRecordingRepository.updateEncryptedData(
            localRecording,
            EncryptionService.encryptWithKeyWrap(rawKeyAndNonce[0], publicKey),
            EncryptionService.encryptWithKeyWrap(rawKeyAndNonce[1], publicKey)
        ).also {
            Timber.tag(TAG).d("Keys were removed from keystore: ${EncryptionService.deleteKeyAlias(keyAlias)}")
        }
    }

    /**
     * Resolves the path against the app's private files directory. A null result leads doWork to
     * the fatal FileDoesNotExist branch rather than a retry.
     */
    internal fun getFile(encryptedFilePath: String): File? {
        val file = File(context.filesDir, encryptedFilePath)

        return when (file.exists()) {
            true -> file
            false -> null
        }
    }

    private suspend fun getPreSignedUrl(
        fileName: String,
        localRecording: LocalRecording,
        userId: String?,
    ): String? {

        // A recording without a hash throws here. The exception escapes performUploadViaPut and is
        // handled by doWork's generic catch as a failed attempt.
        val fileHash = (localRecording.fileHash ?: throw IllegalStateException())

        Timber.tag(TAG).i("Fetching presigned url")

        val body = FetchPresignedUrl(
            key = fileName,
            file_hash = fileHash,
            userId = userId,
            recordingSessionId = localRecording.recordingSessionId,
            dateTime = localRecording.dateTimeRecordingStarted.toString(),
        )

        // A fetch that yields no value, or a missing url, gives null, which performUploadViaPut
        // turns into UploadFailed.
        return videoRepository.fetchPresignedUrl(body).orNull()?.url
    }

    /**
     * Returns a cold flow: the upload starts only when the flow is collected. The flow emits
     * progress values and completes normally on success or with UploadFailedException on failure.
     */
    private fun uploadRecording(
        file: File,
        preSignedUrl: String
    ): Flow<Double> {
        val mediaType = MEDIA_TYPE.toMediaTypeOrNull()

        val requestBody = file.asRequestBody(mediaType)

        return callbackFlow {
            val progressCallback = object : ProgressCallback {
                override fun onProgress(progress: Double) {
                    // trySend does not suspend, so when the channel buffer is full a progress
                    // value is dropped instead of blocking the upload callback.
                    trySend(progress)
                }
            }

            // None means the upload worked and Some carries a failure. Both branches close the
            // channel before the block returns, which callbackFlow requires because there is no
            // awaitClose.
            when (videoRepository.uploadFile(
                url = preSignedUrl,
                file = requestBody,
                progressCallback = progressCallback
            )) {
                is None -> {
                    close()
                }
                is Some -> {
                    close(UploadFailedException())
                }
            }
        }
    }

    /**
     * Fetches a pre-signed URL and streams the file to it, mapping a missing URL or a failed
     * transfer to UploadFailed. Cancellation and other exceptions propagate to doWork.
     */
    internal suspend fun performUploadViaPut(
        localRecording: LocalRecording,
        file: File,
        userId: String?,
        beforeUpload: () -> Unit,
    ): RecordingUploadResult = coroutineScope {

        val preSignedUrl = getPreSignedUrl(
            fileName = file.name,
            localRecording = localRecording,
            userId = userId
        ) ?: return@coroutineScope UploadFailed(
            localRecording, "Error fetching pre-signed url"
        )

        // Stops here with a CancellationException if the worker was stopped while the URL was
        // fetched, so the transfer never starts.
        ensureActive()

        Timber.tag(TAG).i("Successfully notified server of new local recording and fetched pre-signed url")

        try {
            Timber.tag(TAG).i("Upload via pre-signed url initiated")

            beforeUpload()

            // sample keeps at most the latest progress value every 200 ms, which limits how often
            // the collector receives updates during a fast upload.
            uploadRecording(file, preSignedUrl)
                .sample(200L)
                .collect(UploadProgressCollector(this@LocalRecordingFileUploadWorker))
        } catch (ex: UploadFailedException) {
            return@coroutineScope UploadFailed(
                localRecording, "Failed To upload via pre-signed url: $ex"
            )
        }

        UploadSuccess(localRecording)
    }

    /**
     * Reports the recording to the server with a Completed payload, then hands the file to the
     * multipart uploader.
     */
    internal suspend fun performUploadViaMultipart(
        localRecording: LocalRecording,
        file: File,
        userId: String?,
        beforeUpload: () -> Unit,
    ): RecordingUploadResult {

        val fileHash = (localRecording.fileHash ?: throw IllegalStateException())

        Timber.tag(TAG).i("HD multipart upload initiated")

        val body = CompletedBody(
            fileName = file.name,
            fileHash = fileHash,
            userId = userId,
            recordingSessionId = localRecording.recordingSessionId,
            dateTimeRecordingStarted = localRecording.dateTimeRecordingStarted.toString()
        )

        val request: LocalRecordingProcessingPayload = Completed(body)

        // None means the server accepted the payload. Some holds the failure value, which is put
        // into the message, and nothing is uploaded.
        when (val failure = videoRepository.localRecordingStatus(request)) {
            is None -> {}
            is Some -> {
                val message = "Failed to initiate multipart-upload: ${failure.value}"

                return UploadFailed(localRecording, message)
            }
        }

        Timber.tag(TAG).i("Successfully notified server of new local recording")

        beforeUpload()

        multiPartUploader.uploadFile(file, MEDIA_TYPE) { fraction -> publishMultipartProgress(fraction) }

        // The uploader's return value is not checked, so a failed multipart transfer reaches
        // doWork only if uploadFile throws.
        return UploadSuccess(localRecording)
    }

    /**
     * The three outcomes doWork maps: success marks the row uploaded, UploadFailed goes through
     * retryOrFail, and FileDoesNotExist fails without retry.
     */
    sealed class RecordingUploadResult {
        data class UploadSuccess(val localRecording: LocalRecording) : RecordingUploadResult()
        data class UploadFailed(val localRecording: LocalRecording, val message: String) : RecordingUploadResult()
        data class FileDoesNotExist(val localRecording: LocalRecording) : RecordingUploadResult()
    }


    /**
     * runAttemptCount starts at 0, so with MAX_RETRIES = 3 the first and second runs (1 < 3, 2 <
     * 3) retry and the third (3 < 3 is false) fails for good.
     */
    internal suspend fun retryOrFail(): Result {
        val currentAttempt = runAttemptCount + 1

        Timber.tag(TAG).i("Upload was not successful")
        Timber.tag(TAG).i("Worker has made $currentAttempt of $MAX_RETRIES attempts to upload")

        return when (currentAttempt < MAX_RETRIES) {
            true -> {
                markPending()

                Result.retry()
            }
            false -> {
                Timber.tag(TAG).w("Max retries reached for upload - Failing")

                markFailed()

                // Only this final branch sends the failure notification; earlier attempts change
                // the row status silently.
                notificationHelper.sendNotification(HDUploadFailedNotification(TAG))
                Result.failure()
            }
        }
    }

    /**
     * Re-reads the row by id instead of using a copy held by doWork, so the status change applies
     * to what beginUpload or updateEncryptedData last stored. A missing row is left alone.
     */
    internal suspend fun markPending() {
        localRecordingRepository.findById(workerData.uId)?.let { localRecording ->
            localRecordingRepository.uploadPending(localRecording)
        }
    }

    private suspend fun markFailed() {
        localRecordingRepository.findById(workerData.uId)?.let { localRecording ->
            localRecordingRepository.uploadFailed(localRecording)
        }
    }

    /**
     * Progress is truncated, not rounded: 42.9 shows as 42. The same notificationId on every call
     * lets each update replace the previous notification.
     */
    internal fun updateForegroundInfoProgress(progress: Double): ForegroundInfo {
        return notificationHelper.getForegroundInfo(
            HDUploadProgressNotification(notificationId), progress.toInt()
        )
    }

    /**
     * Used only as a signal from uploadRecording's flow to the catch in performUploadViaPut.
     */
    private class UploadFailedException : Exception()

    companion object {
        private val UPLOAD_SUCCESSFUL_PREDICATE: (LocalRecording) -> Boolean = UploadSuccessfulPredicate

        /**
         * A percentage compared with BatteryManager's capacity; it applies only while the device
         * is not charging.
         */
        private const val REQUIRED_BATTERY_CAPACITY = 10

        /**
         * The total number of runs, counting the first, that retryOrFail allows before the upload
         * is marked failed.
         */
        private const val MAX_RETRIES = 3

        private const val MEDIA_TYPE = "video/mp4"

        const val PROGRESS = "PROGRESS"
    }
}
