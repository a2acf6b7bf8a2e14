/*
 * Holds a participant SID and a room SID, which Gson reads and writes under the snake_case keys
 * participant_sid and room_sid.
 */
package com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests

import com.google.gson.annotations.SerializedName

data class TwilioSidDto(
    @SerializedName("participant_sid") val participantSid: String,
    @SerializedName("room_sid") val roomSid: String
)
