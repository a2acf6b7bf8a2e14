/*
 * Gson payload pairing a codec name with a token and an integer channelId, which is serialized as
 * channel_id.
 */
package com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests

import com.google.gson.annotations.SerializedName

data class UpdateCodecPreference(
    val codec: String,
    @SerializedName("channel_id") val channelId: Int,
    val token: String
)
