package com.melmeza.video_10_21.Utils

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.ViewConfiguration
import android.widget.ProgressBar
import com.melmeza.video_10_21.Activities.Authentication.RegistrationActivity
import com.melmeza.video_10_21.Models.Authentication.RegistrationManager
import io.intercom.android.sdk.Intercom
import android.os.StatFs
import com.twilio.video.RemoteParticipant

object Utils {

    /** Puts a dot after every two digits of a channel, e.g. "12345" becomes "12.34.5". */
    @JvmStatic
    fun formattedChannelNumber(channelNumber: String): String =
        channelNumber.replace(".", "").chunked(2).joinToString(".")

    /** A mail intent to the recipients, with the subject and body filled in. */
    @JvmStatic
    fun generateEmailIntent(recipients: Array<String>, subject: String, bodyText: String): Intent =
        Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            putExtra(Intent.EXTRA_EMAIL, recipients)
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, bodyText)
        }

    /** The device lines a support e-mail starts with. */
    @JvmStatic
    fun createSupportEmail(): String =
        """
        |Device: ${Build.MANUFACTURER} ${Build.MODEL}
        |Android: ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})
        """.trimMargin("|")

    /** A dialog holding a spinner that the user cannot dismiss; null without an activity. */
    @JvmStatic
    fun createProgressDialog(activity: Activity?): Dialog? = activity?.let {
        Dialog(it).apply {
            setContentView(ProgressBar(it))
            setCancelable(false)
        }
    }

    @JvmStatic
    fun deviceLocked(context: Context): Boolean =
        (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked

    @JvmStatic
    fun isScreenOn(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive

    @JvmStatic
    fun shortVibrateDevice(context: Context) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(200)
        }
    }

    /** Signs the user out of Parse and Intercom and opens registration in a new task. */
    @JvmStatic
    fun signOutAndReturnToRegistration(activity: Activity) {
        Intercom.client().logout()
        RegistrationManager.getInstance().logoutUser()
        activity.startActivity(
            Intent(activity, RegistrationActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }

    /** Signed in with a verified e-mail. */
    @JvmStatic
    fun isFullyLoggedIn(): Boolean =
        RegistrationManager.getInstance().userStatus == RegistrationManager.UserStatus.Verified
    /** Free space on the data partition, where recordings are written, under which recording stops. */
    private const val LOW_STORAGE_BYTES = 500L * 1024 * 1024

    /** True when the data partition has less than LOW_STORAGE_BYTES free. */
    @JvmStatic
    fun isLowStorage(): Boolean =
        StatFs(android.os.Environment.getDataDirectory().path).availableBytes < LOW_STORAGE_BYTES

    /** The broadcaster joins a room with an identity that has "transmitter" in it. */
    @JvmStatic
    fun participantIsTransmitter(participant: RemoteParticipant): Boolean =
        participant.identity.contains("transmitter")

    /** True when the screen has on-screen navigation buttons rather than hardware keys. */
    @JvmStatic
    fun deviceHasSoftButtons(activity: Activity, resources: Resources): Boolean {
        val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        return (id > 0 && resources.getBoolean(id)) || !ViewConfiguration.get(activity).hasPermanentMenuKey()
    }

    private val cameraAndMicrophone = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    /** Both the camera and the microphone are granted. */
    @JvmStatic
    fun checkPermissionForCameraAndMicrophone(context: Context): Boolean =
        PermissionUtil(context).let { util -> cameraAndMicrophone.all(util::isPermissionGranted) }

    /**
     * Asks for the camera and microphone (request code 1) and returns true, or returns false
     * without asking when the user has already refused them.
     */
    @JvmStatic
    fun requestPermissionForCameraAndMicrophone(activity: Activity): Boolean {
        if (cameraAndMicrophone.any { activity.shouldShowRequestPermissionRationale(it) }) {
            return false
        }
        activity.requestPermissions(cameraAndMicrophone, 1)
        return true
    }

    /** Runs the block on the main thread: at once when already there, otherwise posted to it. */
    @JvmStatic
    fun onMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }
}
