/*
 * Robolectric tests for the viewing flow, from a signed-in user through to a connected room. Each
 * test signs in, launches the app through AppStart, opens the ChannelNumberFragment dialog inside
 * ListenFragment, types a channel number and then waits for ListenViewModel's uiData to reach the
 * state being checked. The helpers chain in a fixed order: launch gives the activity,
 * openListenScreen waits for the dialog's view, tuneIn fills the fields and taps, and idleUntil
 * keeps the looper running until a condition holds. Room events on the viewer side come from a
 * second RoomManager that goLive connects as a broadcaster. AppStart's server is stopped after
 * every test.
 */
package com.melmeza.video_10_21.Fragments.VideoViewing

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.melmeza.video_10_21.AppStart
import com.melmeza.video_10_21.Data.License.LicenseRepository
import com.melmeza.video_10_21.Data.Network.VideoRepository
import com.melmeza.video_10_21.Fragments.Main.MainFragment
import com.melmeza.video_10_21.Fragments.Settings.SettingsFragment
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.SignedIn
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.TransmitFragment
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.FetchToken
import com.melmeza.video_10_21.Models.Licenses.License
import com.melmeza.video_10_21.Models.Settings.getCodecPreferencesForApi
import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.Services.SDK.RoomManager
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J14, J15 and J9's tune-in half, from the start: a signed-in user tunes in from the main screen or a deep link. */
@RunWith(RobolectricTestRunner::class)
class TuneInTest {

    /**
     * Robolectric's application for this test, which also serves as the Kodein container through
     * DIAware.
     */
    private val application = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so the cast and the container lookup run again on every use.
     */
    private val di get() = (application as DIAware).di

    /**
     * Runs before every test, so each test starts with a signed-in user.
     */
    @Before
    fun signIn() = SignedIn.user("viewer@example.com")

    @After
    fun stopServer() {
        // @After runs whether the test passed or failed, so the server is stopped either way.
        AppStart.server.stop()
    }

    /**
     * With no intent the app launches normally; the deep-link test passes its own ACTION_VIEW
     * intent instead. The cast gives access to supportFragmentManager.
     */
    private fun launch(intent: Intent? = null) =
        (if (intent == null) AppStart.launch() else AppStart.launch(intent)) as AppCompatActivity

    /**
     * Every wait in this class goes through here with the same description, so a timeout does not
     * tell which condition failed.
     */
    private fun idleUntil(condition: () -> Boolean) = SignedIn.idleUntil("the screen's state", condition)

    /**
     * Returns null once the listen screen has been removed. Tests rely on that null to detect that
     * the user has left.
     */
    private fun AppCompatActivity.listen() =
        supportFragmentManager.findFragmentByTag(ListenFragment.LISTEN_FRAGMENT_TAG) as ListenFragment?

    private fun AppCompatActivity.dialog(): ChannelNumberFragment? =
        listen()?.childFragmentManager?.fragments?.filterIsInstance<ChannelNumberFragment>()?.firstOrNull()

    /**
     * Fragment transactions run on the looper, so the dialog exists only after idling. The wait is
     * for its view, not just the fragment, because tuneIn and error read views from it.
     */
    private fun AppCompatActivity.openListenScreen(): ChannelNumberFragment {
        findViewById<View>(R.id.listen_button)!!.performClick()
        idleUntil { dialog()?.view != null }
        return dialog()!!
    }

    /**
     * The passphrase is typed only when one is given. A later call on the same dialog without a
     * passphrase therefore leaves the earlier text in place.
     */
    private fun ChannelNumberFragment.tuneIn(number: String, passphrase: String? = null) {
        requireView().findViewById<TextView>(R.id.numberEditText)!!.text = number
        passphrase?.let { requireView().findViewById<TextView>(R.id.passwordEditText)!!.text = it }
        requireView().findViewById<View>(R.id.tuneInButton)!!.performClick()
    }

    private fun ChannelNumberFragment.error() = requireView().findViewById<TextView>(R.id.errorTextView)!!

    /**
     * ViewModelProvider with the fragment as owner returns the ViewModel instance that the
     * fragment already holds, so this reads the screen's live state.
     */
    private fun AppCompatActivity.uiData() = ViewModelOf(listen()!!).uiData.value

    /**
     * Suppressed because this helper's name starts with a capital letter.
     */
    @Suppress("FunctionName")
    private fun ViewModelOf(fragment: ListenFragment) =
        androidx.lifecycle.ViewModelProvider(fragment)[ListenViewModel::class.java]

    private fun AppCompatActivity.connected() =
        uiData().roomState.roomConnection == com.melmeza.video_10_21.Services.SDK.RoomConnection.Connected

