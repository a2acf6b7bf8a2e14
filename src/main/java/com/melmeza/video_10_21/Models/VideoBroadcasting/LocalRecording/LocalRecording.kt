/*
 * Describes one local recording file with its encryption fields, timestamps and upload state, and
 * works out from these whether it counts as encrypted.
 */
package com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording

import java.util.Date

data class LocalRecording(
    val uId: Long = 0,
    val encryptedSymmetricKey: String? = null,
    val iv: String? = null,
    val algorithm: String? = null,
    val filePath: String,
    val encryptedHmacKey: String? = null,
    val env: String,
    val fileHash: String? = null,
    val dateTimeRecordingStarted: Date,
    val dateTimeRecordingEnded: Date,
    val dateTimeCreated: Date,
    val dateTimeUploadLastAttempted: Date? = null,
    val dateTimeUploadCompleted: Date? = null,
    val markedForDeletion: Boolean = false,
    val dateTimeDeleted: Date? = null,
    val uploadStatus: UploadStatus = UploadStatus.PROCESSING,
    val uploadCriteria: List<UploadCriteria> = emptyList(),
    val keyAlias: String? = null,
    val keyStoreToken: String? = null,
    val userId: String? = null,
    val recordingSessionId: String
) {
    private fun getKeysInKeystore(): Boolean = keyAlias != null && keyStoreToken != null

    /**
     * True only when iv, algorithm and fileHash are set, the keys are present either as both
     * encrypted keys or as a keystore alias and token, and the status is PENDING. For example,
     * keystore keys with the default PROCESSING status give false.
     */
    fun isEncrypted(): Boolean {
        return iv != null && algorithm != null && fileHash != null &&
                (encryptedSymmetricKey != null && encryptedHmacKey != null || getKeysInKeystore()) &&
                uploadStatus == UploadStatus.PENDING
    }
}
