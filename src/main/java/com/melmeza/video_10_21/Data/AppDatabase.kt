package com.melmeza.video_10_21.Data

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.melmeza.video_10_21.Data.LocalRecording.LocalRecording
import com.melmeza.video_10_21.Data.LocalRecording.LocalRecordingDao
import com.melmeza.video_10_21.Data.RecordingSession.RecordingSession
import com.melmeza.video_10_21.Data.RecordingSession.RecordingSessionDao
import com.melmeza.video_10_21.Data.TwilioSid.TwilioSid
import com.melmeza.video_10_21.Data.TwilioSid.TwilioSidDao

/**
 * Room applies only the 7 to 8 step automatically; later steps such as 10 to 11 and 11 to 12 are
 * written by hand in Migrations.kt.
 */
@Database(
    entities = [LiveTransmission::class, Watcher::class, WatchersXRef::class, AffiliateAgency::class, RecordingSession::class,
        LocalRecording::class, UploadLog::class, Sync::class, TwilioSid::class],
    version = AppDatabase.version, autoMigrations = [
        AutoMigration(from = 7, to = 8)
    ])
@TypeConverters(DateConverter::class)
abstract class AppDatabase: RoomDatabase() {
    abstract fun localRecordingDao(): LocalRecordingDao
    abstract fun recordingSessionDao(): RecordingSessionDao
    abstract fun twilioSidDao(): TwilioSidDao

    companion object {
        /**
         * This is the database file name, so changing it opens a new empty database.
         */
        const val dbName: String = "10-21-video-local-db"
        /**
         * Raising this requires a migration path from every older installed schema version, or
         * Room fails on open.
         */
        const val version: Int = 13
    }

}
