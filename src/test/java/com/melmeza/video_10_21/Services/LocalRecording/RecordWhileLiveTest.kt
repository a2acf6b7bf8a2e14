/*
 * Drives a whole broadcast with local recording set to ALWAYS. The test signs in, starts streaming
 * from the transmit screen so the app records an mp4 from camera frames under
 * ShadowSurfaceInputMediaCodec, stops, and then lets the queued work encrypt, upload and delete
 * the file. WorkManager is initialised with an executor that holds every task until open(), so the
 * recording can be read before any worker touches it. After opening it, the test steps the main
 * looper one task at a time and samples the database row to catch each upload status. It then
 * checks what the server received by unwrapping the AES key with the server's private key and
 * decrypting the PUT body.
 */
package com.melmeza.video_10_21.Services.LocalRecording

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melmeza.crypto.encryption.AsymmetricEncryption
import com.melmeza.video_10_21.Activities.Main.MainActivity
import com.melmeza.video_10_21.AppStart
import com.melmeza.video_10_21.Data.AppDatabase
import com.melmeza.video_10_21.Data.LocalRecordingCaptureType
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import com.melmeza.video_10_21.Fragments.Settings.LocalRecording.LocalRecordingListFragment
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.SignedIn
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.SignedIn.idleUntil
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadStatus
import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.Utils.LocalRecording.Microphone
import com.melmeza.video_10_21.Utils.LocalRecording.ShadowSurfaceInputMediaCodec
import java.time.Duration
import java.util.Base64
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSurfaceInputMediaCodec::class])
class RecordWhileLiveTest {
    private val app get() = SignedIn.application
    private val preferences get() = (app as DIAware).di.direct.instance<UserPreferencesRepository>()

    /** WorkManager's own thread, held until the test has read the recording the app made. */
    private val workManagerThread = object : Executor {
        // Tasks submitted before open(), kept in submission order.
        private val held = mutableListOf<Runnable>()
        // A single thread runs the tasks one at a time, in the order they were submitted.
        private val thread = Executors.newSingleThreadExecutor()
        private var open = false

        // Synchronized together with open(), so no task can slip in between setting open and
        // draining the held list, where it would be neither run nor held.
        @Synchronized
        override fun execute(task: Runnable) = if (open) thread.execute(task) else Unit.also { held += task }

        @Synchronized
        fun open() {
            open = true
            held.forEach(thread::execute)
        }
    }

    @Before
    fun signIn() {
        SignedIn.user()
        // The app runs in its package's process, as on a phone (Robolectric's ApplicationInfo names none).
        SignedIn.forgetWorkManager()
        // WorkManager is initialised after the old instance is forgotten, so the app's work goes
        // to this executor.
        WorkManager.initialize(app, Configuration.Builder().setTaskExecutor(workManagerThread).setDefaultProcessName(app.packageName).build())
        SignedIn.grantCameraAndMicrophone()
        SignedIn.transmitService()
        Microphone.install()
        // Battery at 80 and an active, connected Wi-Fi network, so neither battery nor network
        // holds back the upload.
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        // ALWAYS makes the stream record without asking.
        SignedIn.await { preferences.updateLocalRecordingCaptureType(LocalRecordingCaptureType.ALWAYS) }
    }

    @After
    fun tearDown() {
        AppStart.server.stop()
    }

