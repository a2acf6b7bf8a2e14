/*
 * Drives the transmit screen end to end under Robolectric. Before each test a user is signed in
 * with camera and microphone granted, and the transmit service is ready to bind. Each test then
 * launches the app, usually puts in a licence, taps into the transmit screen and acts on its
 * views, polling with SignedIn.idleUntil. Only openTransmitInAController hands back the activity's
 * controller, so only tests built on it can pause, stop and resume the screen. The checks read
 * what the user would see (status text, dialogs, toasts) and what the app stored or sent (database
 * rows, preferences, requests the server received).
 */
package com.melmeza.video_10_21.Fragments.VideoBroadcasting

import android.content.Intent
import android.media.AudioManager
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.google.gson.JsonParser
import com.melmeza.video_10_21.Data.AppDatabase
import com.melmeza.video_10_21.Data.Network.VideoRepository
import com.melmeza.video_10_21.Data.RecordingSession.RecordingSessionRepository
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.FetchToken
import com.melmeza.video_10_21.Models.Settings.getCodecPreferencesForApi
import com.melmeza.video_10_21.Services.SDK.RoomConnection
import kotlinx.coroutines.flow.first
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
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

    /**
     * Set before every test, so tests can check through its shadow whether the service went into
     * and out of the foreground.
     */
    private lateinit var service: TransmitForegroundService

    @Before
    fun signIn() {
        service = SignedIn.readyToTransmit()
    }

    @After
    fun stopServer() {
        // JUnit runs @After even when the test fails, so the server AppStart started is stopped
        // after every test.
        AppStart.server.stop()
    }

    /** The licence goes in after the start, which points the app's API client at the stand-in. */
    private fun openTransmit(withLicense: Boolean = false, flags: String = ""): TransmitFragment {
        // The cast fails at once if launch hands back anything other than a MainActivity.
        val activity = AppStart.launch() as MainActivity
        // The flags are put raw inside the licence's feature_flags object, so they must be JSON
        // members such as "conceal_mode":true; an empty string gives no flags.
        if (withLicense) SignedIn.license(flags)
        activity.findViewById<View>(R.id.transmit_button)!!.performClick()
        // Waiting for isResumed, and not only for the fragment to be found, means its view exists
        // before the test clicks or reads it.
        idleUntil("the transmit screen") { activity.supportFragmentManager.findFragmentByTag(TransmitFragment.TRANSMIT_FRAGMENT_TAG)?.isResumed == true }
        // The lookup repeats the one the wait just satisfied, so the cast never sees null here.
        return activity.supportFragmentManager.findFragmentByTag(TransmitFragment.TRANSMIT_FRAGMENT_TAG) as TransmitFragment
    }

    /** The transmit screen in a MainActivity of the test's own, so that the test can pause and resume it. */
    private fun openTransmitInAController(flags: String = ""): Pair<ActivityController<MainActivity>, TransmitFragment> {
        // The activity this launch returns is not used; the controller below builds a second
        // MainActivity that the test owns.
        AppStart.launch()
        // Unlike openTransmit, this always puts in a licence, with the given flags.
        SignedIn.license(flags)
        // setup() takes the new activity through create, start and resume, so its views can be
        // clicked at once.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<View>(R.id.transmit_button)!!.performClick()
        idleUntil("the transmit screen") { main.get().supportFragmentManager.findFragmentByTag(TransmitFragment.TRANSMIT_FRAGMENT_TAG)?.isResumed == true }
        // The controller is returned with the fragment it hosts, so pause and resume act on that
        // same screen.
        return main to main.get().supportFragmentManager.findFragmentByTag(TransmitFragment.TRANSMIT_FRAGMENT_TAG) as TransmitFragment
    }

    /**
     * The !! fails the test at once if the id is not in the screen's view.
     */
    private fun TransmitFragment.text(id: Int) = requireView().findViewById<TextView>(id)!!.text.toString()

    private fun TransmitFragment.click(id: Int) = requireView().findViewById<View>(id)!!.performClick()

    /**
     * Once this returns, the status reads connected. If it never does, the test fails when
     * idleUntil runs out of rounds.
     */
    private fun TransmitFragment.goLive() {
        click(R.id.start_streaming_button)
        idleUntil("connected") { text(R.id.stream_status) == getString(R.string.transmit_status_connected) }
    }

    /** The app's latest dialog (play services' own missing-services dialog is a platform one). */
    private fun latestDialog() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()

    /**
     * android.R.id.message is the framework id for an AlertDialog's message text.
     */
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * A getter, so each use reads the container of the current test's application.
     */
    private val di get() = (SignedIn.application as DIAware).di

    @Test
    fun withALicenceTheUserGoesLiveCountsAViewerAndStops() {
        val screen = openTransmit(withLicense = true)
        screen.goLive()
        // The licence names the channel "1021", and the screen shows it with a dot as "10.21".
        assertEquals("10.21", screen.text(R.id.room_name_textview))
        // A posted foreground notification shows that going live put the service into the
        // foreground.
        assertTrue(shadowOf(service).lastForegroundNotification != null)
        val database = di.direct.instance<AppDatabase>().openHelper.readableDatabase
        // Exactly one row must appear for the one session, and the count is re-read on every
        // round.
        idleUntil("the session's SIDs stored") { database.query("SELECT COUNT(*) FROM TwilioSid").use { it.moveToFirst(); it.getInt(0) } == 1 }

        // The viewer joins the room named after the formatted channel, the same name the screen
        // shows.
        val viewer = SignedIn.viewer("10.21")
        // startsWith is used because the label can carry more text after the count.
        idleUntil("a viewer counted") { screen.text(R.id.num_viewers_textview).startsWith("1") }

        // Stop does not end the broadcast at once; it opens a confirmation, and its positive
        // button confirms.
        screen.requireView().findViewById<View>(R.id.stop_streaming_button)!!.performClick()
        // Idling first lets the confirmation be shown before it is fetched as the latest dialog.
        SignedIn.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil("disconnected") { screen.text(R.id.stream_status) == screen.getString(R.string.transmit_status_disconnected) }
        assertTrue(shadowOf(service).isForegroundStopped)
        // The viewer leaves only after the broadcaster has stopped, so the stop is tested with a
        // viewer still counted.
        viewer.disconnect()

        // The broadcast's recording session and its room SIDs go to the API once it ends.
        idleUntil("the session linked") { AppStart.server.received.any { it.path == "recordings/link-to-session" } }
        // The request body is raw bytes, so it is turned into a string and then parsed as a JSON
        // object.
        val link = JsonParser.parseString(String(AppStart.server.received.first { it.path == "recordings/link-to-session" }.body)).asJsonObject
        val sessions = di.direct.instance<RecordingSessionRepository>()
        // A lambda, so each call reads the repository again and the later poll sees updates. The
        // !! fails if no session is stored under the id that was sent.
        val stored = { SignedIn.await { sessions.getRecordingSessionWithTwilioSids(link["recording_session_id"].asString) }!! }
        // The room SID sent first must match the only SID stored for that session.
        assertEquals(link["twilio_sids"].asJsonArray[0].asJsonObject["room_sid"].asString, stored().twilioSids.single().roomSid)
        // The upload time is set only after the link has gone through, so the test waits for it.
        idleUntil("the session marked linked") { stored().recordingSession.dateTimeUploaded != null }
    }

    @Test
    fun anotherBroadcasterOnTheChannelGivesItsErrorAndRetryAsksAgain() {
        val screen = openTransmit(withLicense = true)
        // Another session and user go live on channel "10.21" first, through the same repository,
        // so the server has already received one go-live request.
        SignedIn.await {
            di.direct.instance<VideoRepository>().goLive("other-session", "other-user", FetchToken("10.21", "other-user", getCodecPreferencesForApi()))
        }
        // A lambda, so each call counts the go-live requests received so far.
        val goLiveRequests = { AppStart.server.received.count { it.path == "users/go-live" } }
        screen.click(R.id.start_streaming_button)
        // Two requests means the other broadcaster's and the screen's own; the error dialog must
        // follow them.
        idleUntil("the broadcast error") { goLiveRequests() == 2 && ShadowDialog.getShownDialogs().any { it is AlertDialog } }
        val error = latestDialog()
        assertEquals(screen.getString(R.string.broadcast_channel_error), error.message())

        // The negative button is the retry here, which sends a third request and raises a new
        // dialog.
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The identity check (!==) requires a new dialog, not the first one still showing.
        idleUntil("the retry's error") { goLiveRequests() == 3 && latestDialog() !== error }
    }

    @Test
    fun switchingTheCameraMirrorsTheFrontOneAndStoresTheSide() {
        val screen = openTransmit(withLicense = true)
        // ViewModelProvider(screen) returns the ViewModel already kept for the fragment, so this
        // reads the screen's live state.
        val mirrored = { ViewModelProvider(screen)[TransmitViewModel::class.java].uiData.value.isMirrored }
        // Reads the stored side under the key "cameraIsFront", taken as false when nothing is
        // stored.
        val storedFront = { PreferenceManager.getDefaultSharedPreferences(SignedIn.application).getBoolean("cameraIsFront", false) }
        // The toggle is disabled until the camera is ready, and a click before that would not
        // switch it.
        idleUntil("the camera ready") { screen.requireView().findViewById<View>(R.id.camera_toggle_button)!!.isEnabled }
        // The first tap turns to the front camera, which is shown mirrored and stored as front;
        // the second tap undoes both.
        screen.click(R.id.camera_toggle_button)
        idleUntil("the front camera") { mirrored() && storedFront() }
        screen.click(R.id.camera_toggle_button)
        idleUntil("the back camera") { !mirrored() && !storedFront() }
    }

    @Test
    fun theHamburgerOpensSettingsForTheChannelAndBackClosesThemThenTheScreen() {
        val screen = openTransmit(withLicense = true)
        val activity = screen.requireActivity() as MainActivity
        val fragments = activity.supportFragmentManager
        // The settings are opened only once the channel is shown, since they are opened for that
        // channel.
        idleUntil("the channel") { screen.text(R.id.room_name_textview) == "10.21" }
        screen.click(R.id.hamburger_button)
        idleUntil("the settings") { fragments.findFragmentByTag("settings")?.isResumed == true }
        // Settings receive the channel unformatted, "1021", not the "10.21" the screen shows.
        assertEquals("1021", fragments.findFragmentByTag("settings")!!.requireArguments().getString("UnformattedChannelNumber"))

        // The first back pops only the settings and leaves the transmit screen resumed; the second
        // back removes the screen.
        activity.onBackPressedDispatcher.onBackPressed()
        idleUntil("the settings closed") { fragments.findFragmentByTag("settings") == null && screen.isResumed }
        activity.onBackPressedDispatcher.onBackPressed()
        idleUntil("the main screen") { fragments.findFragmentByTag(TransmitFragment.TRANSMIT_FRAGMENT_TAG) == null }
    }

    @Test
    fun backWhileLiveAsksFirstAndYesStopsTheBroadcastAndLeavesTheScreen() {
        // Under the conceal flag the screen's pause keeps the broadcast, so only Yes stops it.
        val screen = openTransmit(withLicense = true, flags = """"conceal_mode":true""")
        val activity = screen.requireActivity() as MainActivity
        screen.goLive()
        activity.onBackPressedDispatcher.onBackPressed()
        // isShowing skips dialogs from earlier that are already gone, so only a question that is
        // open counts.
        idleUntil("the stop question") { ShadowDialog.getShownDialogs().any { it is AlertDialog && it.isShowing } }
        // The screen is still added, so back asked first and did not leave.
        assertTrue(screen.isAdded)
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil("the main screen") { activity.supportFragmentManager.findFragmentByTag(TransmitFragment.TRANSMIT_FRAGMENT_TAG) == null }
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun leavingTheScreenWhileLiveStopsTheBroadcastAndComingBackStartsItAgain() {
        val (main, screen) = openTransmitInAController()
        screen.goLive()

        // Leaving the screen: pause then stop, as when the user switches away.
        main.pause().stop()
        val state = { ViewModelProvider(screen)[TransmitViewModel::class.java].uiData.value }
        // The state falls back to Lobby once the paused screen has left the room.
        idleUntil("paused") { state().roomState.roomConnection == RoomConnection.Lobby }
        // postResume completes the return, and the broadcast must then connect again without
        // another tap.
        main.start().resume().postResume()
        idleUntil("live again") { screen.text(R.id.stream_status) == screen.getString(R.string.transmit_status_connected) }
        // The resumed broadcast has the call's audio routing again, as going live gave it.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, SignedIn.application.getSystemService(AudioManager::class.java)!!.mode)
    }

    @Test
    fun theConcealClockRunsAgainWhenTheScreenComesBack() {
        val (main, screen) = openTransmitInAController(""""conceal_mode":true""")
        screen.click(R.id.conceal_button)
        // The conceal screen is a child fragment of the transmit screen, so it is looked up in the
        // child fragment manager.
        idleUntil("the conceal screen") { screen.childFragmentManager.fragments.any { it is ConcealFragment && it.isResumed } }
        // The same TextView is held across the pause, so the text checked later is on the view
        // that was blanked.
        val time = screen.requireView().findViewById<TextView>(R.id.time_textview)!!

        main.pause().stop()
        // The clock is blanked while stopped, so only a new tick after the resume can fill it.
        time.text = ""
        main.start().resume()
        idleUntil("the clock shown again") { time.text.isNotEmpty() }
    }

    @Test
    fun withoutALicenceTheBroadcastErrorShows() {
        // No licence is put in, so the screen raises the error on its own, without a tap.
        val screen = openTransmit()
        // The error is a DialogFragment in the screen's child fragment manager; its dialog is what
        // ShadowDialog reports.
        idleUntil("the broadcast error") { screen.childFragmentManager.fragments.any { it is DialogFragment } }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
    }

    @Test
    fun shareSendsTheChannelFormattedAndAsDigits() {
        val screen = openTransmit(withLicense = true)
        screen.requireView().findViewById<View>(R.id.share_button_icon)!!.performClick()
        SignedIn.idle()
        // The share button starts a chooser, and the send intent is carried inside it as
        // EXTRA_INTENT.
        val chooser = shadowOf(screen.requireActivity()).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The message holds the channel twice: formatted as "10.21" and as the digits "1021".
        assertEquals(screen.getString(R.string.share_message, "10.21", "1021"), send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun withoutCameraAndMicrophoneTheScreenAsksForThem() {
        // Both permissions are denied before launch, so the screen finds them missing when it
        // opens.
        shadowOf(SignedIn.application).denyPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        val screen = openTransmit(withLicense = true)
        // lastRequestedPermission is the screen's own request, made without any tap.
        val request = shadowOf(screen.requireActivity()).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(android.Manifest.permission.CAMERA))
    }

    @Test
    fun aStoredMuteStaysMutedUnderTheMuteFlagAndGoingLiveAsksToConfirmIt() {
        val activity = AppStart.launch() as MainActivity
        val preferences = di.direct.instance<UserPreferencesRepository>()
        // The mute is stored before the licence arrives, so the screen opens already muted.
        SignedIn.await { preferences.updateMicrophoneActive(false) }
        // The finally block puts the microphone back on whether the test passes or fails.
        try {
            SignedIn.license(""""mute_audio":true""")
            activity.findViewById<View>(R.id.transmit_button)!!.performClick()
            // A lambda that gives null while the label is not in the layout, so the wait keeps
            // polling.
            val mutedLabel = { activity.findViewById<View>(R.id.transmit_muted_label)?.visibility }
            idleUntil("the muted label") { mutedLabel() == View.VISIBLE }

            val screen = activity.supportFragmentManager.findFragmentByTag(TransmitFragment.TRANSMIT_FRAGMENT_TAG) as TransmitFragment
            // Going live while muted asks for confirmation first; its positive button unmutes and
            // goes on.
            screen.click(R.id.start_streaming_button)
            idleUntil("the mute confirmation") {
                ShadowDialog.getShownDialogs().any { it is AlertDialog } && latestDialog().message() == screen.getString(R.string.dialog_mute_confirmation_message)
            }
            latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // The label must go away and the stored preference must read true again.
            idleUntil("unmuted") { mutedLabel() == View.GONE && SignedIn.await { preferences.microphoneActive.first() } }
        } finally {
            SignedIn.await { preferences.updateMicrophoneActive(true) }
        }
    }

    @Test
    fun concealWithTheFlagHidesTheScreenWithPeekAndTooltipsUntilThreeRevealTaps() {
        // Fetched outside the try, so the finally block can reset the tooltip preference.
        val preferences = di.direct.instance<UserPreferencesRepository>()
        try {
            val screen = openTransmit(withLicense = true, flags = """"conceal_mode":true""")
            screen.click(R.id.conceal_button)
            idleUntil("the conceal screen") { screen.childFragmentManager.fragments.any { it is ConcealFragment && it.isResumed } }
            val view = { id: Int -> screen.requireView().findViewById<View>(id)!! }
            // The peek tooltip shows when the conceal screen first opens.
            assertEquals(View.VISIBLE, view(R.id.tooltip_peek).visibility)

            // A long press dims the cover to 0.8 alpha so the screen under it shows through;
            // lifting the finger puts it back to 1.0.
            view(R.id.conceal_view).performLongClick()
            assertEquals(0.8f, view(R.id.conceal_view).alpha)
            // A bare ACTION_UP at time 0 and point 0,0 is enough to end the peek.
            view(R.id.conceal_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
            assertEquals(1.0f, view(R.id.conceal_view).alpha)

            // Each round exactly one of the three reveal buttons is visible, and single() fails on
            // zero or more than one. Three taps, each with its own tooltip, reveal the screen.
            val buttons = listOf(R.id.reveal_button, R.id.reveal_button_1, R.id.reveal_button_2)
            for (tooltip in listOf(R.id.tooltip_reveal_1of3, R.id.tooltip_reveal_2of3, R.id.tooltip_reveal_3of3)) {
                assertEquals(View.VISIBLE, view(tooltip).visibility)
                view(buttons.single { view(it).visibility == View.VISIBLE }).performClick()
            }
            idleUntil("the screen revealed") { screen.childFragmentManager.fragments.none { it is ConcealFragment } }
            // After the reveal, the tooltips are switched off in the stored preferences.
            idleUntil("the tooltips put away") { !SignedIn.await { preferences.shouldShowToolReveal.first() } }
        } finally {
            // Puts the tooltips back on so that a stored false does not outlast this test.
            SignedIn.await { preferences.updateShouldShowToolReveal(true) }
        }
    }

    @Test
    fun concealWithoutTheFlagOffersTheUpgrade() {
        val activity = AppStart.launch() as MainActivity
        // A licence with no flags, so conceal is not enabled.
        SignedIn.license()
        activity.findViewById<View>(R.id.transmit_button)!!.performClick()
        // Waits only for the conceal button to be laid out, not for the screen to resume.
        idleUntil("the transmit screen") { activity.findViewById<View>(R.id.conceal_button) != null }
        activity.findViewById<View>(R.id.conceal_button)!!.performClick()
        // Without the flag, tapping conceal shows the upgrade toast instead of the conceal screen.
        idleUntil("the upgrade toast") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.free_user_call_to_action_conceal) }
    }
}
