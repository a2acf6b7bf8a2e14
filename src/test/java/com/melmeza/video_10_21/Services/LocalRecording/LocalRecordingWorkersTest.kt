/*
 * Runs the local-recording workers one doWork call at a time, against LocalRecordingTestApp's DI
 * graph, a local ApiServer and a shadowed battery. Each test seeds files in filesDir and rows
 * through app.insert, runs a worker built by worker<...>() with its input data, and then reads the
 * row back through the repository to see the status, criteria or keys the worker wrote. setUp
 * works in order: the keystore provider and remote-config defaults come first, then the server is
 * started and the API is pointed at it. Battery capacity is set to 80 so uploads go ahead unless a
 * test lowers it.
 */
package com.melmeza.video_10_21.Services.LocalRecording

import com.melmeza.video_10_21.AppStart
import android.os.BatteryManager
import androidkeystore.AndroidKeyStoreProvider
import androidx.work.ListenableWorker
import androidx.work.ListenableWorker.Result
import androidx.work.workDataOf
import apiserver.ApiServer
import com.amplifyframework.core.Amplify
import com.amplifyframework.core.AmplifyConfiguration
import com.amplifyframework.storage.s3.AWSS3StoragePlugin
import com.amplifyframework.storage.s3.configuration.AWSS3StoragePluginConfiguration
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.melmeza.crypto.encryption.AsymmetricEncryption
import com.melmeza.video_10_21.Data.ConnectionStatus
import com.melmeza.video_10_21.Data.LocalRecording.LocalRecordingRepository
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecording
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecordingWorkerData
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadCriteria
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadStatus
import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.Services.EncryptionService
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingCreatorWorker.Companion.FILE_NAME_WORKER_PARAM
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingCreatorWorker.Companion.RECORDING_ENDED_PARAM
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingCreatorWorker.Companion.RECORDING_SESSION_ID
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingCreatorWorker.Companion.RECORDING_STARTED_PARAM
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingCreatorWorker.Companion.RECORDING_USER_ID
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingFileUploadWorker.RecordingUploadResult.UploadSuccess
import com.melmeza.video_10_21.Utils.toWorkData
import java.io.File
import java.nio.file.Files
import kotlin.random.Random
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = LocalRecordingTestApp::class)
class LocalRecordingWorkersTest {
    private val app = RuntimeEnvironment.getApplication() as LocalRecordingTestApp
    /**
     * lazy, so the DI lookup happens on first use inside a test.
     */
    private val repository by lazy { app.di.direct.instance<LocalRecordingRepository>() }
    private val battery by lazy { shadowOf(app.getSystemService(BatteryManager::class.java)) }
    /**
     * Assigned in setUp and stopped after each test.
     */
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)
        server = ApiServer.start()
        pointApiAt(server.baseUrl)
        battery.setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
    }

    @After
    fun stopServer() = server.stop()

    private fun pointApiAt(baseUrl: String) = AppStart.pointApiAt(baseUrl)

    private fun insert(recording: LocalRecording): Long = app.insert(recording)
    private fun find(id: Long) = await { repository.findById(id) }!!
    private fun uid(id: Long) = LocalRecordingWorkerData(id).toWorkData()
    /**
     * doWork is called directly, so WorkManager's constraints and retry scheduling are never
     * applied. The result is exactly what the worker returned.
     */
    private fun run(worker: ListenableWorker) = await { (worker as androidx.work.CoroutineWorker).doWork() }

    @Test
    fun creatorMarksARecordingAsNeedingWifiWhenUploadsAreWifiOnly() {
        // Under WIFI_ONLY, the creator stores the new row with NEED_WIFI as its only criterion.
        await { app.di.direct.instance<UserPreferencesRepository>().updateConnectionStatus(ConnectionStatus.WIFI_ONLY) }
        val input = workDataOf(
            FILE_NAME_WORKER_PARAM to "clip.mp4", RECORDING_STARTED_PARAM to 1000L, RECORDING_ENDED_PARAM to 2000L,
            RECORDING_USER_ID to "user", RECORDING_SESSION_ID to "session"
        )

        assertEquals(Result.success(), run(worker<LocalRecordingCreatorWorker>(app, input)))
        // The row is looked up by the file name given in FILE_NAME_WORKER_PARAM.
        assertEquals(listOf(UploadCriteria.NEED_WIFI), await { repository.findByFilepath("clip.mp4") }!!.uploadCriteria)
    }

    @Test
    fun encryptorKeepsTheKeysInTheKeystoreWhenTheTranscodingKeyCannotBeFetched() {
        // Starting a server and stopping it at once gives an address where nothing listens, so
        // fetching the key fails.
        pointApiAt(ApiServer.start().apply { stop() }.baseUrl)
        File(app.filesDir, "clip.mp4").writeBytes(Random(3).nextBytes(4096))
        // fileHash is null, so the encryptor starts from a row with no hash.
        insert(recording("clip.mp4").copy(fileHash = null))

        val result = run(worker<LocalRecordingEncryptorWorker>(app, workDataOf(LocalRecordingEncryptorWorker.FILE_NAME_WORKER_PARAM_KEY to "clip.mp4")))

        val stored = await { repository.getAll() }.single()
        // The worker still succeeds when the key cannot be fetched.
        assertEquals(Result.success(), result)
        // There is no server-wrapped key yet. Instead the keystore token decrypts to two
        // dot-separated parts, which the upload test below writes as "secret.hmac".
        assertNull(stored.encryptedSymmetricKey)
        assertEquals(2, EncryptionService.decrypt(stored.keyStoreToken!!, stored.keyAlias!!).split(".").size)
        // The plain file is removed and only the encrypted file named by the row remains.
        assertFalse(File(app.filesDir, "clip.mp4").exists())
        assertTrue(File(app.filesDir, stored.filePath).exists())
    }

    @Test
    fun uploadWrapsTheKeysThatTheKeystoreKeptForTheServer() {
        File(app.filesDir, "clip_3.mp4").writeBytes(Random(7).nextBytes(100))
        // The keystore token holds "secret.hmac". The upload wraps each part for the server, and
        // the server's private key unwraps them into the two fields.
        val id = insert(recording("clip_3.mp4").copy(keyAlias = "clip_3.mp4", keyStoreToken = EncryptionService.encrypt("secret.hmac", "clip_3.mp4")))

        assertTrue(run(worker<LocalRecordingFileUploadWorker>(app, uid(id))) is Result.Success)
        assertEquals(
            listOf("secret", "hmac"),
            find(id).let { listOf(it.encryptedSymmetricKey, it.encryptedHmacKey) }.map { AsymmetricEncryption.decryptWithKeyWrap(it!!, server.privateKey) }
        )

        // A rewrap that fails (here a token without its HMAC key) leaves the keystore's key for the next attempt.
        File(app.filesDir, "clip_4.mp4").writeBytes(Random(8).nextBytes(100))
        // "secret" has no dot and so no HMAC key; the rewrap fails and the worker does not
        // succeed.
        val token = EncryptionService.encrypt("secret", "clip_4.mp4")
        val failing = insert(recording("clip_4.mp4").copy(keyAlias = "clip_4.mp4", keyStoreToken = token))
        assertFalse(run(worker<LocalRecordingFileUploadWorker>(app, uid(failing))) is Result.Success)
        // The failed attempt leaves the keystore token readable, so a later attempt can retry the
        // rewrap.
        assertEquals("secret", EncryptionService.decrypt(token, "clip_4.mp4"))
    }

    @Test
    fun uploadOnALowBatteryRetriesUntilItsLastAttemptThenFails() {
        // A battery that is not charging and at 5% is low enough to hold the upload back.
        battery.setIsCharging(false)
        battery.setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 5)
        File(app.filesDir, "clip_1.mp4").writeBytes(ByteArray(10))
        val id = insert(recording("clip_1.mp4"))

        // On a first attempt the worker returns retry, leaving the row PENDING with BATTERY_LOW.
        assertEquals(Result.retry(), run(worker<LocalRecordingFileUploadWorker>(app, uid(id))))
        assertEquals(UploadStatus.PENDING to listOf(UploadCriteria.BATTERY_LOW), find(id).let { it.uploadStatus to it.uploadCriteria })
        // With runAttemptCount 2 the worker gives up, and the row becomes FAILED.
        assertEquals(Result.failure(), run(worker<LocalRecordingFileUploadWorker>(app, uid(id), runAttemptCount = 2)))
        assertEquals(UploadStatus.FAILED, find(id).uploadStatus)
        // Neither attempt sent anything to the server.
        assertTrue(server.received.isEmpty())
    }

    @Test
    fun uploadTakesThePresignedPutUnderTheDefaultToggleAndHandsTheRecordingOn() {
        val bytes = Random(5).nextBytes(3000)
        File(app.filesDir, "clip_1.mp4").writeBytes(bytes)
        val id = insert(recording("clip_1.mp4"))

        val result = run(worker<LocalRecordingFileUploadWorker>(app, uid(id))) as Result.Success

        // The output carries the row's id under "UID", for whatever runs after the upload.
        assertEquals(id, result.outputData.getLong("UID", -1))
        // Exactly one PUT reached the server, and its body is the file's bytes unchanged.
        assertArrayEquals(bytes, server.received.single { it.method == "PUT" }.body)
        assertEquals(UploadStatus.COMPLETED, find(id).uploadStatus)
    }

    @Test
    fun multipartUploadCopiesTheFileIntoAmplifyStorage() {
        // A new temporary directory per run; the test expects the uploaded file under public/ in
        // it.
        val folder = Files.createTempDirectory("amplify").toFile()
        System.setProperty("amplify.storage.dir", folder.path)
        Amplify.addPlugin(AWSS3StoragePlugin(AWSS3StoragePluginConfiguration {}))
        Amplify.configure(AmplifyConfiguration.fromJson(JSONObject()), app)
        val bytes = Random(6).nextBytes(3000)
        val file = File(app.filesDir, "clip_2.mp4").apply { writeBytes(bytes) }
        val stored = find(insert(recording("clip_2.mp4")))

        val result = await {
            // The multipart path is called directly with the stored row, and the progress callback
            // ignores updates.
            worker<LocalRecordingFileUploadWorker>(app, uid(stored.uId)).performUploadViaMultipart(stored, file, "user") {}
        }

        assertTrue(result is UploadSuccess)
        assertArrayEquals(bytes, File(folder, "public/clip_2.mp4").readBytes())
        // The only request the API server receives is the recording-status report.
        assertEquals(listOf("local-recordings/recording-status"), server.received.map { it.path })
    }

    @Test
    fun cleanupRemovesOnlyRecordingFilesThatNoRowNames() {
        // Only kept_1.mp4 has a row. orphan_2.mp4 has none, and notes.txt is not a recording.
        insert(recording("kept_1.mp4"))
        val kept = File(app.filesDir, "kept_1.mp4").apply { writeText("x") }
        val orphan = File(app.filesDir, "orphan_2.mp4").apply { writeText("x") }
        val other = File(app.filesDir, "notes.txt").apply { writeText("x") }

        assertEquals(Result.success(), run(worker<LocalRecordingCleanupWorker>(app)))
        // The results are in the order kept, orphan, other: the orphan is deleted and the other
        // two stay.
        assertEquals(listOf(true, false, true), listOf(kept, orphan, other).map { it.exists() })
    }

    @Test
    fun deletingAMissingFileFailsAndLeavesTheRowUnstamped() {
        // No file is written for gone.mp4, so the deletion worker has nothing to remove.
        val id = insert(recording("gone.mp4").copy(markedForDeletion = true))

        assertEquals(Result.failure(), run(worker<LocalRecordingDeletionWorker>(app, uid(id))))
        // A failed deletion leaves dateTimeDeleted null.
        assertNull(find(id).dateTimeDeleted)
    }
}
