/*
 * Upload details carried as an Uploaded payload's Data: key material, file hash, user id and time
 * range.
 */
package com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests

import com.google.gson.annotations.SerializedName

data class UploadedBody(
    val key: String,
    @SerializedName("symmetric_key")
    val symmetricKey: String?,
   @SerializedName("hmac_key")
    val hmacKey: String?,
    val iv: String,
    val algorithm: String,
    @SerializedName("file_hash")
    val fileHash: String,
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("date_time_started")
    val dateTimeStarted: String,
    @SerializedName("date_time_ended")
    val dateTimeEnded: String
): Data
