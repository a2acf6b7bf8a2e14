/*
 * Body of the completed-status request; the annotations give the snake_case JSON names, and Gson
 * leaves out a null userId by default.
 */
package com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests

import com.google.gson.annotations.SerializedName

data class CompletedBody(
    @SerializedName("file_name")
    val fileName: String,
    @SerializedName("file_hash")
    val fileHash: String,
    @SerializedName("user_id")
    val userId: String?,
    @SerializedName("recording_session_id")
    val recordingSessionId: String,
    @SerializedName("date_time_started")
    val dateTimeRecordingStarted: String
) : Data
