/*
 * Exercises MainActivity's main screen for a user that SignedIn makes ready to transmit before
 * each test. Some tests use the activity AppStart.launch returns; others build a second
 * MainActivity from a launcher intent and keep its controller, so a deep link can later arrive as
 * a new intent through pause, newIntent and resume. Waits go through SignedIn.idleUntil, and a
 * screen counts as settled only when a dialog among its child fragments is resumed; AppStart's
 * server is stopped after each test.
 */
package com.melmeza.video_10_21.Fragments.Main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.melmeza.video_10_21.Activities.Main.MainActivity
import com.melmeza.video_10_21.AppStart
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.SignedIn
import com.melmeza.video_10_21.Fragments.Settings.SettingsFragment
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.TransmitFragment
import com.melmeza.video_10_21.Fragments.VideoViewing.ListenFragment
import com.melmeza.video_10_21.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {

    @Before
    fun signIn() {
        SignedIn.readyToTransmit()
    }

    @After
    fun stopServer() {
        AppStart.server.stop()
    }

    @Test
    fun aVerifiedUserReachesTheMainScreenAndGoLivePutsTheTransmitScreenOnTheStack() {
        val activity = AppStart.launch() as MainActivity
        val main = activity.supportFragmentManager.findFragmentById(R.id.fragment_main)
        assertTrue(main is MainFragment)
        activity.findViewById<View>(R.id.transmit_button)!!.performClick()
        // Go live pushes the transmit screen under the back-stack name MainActivity declares, and
        // the progress view is expected visible while it shows.
        SignedIn.idleUntil("the transmit screen") { activity.settled(TransmitFragment.TRANSMIT_FRAGMENT_TAG) }
        assertEquals(MainActivity.TRANSMIT_FRAGMENT_STACK_NAME, activity.supportFragmentManager.getBackStackEntryAt(0).name)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.indeterminate_progress)!!.visibility)
    }

    private fun MainActivity.screen(tag: String) = supportFragmentManager.findFragmentByTag(tag)

    /**
     * The screen has read the licence once its dialog (the broadcast error without a licence, or the
     * channel) is up, so none of its requests is left to land in the next test.
     */
    private fun MainActivity.settled(tag: String) =
        screen(tag)?.childFragmentManager?.fragments?.any { it is DialogFragment && it.isResumed } == true

    /**
     * Visibility of the indeterminate progress view, looked up again on each call.
     */
    private fun MainActivity.loader() = findViewById<View>(R.id.indeterminate_progress)!!.visibility

    /** MainActivity as the launcher starts it, with its controller for the intents that arrive later. */
    private fun launch(): ActivityController<MainActivity> {
        // AppStart.launch still runs first; the activity it returns is set aside and a fresh one
        // is built from a launcher intent.
        AppStart.launch()
        return Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
    }

    private fun ActivityController<MainActivity>.open(button: Int, tag: String) {
        get().findViewById<View>(button)!!.performClick()
        // Waits until the fragment under the tag is resumed, not merely added.
        SignedIn.idleUntil(tag) { get().screen(tag)?.isResumed == true }
    }

    /** A deep link that arrives while [openTag]'s screen is open replaces it with [expectedTag]'s (MainActivity's goLive or tuneIn). */
    private fun deepLinkOver(button: Int, openTag: String, uri: String, expectedTag: String) {
        val main = launch()
        main.open(button, openTag)
        // pause, newIntent and resume follow the order in which Android hands a new intent to a
        // running activity, so the deep link reaches it through onNewIntent.
        main.pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri))).resume()
        // Both conditions must hold: the new screen settled and the one it replaced gone from the
        // fragment manager.
        SignedIn.idleUntil(expectedTag) { main.get().settled(expectedTag) && main.get().screen(openTag) == null }
    }

    @Test
    fun comingBackFromSharingKeepsTheTransmitScreen() {
        val main = launch()
        SignedIn.license()
        main.open(R.id.transmit_button, TransmitFragment.TRANSMIT_FRAGMENT_TAG)
        main.get().findViewById<View>(R.id.share_button_icon)!!.performClick()
        SignedIn.idle()
        // Answering the share request with RESULT_CANCELED imitates coming back from sharing
        // without a choice; the loader must then be gone and the transmit screen still resumed.
        shadowOf(main.get()).run { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null) }
        assertEquals(View.GONE, main.get().loader())
        assertTrue(main.get().screen(TransmitFragment.TRANSMIT_FRAGMENT_TAG)!!.isResumed)
    }

    @Test
    fun aGoLiveDeepLinkWhileListeningOpensTheTransmitScreen() =
        deepLinkOver(R.id.listen_button, ListenFragment.LISTEN_FRAGMENT_TAG, "video1021://go-live", TransmitFragment.TRANSMIT_FRAGMENT_TAG)

    @Test
    fun aTuneInDeepLinkOnTheTransmitScreenOpensTheListenScreen() =
        deepLinkOver(R.id.transmit_button, TransmitFragment.TRANSMIT_FRAGMENT_TAG, "video1021://tune-in/1021", ListenFragment.LISTEN_FRAGMENT_TAG)

    @Test
    fun settingsFromTheMainScreenLeavesNoLoaderAndItsMainScreenRowCloses() {
        val main = launch()
        main.open(R.id.menu_button, "settings")
        // After back closes settings, the progress view must be gone.
        main.get().onBackPressedDispatcher.onBackPressed()
        SignedIn.idleUntil("settings closed") { main.get().screen("settings") == null }
        assertEquals(View.GONE, main.get().loader())

        // The second pass closes settings through its main-screen preference row instead of back.
        main.open(R.id.menu_button, "settings")
        (main.get().screen("settings") as SettingsFragment).findPreference<Preference>("navigate_to_main_screen")!!.performClick()
        SignedIn.idleUntil("the main screen") { main.get().screen("settings") == null }
    }

    @Test
    fun aGoLiveDeepLinkOpensTheTransmitScreen() {
        // A view intent at launch, with no button tap, is enough for the transmit screen to
        // settle.
        val activity = AppStart.launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/go-live"))) as MainActivity
        SignedIn.idleUntil("the transmit screen") { activity.settled(TransmitFragment.TRANSMIT_FRAGMENT_TAG) }
    }
}
