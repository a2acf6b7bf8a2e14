/*
 * Models a video connection reply that Gson fills in, mapping the snake_case keys channel_name,
 * password_valid and password_required onto nullable fields. The helper methods read those
 * nullable flags as false when they are absent and decide whether the reply can be used.
 */
package com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Responses

import com.google.gson.annotations.SerializedName

data class VideoConnectionResponse
    (
    val token: String?,
    @SerializedName("channel_name")
    val channelName: String?,
    val error: String?,
    @SerializedName("password_valid")
    val passwordValid: Boolean?,
    @SerializedName("password_required")
    val passwordRequired: Boolean?
) {

    fun passwordIsRequired(): Boolean {
        // A missing flag counts as not required.
        return passwordRequired != null && passwordRequired == true
    }
    fun passwordSentAndInvalid(): Boolean {
        // Only an explicit false counts, so a missing flag never reports a rejected password.
        return passwordValid != null && passwordValid == false
    }
    fun responseIsValid(): Boolean {
        // The channel name is not checked, so a valid reply may still have a null channelName.
        return error == null && token != null
    }
    // Channel name with the dots removed
    fun getChannelDigits(): String? {
        // For example, "12.34.5" becomes "12345", and a null channel name stays null.
        return channelName?.replace(".", "")
    }
}
