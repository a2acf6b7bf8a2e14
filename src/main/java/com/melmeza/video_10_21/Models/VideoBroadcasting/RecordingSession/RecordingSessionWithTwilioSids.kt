package com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Room fills twilioSids with every TwilioSid sharing this recordingSessionId, giving an empty list
 * when none match.
 */
data class RecordingSessionWithTwilioSids(
    @Embedded val recordingSession: RecordingSession, // Base entity

    @Relation(
        parentColumn = "recordingSessionId", // The column in RecordingSession
        entityColumn = "recordingSessionId"  // The column in TwilioSid
    )

    val twilioSids: List<TwilioSid> // List of related TwilioSid objects
)
