/*
 * Hand-written Room migrations that take the database from version 10 to 12. The first rebuilds
 * local_recording by creating a new table, copying the rows, dropping the old table and renaming
 * the new one; this is the pattern SQLite needs when a table definition must change. The second
 * adds indexes on the session foreign-key columns. Room runs them only when they are passed to the
 * database builder.
 */
package com.melmeza.video_10_21.Data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * SELECT * copies columns by position, so the old local_recording must have the same 20 columns in
 * this order. The new foreign key cascades deletes, so removing a RecordingSession row also
 * deletes its recordings.
 */
val MIGRATION_10_11 = object : Migration(10,11) {
    override fun migrate(db : SupportSQLiteDatabase) {

        // Step 1: Create a temporary table with the new schema
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `local_recording_tmp`\n" +
                    "(`uId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
                    "`encryptedSymmetricKey` TEXT, \n" +
                    "`iv` TEXT, \n" +
                    "`algorithm` TEXT, \n" +
                    "`filePath` TEXT NOT NULL, \n" +
                    "`encryptedHmacKey` TEXT, \n" +
                    "`env` TEXT NOT NULL, \n" +
                    "`fileHash` TEXT, \n" +
                    "`dateTimeRecordingStarted` INTEGER NOT NULL, \n" +
                    "`dateTimeRecordingEnded` INTEGER NOT NULL, \n" +
                    "`dateTimeCreated` INTEGER NOT NULL, \n" +
                    "`dateTimeUploadLastAttempted` INTEGER, \n" +
                    "`dateTimeUploadCompleted` INTEGER, \n" +
                    "`markedForDeletion` INTEGER NOT NULL, \n" +
                    "`dateTimeDeleted` INTEGER, \n" +
                    "`uploadStatus` TEXT NOT NULL, \n" +
                    "`uploadCriteria` TEXT NOT NULL, \n" +
                    "`keyAlias` TEXT, \n" +
                    "`keyStoreToken` TEXT, \n" +
                    "`recordingSessionId` TEXT NOT NULL, \n" +
                    "FOREIGN KEY(`recordingSessionId`) REFERENCES `RecordingSession`(`recordingSessionId`) ON UPDATE NO ACTION ON DELETE CASCADE)"
        )


        // Step 2: Copy data from the old table to the new table
        db.execSQL("""
            INSERT INTO `local_recording_tmp` 
            SELECT * FROM `local_recording`
            """)

        // Step 3: Remove the old table
        db.execSQL("DROP TABLE `local_recording`")


        // Step 4: Rename the new table to the original table name
        db.execSQL("ALTER TABLE `local_recording_tmp` RENAME TO `local_recording`")

    }
}

/**
 * Indexes recordingSessionId so that lookups by session and cascading deletes can use the index
 * instead of scanning the table. The names follow Room's index_<table>_<column> form, and IF NOT
 * EXISTS lets the step run again without failing.
 */
val MIGRATION_11_12 = object : Migration(11, 12){
    override fun migrate(db : SupportSQLiteDatabase) {
        db.execSQL("CREATE INDEX IF NOT EXISTS index_local_recording_recordingSessionId ON local_recording(recordingSessionId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_TwilioSid_recordingSessionId ON TwilioSid(recordingSessionId)")
    }
}
