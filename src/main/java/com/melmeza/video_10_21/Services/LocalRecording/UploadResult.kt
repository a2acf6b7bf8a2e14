/*
 * Prepares a local recording for upload and hands it to one of two upload routines. The repository
 * starts the upload first. If the record has a key alias and keystore token, its key material is
 * re-wrapped for the transcoding server. The file and user id are then resolved, and a foreground
 * progress notification is shown. A remote config flag chooses the upload path. Each repository
 * call returns an updated record that replaces the local one, so later steps see the latest state.
 */
package com.melmeza.video_10_21.Services.LocalRecording

import arrow.core.Either
import arrow.core.flatMap
import arrow.core.left
import arrow.core.right
import com.melmeza.video_10_21.Data.Network.KeyType
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecording
import com.melmeza.video_10_21.Services.EncryptionService
import com.melmeza.video_10_21.Services.HDUploadProgressNotification
import com.melmeza.video_10_21.Services.RemoteConfigImpl
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingFileUploadWorker.RecordingUploadResult
import com.melmeza.video_10_21.Utils.UnknownError
import com.parse.ParseUser
import android.text.format.Formatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Attempt to upload the recording described by the [dbRecord]. If keystore fields are present, the
 * stored key and nonce are decrypted and saved again wrapped with the transcoding server's public key.
 */
internal suspend fun LocalRecordingFileUploadWorker.uploadResult(dbRecord: LocalRecording): RecordingUploadResult {
    // This is a var because it is reassigned after the encrypted data is saved, and every later
    // step must use that returned record.
    var recordingToUpload = localRecordingRepository.beginUpload(dbRecord)

    if (recordingToUpload.run { keyAlias != null && keyStoreToken != null }) {
        Timber.tag(TAG).i("Retrieving keys from keystore for upload")
        // The flatMap turns a successful but null key into a Left, so the check below handles both
        // a failed fetch and an absent key.
        val publicKey = videoRepository.getPublicKey(KeyType.TRANSCODING_SERVER)
            .flatMap { publicKey ->
                publicKey?.right() ?: UnknownError("Public key is null").left()
            }
        if (publicKey is Either.Left) {
            val error = (publicKey as Either.Left).value
            return RecordingUploadResult.UploadFailed(
                recordingToUpload, "Could not encrypt payload: ${error.developerMessage}"
            )
        }
        // Decryption runs on the Default dispatcher. The plain text is split on dots, and only
        // parts 0 and 1 are used below.
        val rawKeyAndNonce = withContext(Dispatchers.Default) {
            EncryptionService.decrypt(
                recordingToUpload.keyStoreToken,
                recordingToUpload.keyAlias
            )
        }.split(".")
        // Each part is wrapped separately with the server's public key. The cast to Right is sound
        // because the Left case returned above.
        recordingToUpload = localRecordingRepository.updateEncryptedData(
            recordingToUpload,
            EncryptionService.encryptWithKeyWrap(rawKeyAndNonce[0], (publicKey as Either.Right).value),
            EncryptionService.encryptWithKeyWrap(rawKeyAndNonce[1], (publicKey as Either.Right).value)
        )

        Timber.tag(TAG).d("Removing keys from keystore")
        // The alias is deleted only after the rewrapped values are saved, so a failure before then
        // leaves the stored key readable. The returned status is only logged, and the upload
        // continues whatever it is.
        val status = EncryptionService.deleteKeyAlias(recordingToUpload.keyAlias)
        Timber.tag(TAG).d("Keys were removed from keystore: $status")
    }

    // A missing file ends here with FileDoesNotExist, before any notification is posted.
    val file = getFile(recordingToUpload.filePath)
        ?: return RecordingUploadResult.FileDoesNotExist(recordingToUpload)
    // A record without a userId falls back to the current Parse user's objectId. If there is no
    // current user either, the upload fails.
    val userId = recordingToUpload.userId
        ?: run {
            Timber.tag(TAG)
                .w("Upload local recording. Recording not associated to a userId. Fetching current user id.")
            ParseUser.getCurrentUser()?.objectId
                ?: return RecordingUploadResult.UploadFailed(
                    recordingToUpload,
                    "Error fetching user id"
                )
        }

    // This is a lambda rather than an immediate log, so the chosen upload routine decides when the
    // start message is written.
    val logUploadStart = {
        Timber.tag(TAG).i(
            """
                                    |Starting upload for local recording:
                                        |id: ${recordingToUpload.uId}
                                        |file name: ${file.name} 
                                        |recordingSession: ${recordingToUpload.recordingSessionId} 
                                        |file size: ${Formatter.formatShortFileSize(context, file.length())} 
                                        |start time: ${recordingToUpload.dateTimeRecordingStarted}
                                        |end time: ${recordingToUpload.dateTimeRecordingEnded}
                                        |file hash: ${recordingToUpload.fileHash}
                                        """.trimMargin()
        )
    }

    // The worker is promoted to the foreground with progress 0 before either upload path begins.
    setForeground(
        notificationHelper.getForegroundInfo(
            HDUploadProgressNotification(notificationId),
            0
        )
    )

    // When the multipart toggle is off, the single PUT upload is used.
    return if (!remoteConfig.getBoolean(RemoteConfigImpl.TOGGLE_MULTIPART_UPLOAD)) {
        performUploadViaPut(
            recordingToUpload,
            file,
            userId,
            logUploadStart
        )
    } else {
        performUploadViaMultipart(recordingToUpload, file, userId, logUploadStart)
    }
}
