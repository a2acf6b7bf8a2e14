/*
 * Gson body with a codec name, a channel id and a token; only the channel id is renamed, to
 * channel_id.
 */
package com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests

import com.google.gson.annotations.SerializedName

data class UpdateCodecPreference(

    val codec: String,

    @SerializedName("channel_id")
    val channelId: Int,
    val token: String
)
