/*
 * Encrypts a local video recording as a WorkManager coroutine worker. It reads a file name from
 * the input data, finds the matching local-recording record, and encrypts the file into a new
 * timestamped file in the app's files directory using freshly created secret and HMAC keys. It
 * then saves the IV, algorithm, HMAC and key material back to the repository, wrapping the keys
 * with the transcoding server's public key when one is returned and otherwise protecting them
 * through EncryptionService.encrypt. Once the record is updated, the plain file is deleted and a
 * unique chain of upload, server-notification and deletion workers is enqueued. A record that is
 * already encrypted, and whose encrypted file exists, skips encryption and goes straight to
 * cleanup and enqueueing.
 */
package com.melmeza.video_10_21.Services.LocalRecording

import android.content.Context

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import arrow.core.Either

import com.melmeza.crypto.encryption.SymmetricEncryption
import com.melmeza.crypto.encryption.models.StreamEncryptionResponse
import com.melmeza.video_10_21.Data.LocalRecording.LocalRecordingRepository
import com.melmeza.video_10_21.Models.AsyncTasks.V2.KeyType
import com.melmeza.video_10_21.Data.Network.VideoRepository
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecordingWorkerData
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadStatus
import com.melmeza.video_10_21.Services.EncryptionService
import com.melmeza.video_10_21.Services.HDVideoProcessingNotification
import com.melmeza.video_10_21.Services.NotificationHelper
import com.melmeza.video_10_21.Utils.applyConstraintsFromPreferences
import com.melmeza.video_10_21.Utils.toWorkData

import java.io.File
import java.util.Date

import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.first

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance

import timber.log.Timber

/**
 * Resolves its repositories and notification helper lazily from the DI container closest to the
 * given context.
 */
class LocalRecordingEncryptorWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams), DIAware {
    companion object {
        /**
         * The value stored under this key is a file name relative to context.filesDir, not an
         * absolute path.
         */
        const val FILE_NAME_WORKER_PARAM_KEY = "FILE_NAME"
        const val WORKER_TAG_SUFFIX = "10-21-local-recording-encryptor"
    }

    override val di: DI by closestDI(context)
    private val videoRepository: VideoRepository by instance()
    private val localRecordingRepository: LocalRecordingRepository by instance()
    private val userPreferencesRepository: UserPreferencesRepository by instance()
    private val notificationHelper: NotificationHelper by instance()

    /**
     * The tag includes the work request id, so logs and the notification id differ between work
     * requests but stay the same across retries of one request.
     */
    private val TAG = "LocalRecordingEncryptorWorker-${this.id}"
    /**
     * Both getForegroundInfo and the setForeground call in doWork use this id, so they show and
     * update a single notification.
     */
    private val notificationId = TAG.hashCode()

