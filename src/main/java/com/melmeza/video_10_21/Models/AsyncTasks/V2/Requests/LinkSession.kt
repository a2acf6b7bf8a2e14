/*
 * Gson request body that ties a recording session to a list of Twilio SIDs for one user.
 */
package com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests

import com.google.gson.annotations.SerializedName

data class LinkSession(
    @SerializedName("recording_session_id")
    val recordingSessionId: String,
    @SerializedName("twilio_sids")
    val twilioSids: List<TwilioSidDto>,
    @SerializedName("user_id")
    val userId: String
)
