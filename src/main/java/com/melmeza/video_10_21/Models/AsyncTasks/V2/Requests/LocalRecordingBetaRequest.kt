/*
 * Device name and email request body; Gson serializes these fields even though they are private.
 */
package com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests

import com.google.gson.annotations.SerializedName

data class LocalRecordingBetaRequest(
    @SerializedName("device_name")
    private val deviceName: String,
    private val email: String
)
