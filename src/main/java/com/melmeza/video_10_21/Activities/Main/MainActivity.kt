/*
 * Hosts the main screen, admits only fully logged-in users, and turns incoming intents into an
 * automatic go-live or tune-in. A special-key extra or a data URI sets automaticallyLaunch in
 * onCreate or onNewIntent. onResume then acts on it through MainFragment after popping the named
 * back-stack entries, and onPause resets it to NONE. Separately, the security provider is
 * installed asynchronously. A user-resolvable failure shows a dialog whose result sets a flag, and
 * onPostResume consumes that flag to retry the install once.
 */
package com.melmeza.video_10_21.Activities.Main

import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.melmeza.video_10_21.Fragments.Main.MainFragment
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.TransmitFragment
import com.melmeza.video_10_21.Utils.Utils
import com.melmeza.video_10_21.Utils.hideStatusBars
import com.melmeza.video_10_21.Video1021App
import com.melmeza.video_10_21.databinding.ActivityMainBinding
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.android.x.viewmodel.viewModel
import timber.log.Timber

class MainActivity :
    AppCompatActivity(), ProviderInstaller.ProviderInstallListener, DIAware {

    /**
     * Assigned only after the login check in onCreate; the early-finish paths leave it
     * uninitialized, so hideLoader, goLive and tuneIn depend on onCreate having passed that check.
     */
    private lateinit var binding: ActivityMainBinding

    private fun hideLoader() {
        binding.fragmentMain.getFragment<MainFragment>().hideLoader()
    }

    /**
     * Set by the error-dialog result and always cleared in onPostResume, so each dialog result
     * causes at most one retry.
     */
    private var retryProviderInstall: Boolean = false

    override val di: DI by closestDI()

    /**
     * Pending automatic action: written by automaticallyTuneInGoLive, read in onResume, goLive and
     * tuneIn, and reset to NONE on every pause.
     */
    private var automaticallyLaunch: AutomaticallyLaunch = AutomaticallyLaunch.NONE

    /**
     * Invoked from onUserLeaveHint before the default handling; null means the hint is ignored.
     */
    internal var userLeaveHintListener: UserLeaveHintListener? = null

    private val mainViewModel: MainViewModel by viewModel()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Status bars are hidden only while the fragment back stack is empty.
        if (supportFragmentManager.backStackEntryCount == 0) {
            hideStatusBars(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Started before the checks below, so it runs even when this activity finishes
        // immediately.
        ProviderInstaller.installIfNeededAsync(this, this)

        // A launcher MAIN intent reaching an activity that is not its task's root closes this
        // extra copy instead of building a second main screen.
        if (!isTaskRoot && intent.hasCategory(
                Intent.CATEGORY_LAUNCHER
            ) && Intent.ACTION_MAIN == intent.action
        ) {
            finish()
            return
        }

        // Without a full login, stored data is cleared and the user goes to registration;
        // returning here skips inflation, so no UI is built.
        if (!Utils.isFullyLoggedIn()) {
            finish()
            mainViewModel.clearData()
            Utils.signOutAndReturnToRegistration(this)
            return
        }

        (application as Video1021App).handleReachedMainScreen()

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // While this activity is in front, the hardware volume keys adjust the voice-call stream.
        volumeControlStream = AudioManager.STREAM_VOICE_CALL
        // Only records the pending action; onResume carries it out.
        automaticallyTuneInGoLive(intent)
    }

    override fun onPause() {
        super.onPause()
        // Clearing here keeps a later resume from repeating an action that has already run.
        automaticallyLaunch = AutomaticallyLaunch.NONE
    }

    override fun onResume() {
        super.onResume()
        when (automaticallyLaunch) {
            AutomaticallyLaunch.GO_LIVE_FROM_SONIM_YELLOW -> {
                goLive()
            }
            AutomaticallyLaunch.GO_LIVE_FROM_DEEP_LINK -> {
                goLive()
            }
            AutomaticallyLaunch.TUNE_IN_FROM_DEEP_LINK -> {
                tuneIn()
            }
            else -> {/*do nothing*/
            }
        }
        // The license is fetched again on every resume, whether or not an action was pending.
        mainViewModel.fetchLicense()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that tuneIn reads this newest intent's data URI in the
        // onResume that follows.
        setIntent(intent)
        automaticallyTuneInGoLive(intent)
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        Timber.i("PiP enabled: $isInPictureInPictureMode.")
        // CREATED means the activity is stopped, so leaving picture-in-picture in that state ends
        // the activity instead of returning to full screen.
        if (!isInPictureInPictureMode && lifecycle.currentState == Lifecycle.State.CREATED) {
            finish()
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    }

    override fun onUserLeaveHint() {
        userLeaveHintListener?.onUserLeaveHint()
        super.onUserLeaveHint()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The loader is hidden for every result, not only for the provider dialog.
        hideLoader()

        if (requestCode == ERROR_DIALOG_REQUEST_CODE) {
            retryProviderInstall = true
        }

    }

    override fun onProviderInstalled() { }

    override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
        val availability: GoogleApiAvailability = GoogleApiAvailability.getInstance()
        // Only a user-resolvable error gets a dialog; its result returns through onActivityResult
        // with ERROR_DIALOG_REQUEST_CODE.
        if (availability.isUserResolvableError(errorCode)) {
            availability.showErrorDialogFragment(this, errorCode, ERROR_DIALOG_REQUEST_CODE) {
                // The user cancelled the error dialog without resolving it.
                onProviderInstallerNotAvailable()
            }
        } else {
            onProviderInstallerNotAvailable()
        }
    }

    /**
     * This method is only called if the provider is not able to be installed.
     */
    private fun onProviderInstallerNotAvailable() {}

    override fun onPostResume() {
        super.onPostResume()
        if (retryProviderInstall) {
            // We can now safely retry installation.
            ProviderInstaller.installIfNeededAsync(this, this)
        }
        retryProviderInstall = false
    }

    private fun automaticallyTuneInGoLive(intent: Intent) {
        when {
            // The special-key extra is checked first and wins over a data URI. Removing it stops
            // the same Intent object from triggering again. If neither branch matches, the
            // previous value stays.
            intent.hasExtra("SONIM_YELLOW_KEY_BROADCAST_SWITCH") -> {
                automaticallyLaunch = AutomaticallyLaunch.GO_LIVE_FROM_SONIM_YELLOW
                intent.removeExtra("SONIM_YELLOW_KEY_BROADCAST_SWITCH")
            }
            intent.data != null -> {
                automaticallyLaunch =
                    if (intent.data.toString().contains("tune-in")) {
                        AutomaticallyLaunch.TUNE_IN_FROM_DEEP_LINK
                    } else {
                        AutomaticallyLaunch.GO_LIVE_FROM_DEEP_LINK
                    }
            }
        }
    }

    private fun goLive() {
        val transmitFragment: Fragment? = supportFragmentManager.findFragmentByTag("TRANSMIT_FRAGMENT_TAG")
        // When the transmit fragment is already added, nothing is rebuilt; only the special-key
        // case is forwarded to it.
        if (transmitFragment != null && transmitFragment.isAdded) {
            if (automaticallyLaunch == AutomaticallyLaunch.GO_LIVE_FROM_SONIM_YELLOW &&
                transmitFragment is TransmitFragment
            ) {
                transmitFragment.handleSonimDeviceSpecialKey()
            }
            return
        }
        resetBackStack()
        val mainFragment: MainFragment = binding.fragmentMain.getFragment()
        // Deep-link launches pass an empty bundle, while the special-key launch adds true under
        // the same key as the intent extra.
        val arguments: Bundle = bundleOf()
        if (automaticallyLaunch == AutomaticallyLaunch.GO_LIVE_FROM_SONIM_YELLOW) {
            arguments.putBoolean("SONIM_YELLOW_KEY_BROADCAST_SWITCH", true)
        }
        mainFragment.goLive(arguments)
    }

    private fun tuneIn() {
        resetBackStack()
        val mainFragment: MainFragment = binding.fragmentMain.getFragment()
        val arguments: Bundle = bundleOf()
        if (automaticallyLaunch == AutomaticallyLaunch.TUNE_IN_FROM_DEEP_LINK) {
            // The whole data URI is passed as the parcelable under this key.
            arguments.putParcelable(
                "LISTEN_FRAGMENT_EXTRA_CHANNEL_NUMBER",
                intent.data
            )
        }
        mainFragment.tuneIn(arguments)
    }

    /**
     * popBackStack queues the pops rather than running them at once; they run in this order:
     * listen, transmit, settings.
     */
    private fun resetBackStack() = with(supportFragmentManager) {
        // POP_BACK_STACK_INCLUSIVE: each call pops the named entry and all above it, and
        // does nothing if the name is absent.
        popBackStack(LISTEN_FRAGMENT_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        popBackStack(TRANSMIT_FRAGMENT_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        popBackStack(SETTINGS_FRAGMENT_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    private enum class AutomaticallyLaunch {
        TUNE_IN_FROM_DEEP_LINK,
        GO_LIVE_FROM_DEEP_LINK,
        GO_LIVE_FROM_SONIM_YELLOW,
        NONE
    }


    companion object {
        /**
         * Links the provider error dialog to its result in onActivityResult.
         */
        private const val ERROR_DIALOG_REQUEST_CODE: Int = 3

        /**
         * Back-stack entries must be added under exactly these names for resetBackStack to pop
         * them.
         */
        const val LISTEN_FRAGMENT_STACK_NAME = "LISTEN_FRAGMENT_STACK_NAME"
        const val TRANSMIT_FRAGMENT_STACK_NAME = "TRANSMIT_FRAGMENT_STACK_NAME"
        const val SETTINGS_FRAGMENT_STACK_NAME = "SETTINGS_FRAGMENT_STACK_NAME"
    }
}