    /**
     * Builds the same foreground info that doWork later passes to setForeground.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        return notificationHelper.getForegroundInfo(
            HDVideoProcessingNotification(notificationId = notificationId),
        )
    }

    /**
     * Returns failure when the name or record is missing, or when an unencrypted record has no
     * file. Returns retry when the original cannot be deleted or when any exception escapes.
     */
    override suspend fun doWork(): Result {
        return try {
            supervisorScope {
                Timber.tag(TAG).i("Running worker")
                val fileName = inputData.getString(FILE_NAME_WORKER_PARAM_KEY)
                // The lookup runs only for a non-null name, and a null from either step ends the
                // job as a failure.
                val recording = fileName?.let {
                    localRecordingRepository.findByFilepath(fileName = it)
                }

                if (fileName == null || recording == null) {
                    Timber.tag(TAG).e("Could not find record of local recording, job failed")
                    return@supervisorScope Result.failure()
                }

                val file = File(context.filesDir, fileName)
                // The connection status is read once here and used to build upload constraints on
                // both success paths.
                val connectionStatus = userPreferencesRepository.connectionStatus.first()

                // After a completed earlier run, recording.filePath names the encrypted output. If
                // that file exists, encryption is skipped.
                if (recording.isEncrypted() && File(
                        context.filesDir,
                        recording.filePath
                    ).exists()
                ) {
                    // delete() also returns false for a file that is already gone, so exists()
                    // separates "already removed", which continues, from "could not remove", which
                    // retries.
                    if (!file.delete() && file.exists()) {
                        Timber.tag(TAG).w(
                            "Original video file did not delete, retrying worker later..."
                        )
                        // runAttemptCount starts at zero, so one is added to report the number of
                        // runs.
                        Timber.tag(TAG).w("This worker has run ${runAttemptCount + 1} time(s)")
                        return@supervisorScope Result.retry()
                    }
                    Timber.tag(TAG).i("Original video file missing - already encrypted")
                    val constraints = Constraints.Builder()
                        .applyConstraintsFromPreferences(connectionStatus = connectionStatus)
                    beginUploadJob(
                        localRecordingId = recording.uId,
                        uploadConstraints = constraints,
                    )
                    return@supervisorScope Result.success()
                }
                // An encrypted record whose encrypted file is missing falls through and is
                // encrypted again from the original, if that original still exists.
                if (!recording.isEncrypted() && !file.exists()) {
                    Timber.tag(TAG).e("Original video file missing, cannot proceed")
                    return@supervisorScope Result.failure()
                }

                Timber.tag(TAG).i(
                    "Encrypting local recording with id: ${recording.uId} " +
                            "and recording session: ${recording.recordingSessionId} " +
                            "and file hash: ${recording.fileHash}",
                )

                // For "clip.mp4" at time 1700000000000, the output name is
                // "clip_1700000000000.mp4". The same name is later used as the keystore key alias.
                val currentTime = Date().time
                val encryptedFileName =
                    file.nameWithoutExtension + "_${currentTime}." + file.extension
                Timber.tag(TAG).d("encryptedFileName: $encryptedFileName")
                // New keys are created on every run, so a retried run writes a new output file
                // with new keys.
                val secretKey: String = EncryptionService.createSecretKey()
                val hmacKey: String = EncryptionService.createHmac()
                val symmetricEncryption =
                    EncryptionService.createSymmetricEncryption(secretKey, hmacKey)

                Timber.tag(TAG).i("Encryption starting")
                // The worker is promoted to foreground before the file is streamed through
                // encryption.
                setForeground(
                    notificationHelper.getForegroundInfo(
                        HDVideoProcessingNotification(notificationId = notificationId),
                    ),
                )
                val response =
                    encrypt(
                        inputFile = file,
                        outputFileName = encryptedFileName,
                        symmetricEncryption = symmetricEncryption,
                    )
                // The raw IV bytes and the algorithm identifier are Base64-encoded before they are
                // stored on the record.
                val androidBase64EncoderDecoder = EncryptionService.AndroidBase64EncoderDecoder()
                val encodedIV = androidBase64EncoderDecoder.toBase64EncodedString(response.iv)
                val encodedAlgorithm =
                    androidBase64EncoderDecoder.base64EncodeToString(
                        stringToEncode = response.algorithmIdentifier.toString(),
                    )
                Timber.tag(TAG).i("Encryption complete")

                // Fallback persistence: the secret and HMAC keys are stored as one token produced
                // by encryptWithKeystore rather than wrapped with a server key.
                suspend fun updateRecording() {
                    localRecordingRepository.update(
                        recording.copy(
                            iv = encodedIV,
                            algorithm = encodedAlgorithm,
                            keyAlias = encryptedFileName,
                            keyStoreToken = encryptWithKeystore(
                                encryptedFileName = encryptedFileName,
                                secretKey = secretKey,
                                hmacKey = hmacKey,
                            ),
                            fileHash = response.hmac,
                            filePath = response.file.name,
                            uploadStatus = UploadStatus.PENDING,
                        ),
                    )
                }

                // Both a failed fetch (Left) and a successful fetch with no key (Right holding
                // null) end in the keystore fallback.
                when (val fetchPublicKeyResponse = videoRepository.getPublicKey(KeyType.TRANSCODING_SERVER)) {
                    is Either.Left -> {
                        Timber.tag(TAG).w(
                            "Could not encrypt generated keys because " +
                                    "public key could not be fetched - saving to keystore instead",
                        )
                        updateRecording()
                    }
                    is Either.Right -> {
                        val publicKey = fetchPublicKeyResponse.value
                        if(publicKey != null) {
                            // Each key is wrapped separately with the public key. keyAlias and
                            // keyStoreToken are not set in this branch.
                            localRecordingRepository.update(
                                recording.copy(
                                    encryptedSymmetricKey = EncryptionService.encryptWithKeyWrap(
                                        secretKey,
                                        publicKey,
                                    ),
                                    iv = encodedIV,
                                    algorithm = encodedAlgorithm,
                                    filePath = encryptedFileName,
                                    encryptedHmacKey = EncryptionService.encryptWithKeyWrap(
                                        hmacKey,
                                        publicKey,
                                    ),
                                    fileHash = response.hmac,
                                    uploadStatus = UploadStatus.PENDING,
                                )
                            )
                        } else {
                            Timber.tag(TAG).w(
                                "Could not encrypt keys because public key was not available - saving to keystore instead",
                            )
                            updateRecording()
                        }

                    }
                }


                Timber.tag(TAG).i("Local recording updated at local repository.")

                // The original is deleted only after the record update, so a failure before this
                // point leaves the plain file in place for a retry. A failed delete here is only
                // logged and the run still succeeds.
                if (file.exists()) {
                    if (!file.delete()) {
                        Timber.tag(TAG).w("Original video file did not delete.")
                    } else {
                        Timber.tag(TAG).i("Original video file successfully deleted")
                    }
                }

                // Constraints come from the user's connection preference, so the upload waits for
                // an allowed network.
                val constraints = Constraints.Builder()
                    .applyConstraintsFromPreferences(connectionStatus = connectionStatus)
                beginUploadJob(
                    localRecordingId = recording.uId,
                    uploadConstraints = constraints,
                )
                Timber.tag(TAG).i("complete")
                Result.success()
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
            Result.retry()
        }
    }

    // Encrypts the secret key and HMAC key that were used to encrypt
    // the video file through EncryptionService, so they are not stored
    // in plain form
    private fun encryptWithKeystore(
        encryptedFileName: String,
        secretKey: String,
        hmacKey: String,
    ): String {
        // Both keys are joined with a dot. Keys "A" and "B" give "A.B", which is encrypted under
        // the alias of the encrypted file name.
        val key = "$secretKey.$hmacKey"
        return EncryptionService.encrypt(
            plainText = key,
            keyAlias = encryptedFileName,
        )
    }

    /**
     * Streams the input file into a file of the given name in filesDir. `use` closes the input
     * stream even if encryption throws.
     */
    private fun encrypt(
        inputFile: File,
        outputFileName: String,
        symmetricEncryption: SymmetricEncryption,
    ): StreamEncryptionResponse {
        val outputFile = File(context.filesDir, outputFileName)
        return inputFile.inputStream().use { input ->
            symmetricEncryption.createFile(
                inputStream = input,
                outputFile = outputFile,
            )
        }
    }

    /**
     * The unique work name is per recording and uses REPLACE, so enqueueing again for the same
     * recording replaces any unfinished chain under that name.
     */
    private fun beginUploadJob(localRecordingId: Long, uploadConstraints: Constraints) {

        val workManager = WorkManager.getInstance(context)
        // Only the upload request gets input data and constraints. The notify and deletion workers
        // run in order after their predecessor succeeds, and any input they receive comes from the
        // output of the worker before them in the chain.
        workManager.beginUniqueWork(
            "$localRecordingId-worker",
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<LocalRecordingFileUploadWorker>()
                .setInputData(
                    LocalRecordingWorkerData(uId = localRecordingId)
                        .toWorkData(),
                )
                .setConstraints(uploadConstraints)
                .addTag("$localRecordingId-upload")
                .build(),
        )
            .then(OneTimeWorkRequestBuilder<LocalRecordingNotifyServerForProcessingWorker>().build())
            .then(OneTimeWorkRequestBuilder<LocalRecordingDeletionWorker>().build())
            .enqueue()
    }
}
