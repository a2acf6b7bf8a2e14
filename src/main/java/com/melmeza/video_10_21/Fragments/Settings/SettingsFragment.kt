/*
 * Builds the settings screen from the root preference XML, wires each preference's click or change
 * listener, and passes user choices either to a SettingsViewModel or straight to activities,
 * intents and fragment results. State flows back one way: a coroutine tied to the view lifecycle
 * collects the view model's uiData and pushes it into the cached preference fields. It then runs
 * any one-shot message or navigation event and reports it handled. onCreatePreferences must fill
 * those fields before the collector runs, because the collector updates preferences only through
 * them. The launch arguments decide which contextual action row is shown, and the current Parse
 * user's flags drive the to-do marks on each resume.
 */
package com.melmeza.video_10_21.Fragments.Settings

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.melmeza.video_10_21.Activities.Authentication.RegistrationActivity
import com.melmeza.video_10_21.Activities.Settings.PrivacyPolicyActivity
import com.melmeza.video_10_21.Activities.Settings.ProfileActivity
import com.melmeza.video_10_21.Fragments.Settings.LocalRecording.LocalRecordingSettingsFragment
import com.melmeza.video_10_21.Models.Authentication.RegistrationManager
import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.Utils.Utils
import com.melmeza.video_10_21.Utils.applyTheme
import com.melmeza.video_10_21.Utils.getDisplayVersion
import com.melmeza.video_10_21.Utils.showStatusBars
import com.google.android.material.snackbar.Snackbar
import com.parse.ParseUser
import io.intercom.android.sdk.Intercom
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.closestDI
import org.kodein.di.android.x.viewmodel.viewModel

/**
 * Fragment to house settings related items.
 */
class SettingsFragment : PreferenceFragmentCompat(), DIAware {

    companion object {

        /**
         * Tag given to the local recording fragment when it replaces this screen.
         */
        const val SETTINGS_FRAGMENT_TAG = "settings"

        const val SETTINGS_LAUNCHED_BY_EXTRA_KEY = "SETTINGS_LAUNCHED_BY_EXTRA_KEY"

        /**
         * Argument values read under SETTINGS_LAUNCHED_BY_EXTRA_KEY. Any other value, including
         * the 0 that getInt returns for a missing key, hides the action row.
         */
        const val SETTINGS_LAUNCHED_BY_TRANSMIT_FRAGMENT = 2

        const val SETTINGS_LAUNCHED_BY_LISTEN_FRAGMENT = 1

        const val SETTINGS_INTENT_ACTION_EXTRA_KEY = "action"

        const val SETTINGS_INTENT_ACTION_EXTRA_TUNE_IN = "TUNE_IN"

        const val SETTINGS_INTENT_ACTION_EXTRA_GO_LIVE = "GO_LIVE"

        const val SETTINGS_INTENT_ACTION_EXTRA_MAIN_SCREEN = "MAIN_SCREEN"

        /**
         * Parse user field names read in onResume. inviteCoworkerPressed writes INVITED_COWORKER.
         */
        private const val THEME = "theme"

        private const val INVITED_COWORKER = "invited_coworker"
        private const val UPDATED_PROFILE = "updated_profile"
    }
    override val di: DI by closestDI()
    private val settingsViewModel: SettingsViewModel by viewModel()

    // SharedPrefs reference
    private var theme: ListPreference? = null
    /**
     * Cached preferences that the uiData collector updates. A key missing from the XML leaves its
     * field null, and updates to it are skipped.
     */
    private var hdSettings: PreferenceWithProgressBar? = null
    private var muteMicrophone: CheckBoxPreference? = null
    private var enhancedLogging: Preference? = null

    private var profile: PreferenceWithEndView? = null
    private var tellAFriend: PreferenceWithEndView? = null

    /**
     * Raw channel number taken from the arguments. It is formatted only when it is put into the
     * help email body.
     */
    private var unformattedChannelNumber: String? = null

    /**
     * Kept so onDestroyView can dismiss a dialog that is still showing after a go-live or tune-in
     * press.
     */
    private var progressDialog: Dialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The non-null assertion throws if the layout has no toolbar. The back arrow pops the host
        // activity's back stack to close settings.
        view.findViewById<Toolbar>(R.id.toolbar)!!.apply {
            setNavigationIcon(R.drawable.ic_action_back)
            setNavigationOnClickListener {
                //Close settings.
                activity?.supportFragmentManager?.popBackStack()
            }
        }