    @Test
    fun aRecordingMadeWhileLiveReachesTheServerEncryptedLeavesNoFileAndIsListedAsUploaded() {
        val activity = AppStart.launch() as MainActivity
        // The licence enables local recording before the transmit screen opens.
        SignedIn.license(""""local_recording_enabled":true""")
        activity.findViewById<View>(R.id.transmit_button)!!.performClick()
        idleUntil("the transmit screen") { activity.findViewById<View>(R.id.start_streaming_button) != null }
        activity.findViewById<View>(R.id.start_streaming_button)!!.performClick()
        idleUntil("recording") { app.filesDir.list()!!.any { it.endsWith(".mp4") } }
        // Thirty steps of 33 ms move the looper about one second, and the short real sleeps let
        // the encoder threads keep up.
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33)); Thread.sleep(10) }

        activity.findViewById<View>(R.id.stop_streaming_button)!!.performClick()
        SignedIn.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The start button returns only after the positive button in the stop dialog has been
        // tapped and the recording has ended.
        idleUntil("the recording stopped") { activity.findViewById<View>(R.id.start_streaming_button)?.visibility == View.VISIBLE }
        val recorded = app.filesDir.listFiles()!!.single { it.extension == "mp4" }.readBytes()
        // ISO_8859_1 maps each byte to one character, so the raw file can be searched as text.
        assertTrue("camera frames in the recording", String(recorded, Charsets.ISO_8859_1).contains("frame 1 at "))
        // Work queued while recording now starts, after the recording has been read.
        workManagerThread.open()

        // Every write to the row starts on the main looper, so a look after each of its tasks sees every status.
        val database = (app as DIAware).di.direct.instance<AppDatabase>().openHelper.readableDatabase
        // Returns the row's status, deletion time and last upload attempt, or null while no row
        // exists.
        val look = { database.query("SELECT uploadStatus, dateTimeDeleted, dateTimeUploadLastAttempted FROM local_recording").use { row ->
            if (row.moveToFirst()) listOf(row.getString(0), row.getString(1), row.getString(2)) else null } }
        val statuses = mutableSetOf<String>()
        val main = shadowOf(Looper.getMainLooper())
        // A 60-second wall-clock deadline on the wait.
        val end = System.currentTimeMillis() + 60_000
        // The loop ends once dateTimeDeleted is set, which is the last step.
        while (look()?.get(1) == null) {
            assertTrue("waited for the file deleted", System.currentTimeMillis() < end)
            // Runs one pending main-looper task, or sleeps briefly while the looper is idle and
            // worker threads are busy.
            if (main.isIdle) Thread.sleep(1) else main.runOneTask()
            look()?.let { statuses += it[0] }
        }
        assertTrue("listed as uploading while the upload ran", UploadStatus.IN_PROGRESS.name in statuses)
        // The upload attempt time was stamped on the row.
        assertTrue(look()!![2] != null)
        assertEquals(emptyList<String>(), app.filesDir.list()!!.filter { it.endsWith(".mp4") })

        // The server's side: its private key unwraps the AES key, which decrypts what was PUT.
        val uploaded = AppStart.server.received.single { it.method == "PUT" }.body
        // The single status report whose JSON holds symmetric_key at any depth.
        val status = AppStart.server.received.filter { it.path == "local-recordings/recording-status" }
            .mapNotNull { JsonParser.parseString(String(it.body)).asJsonObject.findObjectWith("symmetric_key") }.single()
        // The MIME decoder accepts Base64 with line breaks.
        val key = Base64.getMimeDecoder().decode(AsymmetricEncryption.decryptWithKeyWrap(status["symmetric_key"].asString, AppStart.server.privateKey))
        val iv = Base64.getMimeDecoder().decode(status["iv"].asString)
        // Decrypting the PUT body with the unwrapped key and the IV from the same report must give
        // back the recorded bytes.
        val decrypted = Cipher.getInstance("AES/CBC/PKCS5Padding")
            .apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv)) }.doFinal(uploaded)
        assertArrayEquals(recorded, decrypted)

        // The HD settings' list of recordings shows it uploaded.
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, LocalRecordingListFragment::class.java, null).commit()
        idleUntil("the recordings list") {
            activity.findViewById<TextView>(R.id.text_upload_status)?.text == activity.getString(R.string.local_recording_upload_status_complete)
        }
    }

    /**
     * A depth-first search that returns this object if it has the key, or else the first nested
     * object found that does.
     */
    private fun JsonObject.findObjectWith(name: String): JsonObject? =
        if (has(name)) this else entrySet().map { it.value }.filter { it.isJsonObject }.firstNotNullOfOrNull { it.asJsonObject.findObjectWith(name) }
}
