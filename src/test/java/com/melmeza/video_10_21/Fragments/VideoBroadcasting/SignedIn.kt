/*
 * Builds the signed-in state the transmit tests start from, along with the looper-turning helpers
 * they wait with. user() lets the work the app's start enqueued run to the end under a WorkManager
 * set up again, then signs up, verifies and logs in a ParseUser. readyToTransmit adds permissions
 * and makes the transmit service bindable. await and idleUntil both turn the main looper in a
 * loop, because the app's coroutines resume on Main and would stall otherwise. license writes a
 * licence straight into LicenseRepository, so each test picks its feature flags.
 */
package com.melmeza.video_10_21.Fragments.VideoBroadcasting

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingCleanupWorker
import com.melmeza.video_10_21.Services.SDK.ViewerConnection
import java.util.Base64
import com.melmeza.video_10_21.Services.VideoBroadcasting.TransmitForegroundService
import org.robolectric.Robolectric
import androidkeystore.AndroidKeyStoreProvider
import com.google.gson.Gson
import com.melmeza.video_10_21.Data.License.LicenseRepository
import com.melmeza.video_10_21.Models.Licenses.License
import com.melmeza.video_10_21.Models.Authentication.RegistrationManager
import com.parse.ParseUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.Assert.fail
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A signed-in user (signed in through the app's RegistrationManager) with a verified e-mail, made through the Parse stand-in as a user would. */
object SignedIn {
    /**
     * Read on each use, so it is always the current test's application.
     */
    val application: Application get() = RuntimeEnvironment.getApplication()

    fun user(email: String = "pat@example.com") {
        // The key store provider is installed first, before the start's work and the sign-in run.
        AndroidKeyStoreProvider.install()
        // The start's WorkManager counts as another process's here (Robolectric's ApplicationInfo names no
        // process) and runs no work. Once what the start enqueued is stored, WorkManager is set up again in the
        // app's process, which runs it to the end, as a phone has done before a user signs in.
        startCleanup()
        // The old static WorkManager state is cleared before initialize, which would otherwise
        // refuse to run.
        forgetWorkManager()
        // Robolectric's process name is not the application's, so WorkManager is told this is its main process.
        WorkManager.initialize(application, Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build())
        // The work that was already stored is scheduled again under the new instance, which is
        // what lets it run.
        await { (WorkManager.getInstance(application) as WorkManagerImpl).rescheduleEligibleWork() }
        // startCleanup() is queried again on each round, so the wait ends once every piece of that
        // work is finished.
        idleUntil("the start's cleanup") { startCleanup().all { it.state.isFinished } }
        ParseUser().apply {
            username = email
            setEmail(email)
            setPassword("secret123")
        }.signUp()
        ParseUser.verifyEmailForTesting(email)
        // check() throws IllegalStateException unless the login reports a verified user.
        check(RegistrationManager.getInstance().loginUser(email, "secret123") == RegistrationManager.UserStatus.Verified)
    }

    /** A signed-in user who has granted the camera and microphone, with the device's transmit service to bind. */
    fun readyToTransmit(): TransmitForegroundService {
        user()
        grantCameraAndMicrophone()
        return transmitService()
    }

    /** The cleanup that the app's start enqueues, as WorkManager holds it. */
    fun startCleanup(): List<WorkInfo> =
        WorkManager.getInstance(application).getWorkInfosForUniqueWork(LocalRecordingCleanupWorker::class.java.name).get()

    /**
     * Grants four permissions: the two the name gives, plus BLUETOOTH_CONNECT and
     * POST_NOTIFICATIONS.
     */
    fun grantCameraAndMicrophone() = shadowOf(application).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS
    )

    /** The device's TransmitForegroundService, which Robolectric hands to whoever binds it. */
    fun transmitService(): TransmitForegroundService =
        Robolectric.buildService(TransmitForegroundService::class.java).create().get().also {
            // Any bind to this component is handed this service's own binder from onBind.
            shadowOf(application).setComponentNameAndServiceForBindService(
                ComponentName(application, TransmitForegroundService::class.java), it.onBind(Intent())
            )
        }

    /** The test's own licence, put in LicenseRepository's cache: the API stand-in refuses every fetch. */
    fun license(flags: String = "") = await {
        // The flags go between the feature_flags braces: "" gives {}, and "conceal_mode":true
        // gives {"conceal_mode":true}. The one channel is "1021" with id 7.
        val json = """{"license":{"license_name":"enterprise"},"channels":[{"channel_name":"1021","channel_id":7}],
            "feature_flags":{$flags}}"""
        (application as DIAware).di.direct.instance<LicenseRepository>()
            .updateLicense(Gson().fromJson(json, License::class.java))
    }

    /**
     * WorkManager's instance and its constraint trackers are static and would outlive their application
     * (initialize would refuse while one is set, and take up its network state), so the earlier ones go first.
     */
    fun forgetWorkManager() {
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        // Reflection clears the private static fields; getDeclaredField throws
        // NoSuchFieldException if the library's field names differ.
        androidx.work.impl.WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        androidx.work.impl.constraints.trackers.Trackers::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /** A second participant in the stand-in room, with the token the API stand-in would mint for a viewer. */
    fun viewer(room: String): ViewerConnection = (application as DIAware).di.direct.instance<ViewerConnection>().apply {
        // The token is URL-safe Base64, without padding, of a small JSON naming the room and the
        // identity "viewer".
        connect(Base64.getUrlEncoder().withoutPadding().encodeToString("""{"room":"$room","identity":"viewer"}""".toByteArray()), room)
    }

    /** Runs [block] off the main thread while the main looper turns: the app's repositories switch to Main. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun <T> await(block: suspend () -> T): T {
        // Dispatchers.Default runs the block off the main thread, while this thread keeps turning
        // the looper below.
        val result = CoroutineScope(Dispatchers.Default).async { block() }
        while (!result.isCompleted) idle()
        // getCompleted rethrows the block's exception if it failed, so the failure reaches the
        // test.
        return result.getCompleted()
    }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep gives background threads time to post work before the next round.
        Thread.sleep(5)
    }

    fun idleUntil(what: String, condition: () -> Boolean) {
        // Each of the 3000 rounds sleeps at least 5 ms, so a test fails after at least 15 seconds
        // of sleeping.
        repeat(3000) {
            idle()
            if (condition()) return
        }
        // The message names what was awaited, such as "waited for connected".
        fail("waited for $what")
    }
}
