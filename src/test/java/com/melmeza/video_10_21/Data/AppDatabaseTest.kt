/*
 * Tests AppDatabase through a small Kodein graph that binds only the application Context and
 * imports the database and utility modules. The migration test hand-builds a version 10 file and
 * lets the first DAO call open and upgrade it. The other tests go through
 * LocalRecordingRepository, the recording DAO's paging source and RecordingSessionRepository. They
 * insert a RecordingSession first because every recording names one by id. closeDatabase closes
 * the instance after each test.
 */
package com.melmeza.video_10_21.Data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.paging.PagingSource
import org.robolectric.RuntimeEnvironment
import com.melmeza.video_10_21.Data.LocalRecording.LocalRecordingRepository
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecording
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadCriteria
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadStatus
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.RecordingSession
import com.melmeza.video_10_21.databaseModule
import com.melmeza.video_10_21.utilsModule
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * The database is built lazily, on first use, so the migration test can write its old file at
     * the database path before Room opens it.
     */
    private val database by lazy {
        DI {
            bind<Context>() with instance(context)
            import(databaseModule)
            import(utilsModule)
        }.direct.instance<AppDatabase>()
    }

    @After
    fun closeDatabase() = database.close()

    /**
     * Fixed dates keep rows comparable between tests. userId defaults to "user", the id the paging
     * test filters by. Every row names "session", so that RecordingSession row must exist before
     * an insert.
     */
    private fun recording(filePath: String, status: UploadStatus, userId: String? = "user") = LocalRecording(
        filePath = filePath, env = "test", dateTimeRecordingStarted = Date(1000), dateTimeRecordingEnded = Date(2000),
        dateTimeCreated = Date(3000), uploadStatus = status, uploadCriteria = listOf(UploadCriteria.NEED_WIFI),
        userId = userId, recordingSessionId = "session"
    )

    @Test
    fun version10DatabaseMigratesTo13AndKeepsItsRows() {
        // The file is created at the path AppDatabase opens by name, so Room finds an existing
        // database instead of making a fresh one.
        val file = context.getDatabasePath(AppDatabase.dbName).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `RecordingSession` (`recordingSessionId` TEXT NOT NULL, `dateTimeUploaded` INTEGER, PRIMARY KEY(`recordingSessionId`))")
            db.execSQL("CREATE TABLE `TwilioSid` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `recordingSessionId` TEXT NOT NULL, `participantSid` TEXT NOT NULL, `roomSid` TEXT NOT NULL, FOREIGN KEY(`recordingSessionId`) REFERENCES `RecordingSession`(`recordingSessionId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            db.execSQL("CREATE TABLE `local_recording` (`uId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `encryptedSymmetricKey` TEXT, `iv` TEXT, `algorithm` TEXT, `filePath` TEXT NOT NULL, `encryptedHmacKey` TEXT, `env` TEXT NOT NULL, `fileHash` TEXT, `dateTimeRecordingStarted` INTEGER NOT NULL, `dateTimeRecordingEnded` INTEGER NOT NULL, `dateTimeCreated` INTEGER NOT NULL, `dateTimeUploadLastAttempted` INTEGER, `dateTimeUploadCompleted` INTEGER, `markedForDeletion` INTEGER NOT NULL, `dateTimeDeleted` INTEGER, `uploadStatus` TEXT NOT NULL, `uploadCriteria` TEXT NOT NULL, `keyAlias` TEXT, `keyStoreToken` TEXT, `recordingSessionId` TEXT NOT NULL)")
            db.execSQL("INSERT INTO RecordingSession VALUES ('old-session', NULL)")
            db.execSQL("INSERT INTO local_recording (filePath, env, dateTimeRecordingStarted, dateTimeRecordingEnded, dateTimeCreated, markedForDeletion, uploadStatus, uploadCriteria, recordingSessionId) VALUES ('/old.mp4', 'prod', 1, 2, 3, 0, 'PENDING', '[\"NEED_WIFI\"]', 'old-session')")
            // Setting the version marks the hand-built schema as version 10, so opening it has to
            // migrate it up to 13.
            db.version = 10
        }

        // single() also asserts that the migration kept exactly the one old row.
        val migrated = runBlocking { database.localRecordingDao().getAll() }.single()
        assertEquals("/old.mp4", migrated.filePath)
        // The old row had no user column, so after migration its userId reads back as null.
        assertNull(migrated.userId)
        // The stored text ["NEED_WIFI"] must still convert back into a one-element list.
        assertEquals(listOf(UploadCriteria.NEED_WIFI), migrated.uploadCriteria)

        val sql = database.openHelper.readableDatabase
        // Column 1 of each index_list row is the index name. generateSequence stops at the first
        // null, which comes when the cursor runs out.
        sql.query("PRAGMA index_list(`local_recording`)").use { cursor ->
            val names = generateSequence { if (cursor.moveToNext()) cursor.getString(1) else null }.toList()
            assertTrue(names.toString(), "index_local_recording_recordingSessionId" in names)
        }
        // Exactly one foreign-key row must be declared on the migrated table.
        sql.query("PRAGMA foreign_key_list(`local_recording`)").use { assertEquals(1, it.count) }
        assertEquals(13, sql.version)
    }

    @Test
    fun uploadStatesAreStoredAndCompletedRowsCleared() = runBlocking {
        database.recordingSessionDao().insert(RecordingSession("session"))
        val repository = LocalRecordingRepository(database.localRecordingDao(), Dispatchers.IO)
        val id = repository.insert(recording("/a.mp4", UploadStatus.PENDING))

        // beginUpload returns the updated recording, and that value is passed on to
        // uploadSuccessful rather than being read again.
        val started = repository.beginUpload(repository.findById(id)!!)
        assertEquals(UploadStatus.IN_PROGRESS, repository.findByFilepath("/a.mp4")!!.uploadStatus)
        assertNotNull(repository.findById(id)!!.dateTimeUploadLastAttempted)

        repository.uploadSuccessful(started)
        // findCompleted lists the completed recording only until its file is marked deleted, after
        // which it is empty.
        assertEquals(listOf(id), repository.findCompleted().map { it.uId })
        repository.markRecordingFileDeleted(repository.findById(id)!!)
        assertTrue(repository.findCompleted().isEmpty())

        repository.insert(recording("/b.mp4", UploadStatus.FAILED))
        // This removes the completed /a.mp4 row even though its file is already marked deleted,
        // and leaves the failed /b.mp4 in place.
        repository.deleteAllCompletedRecordings()
        assertEquals(listOf("/b.mp4"), repository.getAll().map { it.filePath })
    }

    @Test
    fun recordingsListPutsFailedFirstAndHidesOtherUsers() = runBlocking {
        database.recordingSessionDao().insert(RecordingSession("session"))
        val dao = database.localRecordingDao()
        dao.insertAll(
            listOf(
                recording("/done.mp4", UploadStatus.COMPLETED),
                recording("/other-user.mp4", UploadStatus.FAILED, userId = "someone else"),
                recording("/failed.mp4", UploadStatus.FAILED),
                recording("/no-user.mp4", UploadStatus.PENDING, userId = null)
            )
        )
        // A Refresh load with no key and a load size of 10 fetches the first page, which is enough
        // for all four rows.
        val page = dao.observeCompletedRecordings("user")
            .load(PagingSource.LoadParams.Refresh(null, 10, false)) as PagingSource.LoadResult.Page
        // Failed comes before pending, and pending before completed. A row with a null user is
        // listed, while another user's failed row is left out.
        assertEquals(listOf("/failed.mp4", "/no-user.mp4", "/done.mp4"), page.data.map { it.filePath })
    }

    @Test
    fun sessionWithItsSidsComesBackTogether() = runBlocking {
        val repository = com.melmeza.video_10_21.Data.RecordingSession.RecordingSessionRepository(database.recordingSessionDao(), database.twilioSidDao(), Dispatchers.IO)
        repository.addRecordingSession(RecordingSession("s1"), participantSid = "PA1", roomSid = "RM1")
        // Adding s1 again, first with a date and then with a new participant, checks duplicates.
        // The repeated PA1 pair must come back once, and PA2 must be added beside it.
        repository.addRecordingSession(RecordingSession("s1", Date(5)), participantSid = "PA1", roomSid = "RM1")
        repository.addRecordingSession(RecordingSession("s1"), participantSid = "PA2", roomSid = "RM1")

        val stored = repository.getRecordingSessionWithTwilioSids("s1")!!
        assertEquals(listOf("PA1", "PA2"), stored.twilioSids.map { it.participantSid })
        // An unknown session id gives null rather than throwing.
        assertNull(repository.getRecordingSessionWithTwilioSids("missing"))
    }
}
