/*
 * Drives the settings screen inside MainActivity for a signed-in user ready to transmit, opening
 * it from the transmit or listen screen's hamburger button and checking what each preference does:
 * the action row, outside links, profile and sharing marks, mute, theme, enhanced logging, sign
 * out, and the HD settings paths that depend on the licence. Licences come from SignedIn.license
 * with feature flags or are placed from JSON, and DI supplies the preference and licence
 * repositories the checks read. Preference clicks idle the looper, waits go through idleUntil,
 * dialogs are read from ShadowDialog, and the activity's lifecycle is driven through its
 * controller.
 */
package com.melmeza.video_10_21.Fragments.Settings

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.google.gson.Gson
import com.melmeza.video_10_21.Activities.Authentication.RegistrationActivity
import com.melmeza.video_10_21.Activities.Main.MainActivity
import com.melmeza.video_10_21.Activities.Settings.PrivacyPolicyActivity
import com.melmeza.video_10_21.Activities.Settings.ProfileActivity
import com.melmeza.video_10_21.AppStart
import com.melmeza.video_10_21.Data.License.LicenseRepository
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import com.melmeza.video_10_21.Fragments.Settings.LocalRecording.LocalRecordingListFragment
import com.melmeza.video_10_21.Fragments.Settings.LocalRecording.LocalRecordingSettingsFragment
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.SignedIn
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.SignedIn.await
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.SignedIn.idle
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.SignedIn.idleUntil
import com.melmeza.video_10_21.Fragments.VideoViewing.ListenFragment
import com.melmeza.video_10_21.Models.Licenses.License
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadCriteria
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadStatus
import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.Services.LocalRecording.insert
import com.melmeza.video_10_21.Services.LocalRecording.recording
import com.melmeza.video_10_21.Utils.getDisplayVersion
import com.parse.ParseUser
import com.twilio.video.VideoDimensions
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import timber.log.Timber
import java.io.File

