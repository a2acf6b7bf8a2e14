/*
 * Gson request body for a channel token. The password is optional, and the private device type
 * defaults to android but is still serialized.
 */
package com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests

import com.google.gson.annotations.SerializedName

data class FetchToken(
    @SerializedName("channel_name")
    val channelName: String,
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("preferred_codecs")
    val preferredCodecs: List<String>,
    val password: String? = null,
    @SerializedName("device_type")
    private val deviceType: String = "android"
)