        // Must run after onCreatePreferences has cached the preferences, because the collector
        // only reaches them through those fields.
        initViewModelObservers()

        val hostActivity = requireActivity()
        hostActivity.showStatusBars()
        hostActivity.window.statusBarColor = hostActivity.resources.getColor(R.color.black, null)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey)

        unformattedChannelNumber = arguments?.getString("UnformattedChannelNumber")

        // The action row shows the opposite action to the launching screen. Launched by the
        // transmit screen (2), it reads "tune in". Launched by the listen screen (1), it reads "go
        // live". Any other value hides it.
        findPreference<Preference>("action_menu")?.run {
            val customActionLaunchBy = arguments?.getInt(SETTINGS_LAUNCHED_BY_EXTRA_KEY)
            when {
                customActionLaunchBy == SETTINGS_LAUNCHED_BY_TRANSMIT_FRAGMENT -> {
                    title = getString(R.string.tune_in)
                    onPreferenceClickListener = Preference.OnPreferenceClickListener {
                        tuneInPressed()
                        true
                    }
                    isVisible = true
                }
                customActionLaunchBy == SETTINGS_LAUNCHED_BY_LISTEN_FRAGMENT -> {
                    title = getString(R.string.go_live)
                    onPreferenceClickListener = Preference.OnPreferenceClickListener {
                        goLivePressed()
                        true
                    }
                    isVisible = true
                }
                else -> {
                    isVisible = false
                }
            }
        }
        findPreference<Preference>("navigate_to_main_screen")?.run {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // The host listens under this key. The empty bundle carries no data, only the
                // request itself.
                setFragmentResult(SETTINGS_INTENT_ACTION_EXTRA_MAIN_SCREEN, bundleOf())
                true
            }
        }

        findPreference<Preference>("privacy_policy")?.run {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                startActivity(Intent(activity, PrivacyPolicyActivity::class.java))
                activity?.overridePendingTransition(0, 0)
                true
            }
        }

        // Returning true from navigateToLocalRecording marks the click handled. The actual screen
        // change arrives later as a uiEvent.
        hdSettings = findPreference<PreferenceWithProgressBar>("hd_settings")?.apply {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                navigateToLocalRecording()
            }
        }

        muteMicrophone = findPreference<CheckBoxPreference?>("mute")?.apply {
            // Returning false stops the preference from saving the new value. The checkbox then
            // follows micMuted from uiData, so it shows whatever state the view model reports.
            setOnPreferenceChangeListener { _, newValue ->
                settingsViewModel.toggleMute(newValue as Boolean)
                false
            }
        }

        profile = findPreference<PreferenceWithEndView>("profile")?.apply {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                startActivity(Intent(activity, ProfileActivity::class.java))
                activity?.overridePendingTransition(0, 0)
                true
            }
        }
        tellAFriend = findPreference<PreferenceWithEndView>("tell_a_friend")?.apply {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                inviteCoworkerPressed()
                true
            }
        }

        theme = findPreference<ListPreference?>("theme")?.apply {
            // The theme is applied to the context at once and then handed to the view model.
            // Returning true lets the preference keep the new value.
            setOnPreferenceChangeListener { _, newValue ->
                val modeString = newValue as String
                context.applyTheme(modeString)
                settingsViewModel.updateTheme(modeString)
                true
            }
        }

        findPreference<Preference>("feedback")?.run {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                sendFeedbackPressed()
            }
        }

        findPreference<Preference>("sign_out")?.run {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                signOutPressed()
            }
        }

        findPreference<Preference>("help")?.run {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                helpPressed()
            }
        }

        enhancedLogging = findPreference<Preference>("enhanced_logging")

        // The version row's summary comes from getDisplayVersion rather than from the XML.
        findPreference<Preference>("version")?.run {
            summary = getDisplayVersion(context)
        }
    }

    /**
     * Initialize view model observers.
     */
    private fun initViewModelObservers() {
        // repeatOnLifecycle cancels collection when the view drops below STARTED and restarts it
        // on return. So every handler below can run again for the same state after the screen
        // comes back.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                settingsViewModel.uiData.collect { data ->
                    enhancedLogging?.isVisible = data.enhancedLoggingIsEnabled
                    muteMicrophone?.isChecked = data.micMuted
                    // canNavigate is passed straight through as the loading flag of the HD
                    // settings row.
                    toggleBetaProgressBar(data.canNavigate)

                    // A null preference leaves the list untouched. An empty string selects
                    // "default". Any other string is matched by position in theme_values, so the
                    // list's entries and theme_values must share one order.
                    data.themePref?.let { p ->
                        if (p.isNotEmpty()) {
                            val themeValues =
                                resources.getStringArray(R.array.theme_values)
                            val currentThemeIndex = themeValues.indexOf(p)
                            theme?.setValueIndex(currentThemeIndex)
                        } else theme?.value = "default" // Nothing stored: the app follows the system.
                    }

                    @StringRes
                    val messageId = data.displayMessage
                    if (messageId != null) {
                        view?.let {
                            // An indefinite snackbar stays on screen until the user taps OK.
                            Snackbar.make(it, getString(messageId), Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.OK) {
                                    // Intentionally blank.
                                }
                                .show()
                        }
                        // Acknowledged right after display so that a restarted collection does not
                        // show the same message again.
                        settingsViewModel.messageShown()
                    }

                    // Events other than the three listed fall through with no action.
                    when (data.uiEvent) {
                        SettingsUiEvent.NavigateToLocalRecording -> {
                            showLocalRecordingSettingsFragment()
                        }
                        SettingsUiEvent.BetaOverlay -> {
                            showBetaOverlay()
                        }
                        SettingsUiEvent.OnPremUserError -> {
                            showOnPremUserDialog()
                        }
                        else -> {
                            // Intentionally blank.
                        }
                    }
                    // Called after every emission, whether or not an event was present, so each
                    // event is consumed once.
                    settingsViewModel.uiEventHandled()
                }
            }
        }
    }

    /**
     * Plain notice shown when the view model raises OnPremUserError. OK only closes it.
     */
    private fun showOnPremUserDialog() {
        AlertDialog.Builder(
            requireContext(),
            R.style.AlertDialogTheme
        )
            .setTitle(R.string.local_recording_title)
            .setMessage(
                getString(R.string.local_recording_request_deny_on_prem)
            )
            .setPositiveButton(R.string.OK) { _, _ ->
                // Intentionally blank.
            }
            .show()
    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back. Only Acknowledge reports
     * back to the view model; Cancel closes it silently.
     */
    private fun showBetaOverlay() {
        AlertDialog.Builder(requireContext(), R.style.WarningActionAlertDialogTheme)
            .setMessage(
                getString(R.string.local_recording_overlay)
            )
            .setCancelable(false)
            .setPositiveButton(R.string.acknowledge) { _, _ ->
                settingsViewModel.betaAcknowledged()
            }.setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Drives the loading indicator of the HD settings row from uiData.
     */
    private fun toggleBetaProgressBar(isLoading: Boolean) {
        hdSettings?.setIsLoading(isLoading)
    }

    /**
     * Replaces this fragment inside its own parent container and adds the change to the back
     * stack, so back returns to settings. Nothing happens if the view has no parent ViewGroup or
     * the fragment has no activity.
     */
    private fun showLocalRecordingSettingsFragment() {
        (view?.parent as? ViewGroup)?.id?.let { containerId ->
            activity?.supportFragmentManager?.let { f ->
                f.beginTransaction().run {
                    setReorderingAllowed(true)
                    replace(containerId, LocalRecordingSettingsFragment::class.java, null, SETTINGS_FRAGMENT_TAG)
                    addToBackStack(null)
                    commit()
                }
            }
        }
    }

    /**
     * The flags are reread on every resume, so returning from the profile screen or the share
     * chooser refreshes the to-do marks. A flag set to true hides its mark.
     */
    override fun onResume() {
        super.onResume()

        val currentUser = ParseUser.getCurrentUser()
        val hasInvited = currentUser.getBoolean(INVITED_COWORKER)
        tellAFriend?.setToDoMarkVisibility(!hasInvited)

        val hasUpdatedProfile  = currentUser.getBoolean(UPDATED_PROFILE)
        profile?.setToDoMarkVisibility(!hasUpdatedProfile)
    }

    private fun navigateToLocalRecording(): Boolean {
        settingsViewModel.navigateToLocalRecording()
        return true
    }

    /**
     * Wrapping the email intent in a chooser lets the user pick a mail app. If no activity can
     * take it, a short toast is shown instead.
     */
    private fun sendFeedbackPressed(): Boolean {
        val intent = Utils.generateEmailIntent(
            recipients = arrayOf("hello@support.example"),
            subject = "10-21 Video Android Feedback",
            bodyText = createNonSupportEmailBody()
        )

        try {
            startActivity(
                Intent.createChooser(intent, getString(R.string.choose_email_app_hint))
            )
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                activity,
                R.string.error_no_email_client,
                Toast.LENGTH_SHORT
            ).show()
        }

        return true
    }

    /**
     * The invited flag is set and saved in the background as soon as the chooser starts, whether
     * or not anything is actually shared. It is not set when no app can handle the share.
     */
    private fun inviteCoworkerPressed(): Boolean {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.settings_share_message))
        try {
            startActivity(
                Intent.createChooser(
                    intent,
                    getString(R.string.choose_app_share)
                )
            )

            val user = ParseUser.getCurrentUser()
            user.put(INVITED_COWORKER , true)
            user.saveInBackground()

        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.choose_app_sharing_none, Toast.LENGTH_LONG).show()
        }

        return true
    }

    /**
     * Shows a confirm dialog that cannot be cancelled by tapping outside. Without an activity
     * nothing is shown, but the click still counts as handled.
     */
    private fun signOutPressed(): Boolean {
        activity?.let { hostActivity ->
            AlertDialog.Builder(hostActivity, R.style.WarningActionAlertDialogTheme)
                .setTitle(getString(R.string.logout_title))
                .setMessage(getString(R.string.logout_message))
                .setCancelable(false)
                .setPositiveButton(
                    R.string.Yes
                ) { _, _ ->
                    Intercom.client().logout()
                    // Sign-out runs in this order: Intercom logout, then user logout, then the
                    // registration screen, then clearing view model data.
                    RegistrationManager.getInstance().logoutUser()
                    val callIntent = Intent(activity, RegistrationActivity::class.java)
                    // NEW_TASK together with CLEAR_TASK removes every existing activity in the
                    // task. Back from registration therefore cannot return to signed-in screens.
                    callIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(callIntent)
                    settingsViewModel.clearData()
                }
                .setNegativeButton(
                    R.string.cancel
                ) { _, _ ->
                    // Intentionally blank.
                }
                .show()
        }
        return true
    }

    /**
     * Shows a progress dialog and posts an empty result under the action key for the host to act
     * on. The dialog stays up until this view is destroyed.
     */
    private fun goLivePressed() {
        progressDialog = Utils.createProgressDialog(activity)
        progressDialog?.show()
        setFragmentResult(SETTINGS_INTENT_ACTION_EXTRA_KEY, bundleOf())
    }

    /**
     * Does the same as goLivePressed: a progress dialog plus an empty result under the action key.
     * Which action was pressed is not carried in the bundle.
     */
    private fun tuneInPressed() {
        progressDialog = Utils.createProgressDialog(activity)
        progressDialog?.show()
        setFragmentResult(SETTINGS_INTENT_ACTION_EXTRA_KEY, bundleOf())
    }

    private fun helpPressed(): Boolean {
        try {
            // trimMargin removes the indentation up to each leading "|". The body becomes the
            // support template, then a channel line. That line reads "[No Data]" when no channel
            // number was passed in.
            val emailBody = buildString {
                append(
                    """
            |${Utils.createSupportEmail()}
            |User Channel: ${unformattedChannelNumber?.let { Utils.formattedChannelNumber(it) } ?: "[No Data]"}
            """.trimMargin("|")
                )
            }

            val intent = Utils.generateEmailIntent(
                recipients = arrayOf("hello@support.example"),
                subject = "Request Support on 10-21 Video Android",
                bodyText = emailBody
            )
            // Started directly, without a chooser. When no mail app exists, startActivity throws
            // ActivityNotFoundException and the long toast is shown.
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.error_no_email_client, Toast.LENGTH_LONG).show()
        }
        return true
    }

    override fun onDestroyView() {
        // Dismissing here, before the view goes away, keeps a progress dialog from go live or tune
        // in from outliving the screen.
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
        super.onDestroyView()
    }
}
