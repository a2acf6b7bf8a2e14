/*
 * Room access to the stored Twilio participant and room SIDs: the insert returns the new row id,
 * and each lookup returns null when no row matches.
 */
package com.melmeza.video_10_21.Data.TwilioSid

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.TwilioSid

@Dao
interface TwilioSidDao {
    @Insert
    suspend fun insertSid(twilioSid: TwilioSid): Long

    @Query("SELECT * FROM twiliosid where id=:id")
    suspend fun findById(id: Long): TwilioSid?

    @Query("SELECT * FROM twiliosid where participantSid=:participantSid AND roomSid=:roomSid")
    suspend fun findByParticipantSidAndRoomId(participantSid: String, roomSid: String): TwilioSid?
}
