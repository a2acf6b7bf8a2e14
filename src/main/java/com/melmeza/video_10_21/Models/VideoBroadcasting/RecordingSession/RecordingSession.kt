package com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

//Persist recorded video session events
@Entity
data class RecordingSession (
    @PrimaryKey val recordingSessionId: String,
    val dateTimeUploaded: Date? = null
)
