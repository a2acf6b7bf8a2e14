/*
 * Gson request body for a presigned URL. The user ID may be null, and the recording session ID
 * defaults to null.
 */
package com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests

import com.google.gson.annotations.SerializedName

data class FetchPresignedUrl(
    val key: String,
    @SerializedName("file_hash")
    val file_hash: String,
    @SerializedName("user_id")
    val userId: String?,
    @SerializedName("recording_session_id")
    val recordingSessionId: String? = null,
    @SerializedName("date_time")
    val dateTime: String
)
