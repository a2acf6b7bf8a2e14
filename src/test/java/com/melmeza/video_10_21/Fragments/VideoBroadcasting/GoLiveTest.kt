package com.melmeza.video_10_21.Fragments.VideoBroadcasting

import android.content.Intent
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.melmeza.video_10_21.Activities.Main.MainActivity
import com.melmeza.video_10_21.AppStart
import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.Services.VideoBroadcasting.TransmitForegroundService
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.SignedIn.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoLiveTest {

    private lateinit var service: TransmitForegroundService

    @Before
    fun signIn() {
        SignedIn.user()
        SignedIn.grantCameraAndMicrophone()
        service = SignedIn.transmitService()
    }

    @After
    fun stopServer() {
        SignedIn.removeLicense()
        AppStart.server.stop()
    }

    /** The licence goes in after the start, which points the app's API client at the stand-in. */
    private fun openTransmit(withLicense: Boolean = false): TransmitFragment {
        val activity = AppStart.launch() as MainActivity
        if (withLicense) SignedIn.license()
        activity.findViewById<View>(R.id.transmit_button)!!.performClick()
        idleUntil("the transmit screen") { activity.supportFragmentManager.findFragmentByTag(TransmitFragment.TRANSMIT_FRAGMENT_TAG)?.isResumed == true }
        return activity.supportFragmentManager.findFragmentByTag(TransmitFragment.TRANSMIT_FRAGMENT_TAG) as TransmitFragment
    }

    private fun TransmitFragment.text(id: Int) = requireView().findViewById<TextView>(id)!!.text.toString()

    @Test
    fun withALicenceTheUserGoesLiveCountsAViewerAndStops() {
        val screen = openTransmit(withLicense = true)
        screen.requireView().findViewById<View>(R.id.start_streaming_button)!!.performClick()
        idleUntil("connected") { screen.text(R.id.stream_status) == screen.getString(R.string.transmit_status_connected) }
        assertEquals("10.21", screen.text(R.id.room_name_textview))
        assertTrue(shadowOf(service).lastForegroundNotification != null)

        val viewer = SignedIn.viewer("10.21")
        idleUntil("a viewer counted") { screen.text(R.id.num_viewers_textview).startsWith("1") }

        screen.requireView().findViewById<View>(R.id.stop_streaming_button)!!.performClick()
        SignedIn.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil("disconnected") { screen.text(R.id.stream_status) == screen.getString(R.string.transmit_status_disconnected) }
        assertTrue(shadowOf(service).isForegroundStopped)
        viewer.disconnect()
    }

    @Test
    fun withoutALicenceTheBroadcastErrorShows() {
        val screen = openTransmit()
        idleUntil("the broadcast error") { screen.childFragmentManager.fragments.any { it is DialogFragment } }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
    }

    @Test
    fun shareSendsTheChannelFormattedAndAsDigits() {
        val screen = openTransmit(withLicense = true)
        screen.requireView().findViewById<View>(R.id.share_button_icon)!!.performClick()
        SignedIn.idle()
        val chooser = shadowOf(screen.requireActivity()).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(screen.getString(R.string.share_message, "10.21", "1021"), send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun withoutCameraAndMicrophoneTheScreenAsksForThem() {
        shadowOf(SignedIn.application).denyPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        val screen = openTransmit(withLicense = true)
        val request = shadowOf(screen.requireActivity()).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(android.Manifest.permission.CAMERA))
    }

    @Test
    fun aStoredMuteStaysMutedWhenTheLicenceAllowsMuting() {
        val preferences = (SignedIn.application as DIAware).di.direct.instance<UserPreferencesRepository>()
        SignedIn.await { preferences.updateMicrophoneActive(false) }
        try {
            val activity = AppStart.launch() as MainActivity
            SignedIn.license(""""mute_audio":true""")
            activity.findViewById<View>(R.id.transmit_button)!!.performClick()
            idleUntil("the muted label") { activity.findViewById<View>(R.id.transmit_muted_label)?.visibility == View.VISIBLE }
        } finally {
            SignedIn.await { preferences.updateMicrophoneActive(true) }
        }
    }

    @Test
    fun concealWithoutTheFlagOffersTheUpgrade() {
        val activity = AppStart.launch() as MainActivity
        SignedIn.license()
        activity.findViewById<View>(R.id.transmit_button)!!.performClick()
        idleUntil("the transmit screen") { activity.findViewById<View>(R.id.conceal_button) != null }
        activity.findViewById<View>(R.id.conceal_button)!!.performClick()
        idleUntil("the upgrade toast") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.free_user_call_to_action_conceal) }
    }
}
