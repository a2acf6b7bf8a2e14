package com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

//Store Twilio Sids associated with the recording session
@Entity(foreignKeys = [ForeignKey(
    entity = RecordingSession::class,
    parentColumns = ["recordingSessionId"],
    childColumns = ["recordingSessionId"],
    onDelete = ForeignKey.CASCADE)])
/**
 * Deleting a RecordingSession also deletes its rows here, and an insert needs an existing session
 * id. Leaving id 0 lets Room assign it.
 */
data class TwilioSid(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val recordingSessionId: String, // Regular field, references the primary key of RecordingSession
    val participantSid: String,
    val roomSid: String
)
