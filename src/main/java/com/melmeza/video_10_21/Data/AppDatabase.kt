/*
 * Declares the Room database that stores recording sessions, local recordings and Twilio SIDs. It
 * exposes one DAO per entity, and Room generates the implementation. The companion object holds
 * the database name and the schema version that the annotation reads.
 */
package com.melmeza.video_10_21.Data

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.melmeza.video_10_21.Data.LocalRecording.LocalRecordingDao
import com.melmeza.video_10_21.Data.RecordingSession.RecordingSessionDao
import com.melmeza.video_10_21.Data.TwilioSid.TwilioSidDao
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecording
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadCriteriaListConverter
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.RecordingSession
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.TwilioSid

/**
 * Room applies only the 12 to 13 step automatically; the earlier steps 10 to 11 and 11 to 12 are
 * written by hand in Migrations.kt.
 */
@Database(
    entities = [RecordingSession::class, LocalRecording::class, TwilioSid::class],
    version = AppDatabase.version, autoMigrations = [
        AutoMigration(from = 12, to = 13)
    ])
/**
 * Room stores Date fields and upload-criteria lists through these converters, because it cannot
 * map those types to columns directly.
 */
@TypeConverters(DateConverter::class, UploadCriteriaListConverter::class)
abstract class AppDatabase: RoomDatabase() {
    abstract fun localRecordingDao(): LocalRecordingDao
    abstract fun recordingSessionDao(): RecordingSessionDao
    abstract fun twilioSidDao(): TwilioSidDao

    companion object {
        const val dbName: String = "10-21-video-local-db"
        /**
         * The annotation reads this value, so raising it needs a migration that starts from 13.
         */
        const val version: Int = 13
    }

}