    /** A broadcaster on another phone goes live on the channel through the API stand-in. */
    private fun goLive(channel: String): RoomManager {
        // fail throws, so the null in the error branch only satisfies fold's types. The !! unwraps
        // the successful response.
        val response = SignedIn.await {
            di.direct.instance<VideoRepository>().goLive("r:broadcaster", "b1", FetchToken(channel, "b1", getCodecPreferencesForApi()))
        }.fold({ fail(it.toString()); null }, { it })!!
        // The RoomManager is resumed before connect and joins as user b1 with the token and
        // channel name from the goLive response.
        return di.direct.instance<RoomManager>().apply {
            onResume()
            connect(response.token!!, response.channelName!!, userId = "b1")
        }
    }

    @Test
    fun aViewerTunesInToALiveChannelSeesTheBroadcasterThenTheLobbyAndLeaves() {
        // The activity is launched before the broadcaster goes live, so the viewer's room is the
        // one that observes the broadcaster's arrival.
        val activity = launch()
        val broadcaster = goLive("55.55")
        // The broadcaster goes live on "55.55" and the viewer types "5555": the channel name is
        // the typed number with a dot between each pair of digits.
        activity.openListenScreen().tuneIn("5555")

        // The dialog must be gone, a remote track must be present and the broadcaster must be
        // flagged, because all three happen at separate times.
        idleUntil { activity.dialog() == null && activity.uiData().remoteVideoTrack != null && activity.uiData().roomState.broadcasterPresent }
        val view = activity.listen()!!.requireView()
        assertEquals("1 Viewer", view.findViewById<TextView>(R.id.num_viewers_textview)!!.text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.primary_video_view)!!.visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.overlay_view)!!.visibility)
        // Tuning in requests exactly one permission, BLUETOOTH_CONNECT.
        assertEquals(
            listOf(Manifest.permission.BLUETOOTH_CONNECT),
            shadowOf(activity).lastRequestedPermission?.requestedPermissions?.toList()
        )
        // The broadcaster's landscape frames turn the screen while the video shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // One second of looper time is enough for the frames to switch the screen to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)

        // When the broadcaster leaves, the viewer stays in the room and the overlay returns, which
        // is the lobby.
        broadcaster.disconnect(shouldReleaseTracks = true, isFinishing = true)
        idleUntil { !activity.uiData().roomState.broadcasterPresent }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.overlay_view)!!.visibility)

        // Disconnecting removes ListenFragment and releases the orientation lock, setting it back
        // to unspecified.
        view.findViewById<View>(R.id.disconnect_button)!!.performClick()
        idleUntil { activity.listen() == null }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
    }

    @Test
    fun aPassphraseChannelAsksForItAndRefusesAWrongOne() {
        // The passphrase field stays hidden until the server answers that the channel needs a
        // passphrase.
        val activity = launch()
        val dialog = activity.openListenScreen()
        val passphraseField = dialog.requireView().findViewById<View>(R.id.passwordEditText)!!
        assertEquals(View.GONE, passphraseField.visibility)

        // The first tap without a passphrase only reveals the field; it does not show an error.
        dialog.tuneIn("2468")
        idleUntil { passphraseField.visibility == View.VISIBLE }
        // A wrong passphrase shows wrong_passphrase in the dialog's error view and keeps the
        // dialog open for another try.
        dialog.tuneIn("2468", "open says me")
        idleUntil { dialog.error().visibility == View.VISIBLE }
        assertEquals(application.getString(R.string.wrong_passphrase), dialog.error().text.toString())

        // The right passphrase closes the dialog and connects the room.
        dialog.tuneIn("2468", "open sesame")
        idleUntil { activity.dialog() == null && activity.connected() }
        // No broadcaster yet: the lobby.
        assertEquals(View.VISIBLE, activity.listen()!!.requireView().findViewById<View>(R.id.overlay_view)!!.visibility)
    }

    /** The stand-in's answer is an error with no token: the invalid response, which gives the generic error. */
    @Test
    fun aChannelThatDoesNotExistGivesTheError() {
        // An unknown number gives the generic textview_error, not the passphrase message.
        val activity = launch()
        val dialog = activity.openListenScreen()
        dialog.tuneIn("9999")
        idleUntil { dialog.error().visibility == View.VISIBLE }
        assertEquals(application.getString(R.string.textview_error), dialog.error().text.toString())
        // The dialog stays open after the error, so the user can type another number.
        assertNotNull(activity.dialog())
    }

    @Test
    fun aDeepLinkOpensTheListenScreenForItsChannel() {
        // The last path segment of the link, 1021, sets the room name "10.21" and fills in "1021"
        // in the number field.
        val activity = launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://video.example/tune-in/1021")))
        idleUntil { activity.dialog()?.view != null }
        assertEquals("10.21", activity.listen()!!.requireView().findViewById<TextView>(R.id.room_name_textview)!!.text.toString())
        assertEquals("1021", activity.dialog()!!.requireView().findViewById<TextView>(R.id.numberEditText)!!.text.toString())
    }

    @Test
    fun shareSendsTheChannelThroughAChooser() {
        // Sharing needs a connected room, because the shared text carries the dotted channel name.
        val activity = launch()
        activity.openListenScreen().tuneIn("1021")
        idleUntil { activity.connected() }
        activity.listen()!!.requireView().findViewById<View>(R.id.share_button)!!.performClick()
        // Idling lets the click's startActivity run, so the shadow application records the
        // chooser.
        SignedIn.idle()

        val chooser = shadowOf(application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // This is the typed overload of getParcelableExtra; it unwraps the ACTION_SEND intent that
        // the chooser wraps.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("10.21"))
    }

    /** Tunes in to 10.21 and opens settings from the hamburger; taps the settings row that has [title]. */
    private fun AppCompatActivity.tapInSettingsWhileListening(title: String) {
        // Settings are opened from the hamburger only after connecting, so the rows act on a live
        // listen screen.
        openListenScreen().tuneIn("1021")
        idleUntil { connected() }
        listen()!!.requireView().findViewById<View>(R.id.hamburger_button)!!.performClick()
        // Only rows that have been laid out are list children, so the search is repeated until the
        // settings list has drawn the wanted title.
        fun row() = (supportFragmentManager.findFragmentByTag("settings") as SettingsFragment?)?.listView?.let { list ->
            (0 until list.childCount).map(list::getChildAt).firstOrNull { it.findViewById<TextView>(android.R.id.title)?.text == title }
        }
        idleUntil { row() != null }
        row()!!.performClick()
    }

    @Test
    fun goLiveFromSettingsDisconnectsAndOpensTheTransmitScreen() {
        // The camera and microphone grant and the transmit service must be in place before
        // TransmitFragment can be resumed.
        SignedIn.grantCameraAndMicrophone()
        SignedIn.transmitService()
        val activity = launch()
        activity.tapInSettingsWhileListening(application.getString(R.string.go_live))
        idleUntil { activity.supportFragmentManager.findFragmentByTag(TransmitFragment.TRANSMIT_FRAGMENT_TAG)?.isResumed == true }
        // The listen screen hands GO_LIVE back only on the room's Disconnected event.
        assertNull(activity.listen())
    }

    @Test
    fun mainScreenFromSettingsGoesBackToTheMainScreen() {
        val activity = launch()
        // "Main screen" is matched literally against the row's title text.
        activity.tapInSettingsWhileListening("Main screen")
        idleUntil { activity.listen() == null && activity.supportFragmentManager.findFragmentByTag("settings") == null }
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_main) is MainFragment)
    }

    @Test
    fun pictureInPictureStartsUnlessTheLicenceIsFree() {
        // Picture-in-picture is possible only once the package manager reports the feature.
        shadowOf(application.packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        val activity = launch()
        activity.openListenScreen().tuneIn("1021")
        idleUntil { activity.connected() }

        // No licence yet counts as not free.
        activity.listen()!!.onUserLeaveHint()
        // With no licence yet, leaving the app enters picture-in-picture with no toast.
        SignedIn.idle()
        assertTrue(activity.isInPictureInPictureMode)
        assertNull(ShadowToast.getLatestToast())

        // A licence whose license_name is free, with no channels and no feature flags.
        val free = Gson().fromJson("""{"license":{"license_name":"free"},"channels":[],"feature_flags":{}}""", License::class.java)
        SignedIn.await { di.direct.instance<LicenseRepository>().updateLicense(free) }
        // The licence update reaches the fragment asynchronously, so onUserLeaveHint is called on
        // every pass until a toast appears.
        idleUntil { activity.listen()!!.onUserLeaveHint(); ShadowToast.getLatestToast() != null }
        assertEquals(application.getString(R.string.free_user_call_to_action_pip), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backBeforeTuningInCancels() {
        // The dialog is dismissed first. The back press then acts on ListenFragment itself and
        // removes it.
        val activity = launch()
        activity.openListenScreen()
        activity.dialog()!!.dismiss()
        SignedIn.idle()
        activity.onBackPressedDispatcher.onBackPressed()
        idleUntil { activity.listen() == null }
    }
}