/** J16 and J17 from the start: settings opened from the transmit or listen screen's menu button. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private lateinit var activity: MainActivity
    /**
     * Getters, not stored values, so each access resolves from the application's container again.
     */
    private val di get() = (SignedIn.application as DIAware).di
    private val preferences get() = di.direct.instance<UserPreferencesRepository>()
    private val licence get() = di.direct.instance<LicenseRepository>()

    @Before
    fun signIn() {
        SignedIn.readyToTransmit()
    }

    @After
    fun reset() {
        AppStart.server.stop()
    }

    private fun settings() = activity.supportFragmentManager.findFragmentByTag("settings") as? SettingsFragment

    private fun openSettingsFromTransmit(flags: String = "", license: String? = null): SettingsFragment {
        activity = AppStart.launch() as MainActivity
        // With no JSON, SignedIn.license receives the flags string; otherwise the JSON is stored
        // as given, before the transmit screen opens.
        if (license == null) SignedIn.license(flags) else place(license)
        activity.findViewById<View>(R.id.transmit_button)!!.performClick()
        // Settings is opened only after the transmit screen's room name shows the channel.
        idleUntil("the channel") { activity.findViewById<TextView>(R.id.room_name_textview)?.text == "10.21" }
        return openSettings()
    }

    private fun openSettings(): SettingsFragment {
        activity.findViewById<View>(R.id.hamburger_button)!!.performClick()
        // Waits until the fragment tagged "settings" is resumed, then returns it.
        idleUntil("settings") { settings()?.isResumed == true }
        return settings()!!
    }

    private fun openSettingsFromListen(): SettingsFragment {
        activity = AppStart.launch() as MainActivity
        activity.findViewById<View>(R.id.listen_button)!!.performClick()
        // No licence is placed on this path, unlike openSettingsFromTransmit; the listen screen
        // counts as open once its hamburger button exists.
        idleUntil("the listen screen") { activity.findViewById<View>(R.id.hamburger_button) != null }
        return openSettings()
    }

    /**
     * Gson fills a License from the JSON, and the repository update runs inside await so it is
     * stored before the test goes on.
     */
    private fun place(json: String) = await { licence.updateLicense(Gson().fromJson(json, License::class.java)) }

    private fun SettingsFragment.click(key: String) {
        findPreference<Preference>(key)!!.performClick()
        idle()
    }

    private fun shows(text: String) = AppStart.screenTexts(activity).contains(text)

    /**
     * The snackbar is found by its text among AppStart.screenTexts for the activity.
     */
    private fun snackbar(id: Int) = idleUntil("the snackbar") { shows(activity.getString(id)) }

    /**
     * Fails the test with a cast error when the latest dialog is missing or not AppCompat's.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The shadow keeps the controller that built the activity in a private field; reflection reads
     * it so tests can pause, resume or destroy the activity and reach the one recreated after a
     * night-mode change.
     */
    private fun controller(): ActivityController<*> = ReflectionHelpers.getField(shadowOf(activity), "controller")

    /**
     * Only rows the RecyclerView has laid out are searched, and first throws when none contains
     * the title, hence the scroll before marks are read.
     */
    private fun RecyclerView.row(title: String): View =
        (0 until childCount).map { getChildAt(it) }.first { it.texts().contains(title) }

    /**
     * TextView is matched before ViewGroup, so buttons count by their text; any other view adds
     * nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun theActionItemTunesInFromTransmitAndMainScreenLeavesListen() {
        val fromTransmit = openSettingsFromTransmit()
        val action = fromTransmit.findPreference<Preference>("action_menu")!!
        assertTrue(action.isVisible)
        // From transmit the action row reads tune in and opens the listen screen; reopened from
        // there it reads go live.
        assertEquals(activity.getString(R.string.tune_in), action.title)
        fromTransmit.click("action_menu")
        idleUntil("the listen screen") { activity.supportFragmentManager.findFragmentByTag(ListenFragment.LISTEN_FRAGMENT_TAG) != null }

        val fromListen = openSettings()
        assertEquals(activity.getString(R.string.go_live), fromListen.findPreference<Preference>("action_menu")!!.title)
        // The main-screen row leaves listen and brings the main screen's transmit button back.
        fromListen.click("navigate_to_main_screen")
        idleUntil("the main screen") { activity.supportFragmentManager.findFragmentByTag(ListenFragment.LISTEN_FRAGMENT_TAG) == null }
        assertTrue(activity.findViewById<View>(R.id.transmit_button)!!.isShown)
    }

    @Test
    fun privacyPolicyFeedbackAndHelpOpenWithTheChannel() {
        val settings = openSettingsFromTransmit()
        // Privacy policy starts its own activity; feedback is a chooser around a SENDTO intent
        // whose text names the user; help is a mailto intent whose text ends with the user's
        // channel line.
        settings.click("privacy_policy")
        assertEquals(PrivacyPolicyActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        settings.click("feedback")
        val feedback = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, feedback.action)
        assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Username: pat@example.com"))

        settings.click("help")
        val help = shadowOf(activity).nextStartedActivity
        assertEquals("mailto:", help.dataString)
        assertTrue(help.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("User Channel: 10.21"))
    }

    @Test
    fun profileAndTellAFriendSetTheirFlagsAndClearTheirMarks() {
        val settings = openSettingsFromTransmit()
        val list = settings.listView
        // Scrolling lays out the rows down to tell a friend, which row needs before any mark is
        // read.
        settings.scrollToPreference("tell_a_friend")
        idle()
        fun mark(title: String) = list.row(title).findViewById<View>(R.id.todoMark)!!.visibility
        assertEquals(View.VISIBLE, mark("Profile"))

        settings.click("profile")
        // ProfileActivity is built from the recorded intent, and clicking the second child of its
        // layout's root is expected to finish it.
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        (profile.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        assertTrue(profile.isFinishing)
        // Pausing and resuming MainActivity stands in for returning from the profile screen; after
        // it the user's updated_profile flag is set and the Profile mark is gone.
        controller().pause().resume()
        idle()
        assertTrue(ParseUser.getCurrentUser().getBoolean("updated_profile"))
        assertEquals(View.GONE, mark("Profile"))

        settings.click("tell_a_friend")
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(activity.getString(R.string.settings_share_message), share.getStringExtra(Intent.EXTRA_TEXT))
        // The same return after sharing sets invited_coworker and hides the tell-a-friend mark.
        controller().pause().resume()
        idle()
        assertTrue(ParseUser.getCurrentUser().getBoolean("invited_coworker"))
        assertEquals(View.GONE, mark("Tell a friend"))
    }

    @Test
    fun muteIsStoredOnlyUnderTheLicencesMuteFlag() {
        val settings = openSettingsFromTransmit()
        val mute = settings.findPreference<CheckBoxPreference>("mute")!!
        // Without the licence's mute flag the click shows the upgrade snackbar, leaves the box
        // unchecked and keeps the microphone stored as active.
        settings.click("mute")
        snackbar(R.string.free_user_call_to_action_mute)
        assertFalse(mute.isChecked)
        assertTrue(await { preferences.microphoneActive.first() })

        // With the flag, checking mute stores the microphone as inactive and unchecking stores it
        // as active again, so the box and microphoneActive move in opposite directions.
        SignedIn.license(""""mute_audio":true""")
        settings.click("mute")
        idleUntil("muted") { mute.isChecked }
        assertFalse(await { preferences.microphoneActive.first() })
        settings.click("mute")
        idleUntil("unmuted") { !mute.isChecked }
        assertTrue(await { preferences.microphoneActive.first() })
    }

    @Test
    fun aChosenThemeIsAppliedStoredAndShownAgain() {
        // A choice left in the list's own store, with none in the app's: the app follows the system.
        PreferenceManager.getDefaultSharedPreferences(SignedIn.application).edit().putString("theme", "dark").commit()
        var settings = openSettingsFromTransmit()
        idleUntil("the system default shown") { settings.findPreference<ListPreference>("theme")!!.value == "default" }
        fun choose(index: Int) {
            settings.click("theme")
            // performItemClick on the dialog's list picks an entry by position, as a tap would.
            dialog().listView.performItemClick(null, index, index.toLong())
            idle()
            // A new night mode recreates the activity, and settings with it.
            activity = controller().get() as MainActivity
            settings = settings()!!
        }
        choose(1)
        // Index 1 is the dark entry: night mode becomes MODE_NIGHT_YES and the stored theme dark.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("dark", await { preferences.theme.first() })

        // The toolbar's first ImageButton is taken as its navigation button; clicking it closes
        // settings.
        settings.requireView().findViewById<Toolbar>(R.id.toolbar)!!.let { bar -> (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is ImageButton }.performClick() }
        idleUntil("settings closed") { settings() == null }
        settings = openSettings()
        assertEquals("dark", settings.findPreference<ListPreference>("theme")!!.value)
        // Reopened settings show dark; index 2 then returns to following the system and stores
        // default.
        choose(2)
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
        idleUntil("the default stored") { await { preferences.theme.first() } == "default" }
    }

    @Test
    fun enhancedLoggingShowsUnderItsFlagAndTheVersionIsShown() {
        val settings = openSettingsFromTransmit()
        val logging = settings.findPreference<Preference>("enhanced_logging")!!
        // Hidden until the licence carries the enhanced-logging flag; a licence change while
        // settings is open shows it without reopening.
        assertFalse(logging.isVisible)
        SignedIn.license(""""enhanced_logging_enabled":true""")
        idleUntil("enhanced logging shown") { logging.isVisible }
        // The version row's summary is expected to equal getDisplayVersion for the activity.
        assertEquals(getDisplayVersion(activity), settings.findPreference<Preference>("version")!!.summary)
    }

    @Test
    fun signOutConfirmedEndsInRegistrationWithPreferencesAndLicenceCleared() {
        // The microphone is stored as inactive first so that clearing shows: cleared preferences
        // read it as active again.
        await { preferences.updateMicrophoneActive(false) }
        val settings = openSettingsFromTransmit()
        settings.click("sign_out")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Only the confirmation runs: the new task ends this one before anything else on the main thread.
        shadowOf(Looper.getMainLooper()).runOneTask()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(RegistrationActivity::class.java.name, next.component!!.className)
        // The registration activity is started with FLAG_ACTIVITY_CLEAR_TASK, and the current
        // ParseUser is already gone.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull(ParseUser.getCurrentUser())

        // The old activity is taken through pause, stop and destroy, and the test then waits until
        // the microphone reads active and no licence is stored.
        controller().pause().stop().destroy()
        idleUntil("the data cleared") {
            await { preferences.microphoneActive.first() && licence.getUserLicense().first() == null }
        }
    }

    @Test
    fun hdSettingsWithoutALicenceOrWithAFreeOneOfferTheUpgrade() {
        // Opened from listen with no licence placed, HD settings shows the local-recording upgrade
        // snackbar, and its action dismisses it.
        val settings = openSettingsFromListen()
        settings.click("hd_settings")
        snackbar(R.string.free_user_call_to_action_local_recording)
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action)!!.performClick()
        idleUntil("the snackbar gone") { !shows(activity.getString(R.string.free_user_call_to_action_local_recording)) }

        // A licence named free gives the same snackbar.
        place("""{"license":{"license_name":"free"},"channels":[],"feature_flags":{}}""")
        settings.click("hd_settings")
        snackbar(R.string.free_user_call_to_action_local_recording)
    }

    @Test
    fun hdSettingsOnPremisesShowItsDialog() {
        // An enterprise licence with an on-premises address makes HD settings show the
        // deny-on-premises dialog instead.
        val settings = openSettingsFromTransmit(license = """{"license":{"license_name":"enterprise"},
            "channels":[{"channel_name":"1021","channel_id":7}],"synology_ip":"nas.example","feature_flags":{}}""")
        settings.click("hd_settings")
        idleUntil("the on-premises dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertEquals(activity.getString(R.string.local_recording_request_deny_on_prem), dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun hdSettingsBetaRequestGoesToTheApiAndTheRefusedLicenceFetchFailsIt() {
        val settings = openSettingsFromTransmit()
        // With the flagless licence, HD settings posts the feature request with a payload, the
        // licence is fetched, and the failure snackbar shows.
        settings.click("hd_settings")
        snackbar(R.string.hd_request_fail)
        assertTrue(AppStart.server.received.any { it.path == "integrations/local-recording-feature-request" && it.payload != null })
        assertTrue(AppStart.server.received.any { it.path == "users/v2/fetch-license" })
    }

    /**
     * The tall-screen qualifier lets the recordings list lay out all three rows at once, since
     * only laid-out rows are its children.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    fun behindTheLicenceTheOverlayLeadsToHdSettingsAndTheRecordingsList() {
        val settings = openSettingsFromTransmit(""""local_recording_enabled":true""")
        val user = ParseUser.getCurrentUser().objectId
        // A 2048-byte file backs the pending row so its size can be shown; every row belongs to
        // the signed-in user's objectId.
        File(SignedIn.application.filesDir, "waiting_1.mp4").writeBytes(ByteArray(2048))
        val waiting = di.insert(recording("waiting_1.mp4", user).copy(uploadStatus = UploadStatus.PENDING, uploadCriteria = listOf(UploadCriteria.NEED_WIFI)))
        di.insert(recording("failed_2.mp4", user).copy(uploadStatus = UploadStatus.FAILED))
        di.insert(recording("done_3.mp4", user).copy(uploadStatus = UploadStatus.COMPLETED))

        settings.click("hd_settings")
        idleUntil("the beta overlay") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        // The beta overlay's positive button leads into HD settings.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil("HD settings") { fragment<LocalRecordingSettingsFragment>()?.isResumed == true }

        val hdRows = activity.findViewById<RecyclerView>(R.id.local_recording_settings_recyclerView)!!
        // The second HD row opens the resolution choice, and entry 1 is expected to store 1280 by
        // 720.
        hdRows.getChildAt(1).performClick()
        idle()
        dialog().listView.performItemClick(null, 1, 1)
        idleUntil("the resolution stored") { await { preferences.videoFormatPreferences.first().dimensions } == VideoDimensions(1280, 720) }

        // The first HD row opens the recordings list, which shows all three inserted rows.
        hdRows.getChildAt(0).performClick()
        idleUntil("the recordings list") { activity.findViewById<RecyclerView>(R.id.list_local_recordings)?.childCount == 3 }
        val rows = activity.findViewById<RecyclerView>(R.id.list_local_recordings)!!
        // The list is expected to show the failed row first and the pending one second, not in
        // insertion order.
        val failed = rows.getChildAt(0)
        assertEquals(activity.getString(R.string.local_recording_upload_status_failed), failed.findViewById<TextView>(R.id.text_upload_status)!!.text)
        assertEquals(activity.getString(R.string.local_recording_retry), failed.findViewById<TextView>(R.id.force_push_button)!!.text)
        // A row that waits for nothing shows neither the info button nor its label.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.pending_upload_info, R.id.pending_upload_info_label).map { failed.findViewById<View>(it)!!.visibility })
        val pending = rows.getChildAt(1)
        assertEquals(View.VISIBLE, pending.findViewById<View>(R.id.file_size)!!.visibility)
        // The pending row waits on Wi-Fi, so it shows both the info button and its label, unlike
        // the failed one.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.pending_upload_info, R.id.pending_upload_info_label).map { pending.findViewById<View>(it)!!.visibility })
        assertTrue(pending.findViewById<TextView>(R.id.text_recording_date_time)!!.text.isNotEmpty())

        pending.findViewById<View>(R.id.force_push_button)!!.performClick()
        idle()
        // Force push enqueues the upload chain as three work items under the row's unique name.
        assertEquals(3, WorkManager.getInstance(activity).getWorkInfosForUniqueWork("$waiting-worker").get().size)

        val logged = mutableListOf<String>()
        // A Timber tree that collects messages captures the support-log output, and it is uprooted
        // after use so later logging goes on as before.
        val log = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logged += message }
        }
        Timber.plant(log)
        val menu = fragment<LocalRecordingListFragment>()!!.requireView().findViewById<Toolbar>(R.id.toolbar)!!.menu as MenuBuilder
        // Menu item 1 writes support logs: WorkInfo entries and lines naming each recording's
        // file.
        menu.performItemAction(menu.getItem(1), 0)
        idleUntil("the support logs") { logged.any { it.startsWith("WorkInfo") } }
        assertTrue(logged.any { it.endsWith("waiting_1.mp4") })
        assertTrue(logged.any { it.contains("filePath=failed_2.mp4") })
        Timber.uproot(log)

        // Menu item 0 clears uploaded rows, leaving the failed and pending ones.
        menu.performItemAction(menu.getItem(0), 0)
        idleUntil("the uploaded row cleared") { rows.childCount == 2 }
    }

    /**
     * First fragment of type F among the activity's top-level fragments, or null when there is
     * none.
     */
    private inline fun <reified F : Fragment> fragment() = activity.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull()
}
