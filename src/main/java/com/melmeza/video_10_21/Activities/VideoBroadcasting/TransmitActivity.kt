/*
 * Runs the broadcasting screen. It checks the login, fetches a license, starts and binds a
 * foreground transmit service, and lets the user go live, stop, share the channel, open settings
 * or hide the preview behind a conceal overlay. User actions and lifecycle callbacks become
 * TransmitViewEvent inputs to TransmitViewModel. The view model replies through LiveData streams
 * (license response, go-live errors, room events and TransmitViewEffect values), which
 * setupObservers turns into button states, status text and dialogs. transmitForegroundService and
 * isTransmitServiceBound are shared by the binding callbacks, the pause and resume path and the
 * Sonim key auto-start loop. The service is unbound on every pause and is bound again only when
 * the view model emits PermissionsGranted.
 */
package com.melmeza.video_10_21.Activities.VideoBroadcasting

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope

import arrow.core.None
import arrow.core.Some

import com.melmeza.video_10_21.Activities.Main.MainActivity
import com.melmeza.video_10_21.Fragments.Settings.SettingsFragment
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.ConcealFragment
import com.melmeza.video_10_21.Models.Licenses.License
import com.melmeza.video_10_21.Services.SDK.CameraCapturerCompat
import com.melmeza.video_10_21.Models.VideoBroadcasting.ConcealModeDelegate
import com.melmeza.video_10_21.Models.VideoBroadcasting.TransmitViewEffect
import com.melmeza.video_10_21.Models.VideoBroadcasting.TransmitViewEvent
import com.melmeza.video_10_21.Services.SDK.RoomEvent
import com.melmeza.video_10_21.Services.VideoBroadcasting.TransmitForegroundService
import com.melmeza.video_10_21.Utils.ActionableDialog
import com.melmeza.video_10_21.Utils.ConnectionResponseError
import com.melmeza.video_10_21.Utils.RemoteLogger
import com.melmeza.video_10_21.Utils.SessionValidator
import com.melmeza.video_10_21.Utils.Utils
import com.melmeza.video_10_21.Utils.activityViewModel
import com.melmeza.video_10_21.Utils.hideStatusBars
import com.melmeza.video_10_21.Utils.showStatusBars
import com.melmeza.video_10_21.Utils.toastLong
import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.databinding.ActivityTransmitBinding
import com.google.firebase.analytics.FirebaseAnalytics
import com.twilio.video.Room

import io.intercom.android.sdk.Intercom

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI

/**
 * Acts as the ConcealModeDelegate handed to ConcealFragment, so the overlay reports its exit
 * through didExitConcealMode. The di container comes from closestDI.
 */
class TransmitActivity : AppCompatActivity(), ConcealModeDelegate, DIAware {

    companion object {
        /**
         * The same tag is used to add the overlay in enterConcealMode and to look it up in
         * concealModeIsActive, so both must stay equal.
         */
        private const val CONCEAL_MODE_TAG = "CONCEAL_MODE"
        /**
         * Sent with the share chooser. onActivityResult matches it to re-enable the share button,
         * which ShareAction disables.
         */
        private const val SHARE_REQUEST_CODE = 1
        /**
         * Delay in milliseconds between checks of the Sonim auto-start loop in setupObservers.
         */
        private const val WAIT_FOR_CONNECTION: Long = 100

        /**
         * Only the presence of this extra is checked, never its value. It marks a launch from the
         * Sonim key and, on Finish, causes MainActivity to be opened before this screen closes.
         */
        const val SONIM_YELLOW_KEY_BROADCAST_SWITCH = "SONIM_YELLOW_KEY_BROADCAST_SWITCH"
    }

    override val di: DI by closestDI()
    /**
     * Every user action and lifecycle step reaches the screen logic through processInput on this
     * model. Its outputs are observed in setupObservers.
     */
    internal val transmitViewModel: TransmitViewModel by activityViewModel()

    private lateinit var binding: ActivityTransmitBinding
    private var concealFragment: ConcealFragment? = null

    /**
     * Holds the volume stream the activity had before onCreate switched it to voice-call, so
     * onDestroy can restore it.
     */
    private var savedVolumeControlStream = 0
    /**
     * Limits the permission-denied dialog to one showing per activity instance. Both the
     * PermissionsDenied effect and onRequestPermissionsResult check it and set it.
     */
    private var permissionDialogRequested = false
    /**
     * Set when the Sonim key stops a stream. The next PermissionsGranted effect then clears it and
     * stops the transmit service instead of binding it.
     */
    private var isCancelledBySonim = false

    /**
     * Assigned only in onServiceConnected and never reset, so every use goes through a safe call.
     */
    private var transmitForegroundService: TransmitForegroundService? = null
    /**
     * Becomes true as soon as bindService is requested, before the connection arrives, and false
     * on unbind or disconnect. It guards unbindService against a second call and gates the Sonim
     * auto-start and the OnServiceConnected dispatch in didUpdateLicense.
     */
    private var isTransmitServiceBound = false
    /**
     * Set on every pause. OnServiceConnectedSetup clears it only when it actually resumes a stream
     * that was live before the pause.
     */
    private var isPaused = false

    private val transmitServiceConnection = TransmitServiceConnection()

    private var analytics: FirebaseAnalytics? = null
    /**
     * Non-null while an automatic go-live from the Sonim key is pending. The response observer
     * checks it after every license result.
     */
    internal var sonimYellowKeyIntent: Intent? = null


    /**
     * Makes the screen start fullscreen. After that, the back-stack listener in onCreate toggles
     * the status bars.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        hideStatusBars()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTransmitBinding.inflate(layoutInflater)
        setContentView(binding.root)
        analytics = FirebaseAnalytics.getInstance(this)

        // Saved before the switch. While this activity is in front, the hardware volume keys then
        // change the voice-call volume.
        savedVolumeControlStream = volumeControlStream
        volumeControlStream = AudioManager.STREAM_VOICE_CALL

        // onCreateSetUp may finish early when the user is not logged in. The fragment listeners
        // below are still registered in that case.
        onCreateSetUp()
        // With no back-stack entries, the camera view is fullscreen with a transparent status bar.
        // Any entry, such as the settings fragment, shows black status bars. The conceal overlay
        // is added without a back-stack entry, so it never triggers this listener.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) {
                hideStatusBars()
                window.statusBarColor = resources.getColor(R.color.transparent)
            } else {
                showStatusBars()
                window.statusBarColor = resources.getColor(R.color.black)
            }
        }
        // Handles the settings result keyed "action". It puts action TUNE_IN on the activity's
        // intent, returns that as RESULT_OK, closes settings and reports OnSettingsResult.
        supportFragmentManager.setFragmentResultListener("action", this) { requestKey, bundle ->
            intent.putExtra("action", "TUNE_IN")
            setResult(RESULT_OK, intent)
            supportFragmentManager.popBackStack()
            transmitViewModel.processInput(TransmitViewEvent.OnSettingsResult)
        }
        // Closes settings and reports the same event, but leaves the activity result untouched.
        supportFragmentManager.setFragmentResultListener("MAIN_SCREEN", this) { requestKey, bundle ->
            supportFragmentManager.popBackStack()
            transmitViewModel.processInput(TransmitViewEvent.OnSettingsResult)
        }
    }

    private fun onCreateSetUp() {
        // A user who is not fully logged in is sent to registration. All view setup, the observers
        // and the license fetch are skipped.
        if (Utils.isFullyLoggedIn().not()) {
            finish()
            Utils.signOutAndReturnToRegistration(this)
            return
        }
        // Observes this activity's lifecycle for as long as the activity lives.
        lifecycle.addObserver(SessionValidator(context = this))

        // Gray placeholder until the first camera frame arrives
        binding.primaryVideoView.setBackgroundColor(0xFF7F7F7F.toInt())
        // Stays hidden until initializeViewWithValidPermissions reads the stored tooltip
        // preference.
        binding.tooltipChannelNumber.visibility = View.INVISIBLE

        // Runs only on devices without on-screen navigation buttons. The display metrics supply
        // the density that adjustViewForHardwareKeys needs.
        if (!Utils.deviceHasSoftButtons(this, resources)) {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            listOf(
                binding.stopStreamingButton,
                binding.startStreamingButton,
                binding.concealButton,
                binding.cameraToggleButton
            ).forEach { adjustViewForHardwareKeys(displayMetrics, it) }
        }

        // These buttons only send events. The visible result comes back later as a
        // TransmitViewEffect.
        binding.shareButtonIcon.setOnClickListener { transmitViewModel.processInput(TransmitViewEvent.OnShare) }
        binding.concealButton.setOnClickListener { transmitViewModel.processInput(TransmitViewEvent.OnConceal) }
        binding.hamburgerButton.setOnClickListener { transmitViewModel.processInput(TransmitViewEvent.OnHamburger) }
        binding.cameraToggleButton.setOnClickListener { transmitViewModel.processInput(TransmitViewEvent.SwitchCamera) }
        // Stopping from the button always asks for confirmation and keeps the activity open.
        binding.stopStreamingButton.setOnClickListener { showStopStreamingDialog(shouldFinish = false) }
        // Logs the event, starts the connection, and marks the channel tooltip as no longer
        // needed.
        binding.startStreamingButton.setOnClickListener {
            analytics?.logEvent("GO_LIVE", null)
            goLive()
            // Reads the stored flag once. The tooltip is hidden here only if it was still due to
            // show.
            lifecycleScope.launch {
                if (transmitViewModel.shouldShowChannelTooltip.first()) {
                    hideAndSetToolTipVisibilityPreference()
                }
            }
            transmitViewModel.updateShouldShowChannelTooltip(false)
        }
        // Each change to the status text makes it visible and restarts a 3000 ms hide timer.
        // Removing the pending runnable first keeps the text on screen until 3 s after the last
        // change, for example through Connecting followed quickly by Connected.
        binding.streamStatus.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                binding.streamStatus.removeCallbacks(hideStreamStatusRunnable)
                binding.streamStatus.visibility = View.VISIBLE
                binding.streamStatus.postDelayed(hideStreamStatusRunnable, 3000)
            }

            override fun afterTextChanged(p0: Editable?) {}
        })
        // Tapping the channel tooltip hides it and stores that it should not show again. The share
        // tooltip is only hidden for now.
        binding.tooltipChannelNumber.setOnClickListener { hideAndSetToolTipVisibilityPreference() }
        binding.tooltipShare.setOnClickListener { binding.tooltipShare.visibility = View.GONE }

        // The Sonim intent is kept for the auto-start. The Sonim receiver stays disabled until
        // Connected, ConnectFailure or a go-live error enables it again.
        if (calledFromSonimDeviceSpecialKey(intent)) {
            sonimYellowKeyIntent = intent
            disableSonimBroadcastReceiver()
        }

        // Observers are attached before fetchLicense, which shows the spinner and asks the view
        // model for the license.
        setupObservers()
        fetchLicense()
    }

    private fun setupObservers() {
        // The response is an Option. None means the fetch failed and opens the retry dialog. Some
        // carrying null skips the license update but can still run the Sonim auto-start.
        transmitViewModel.response.observe(this) { optionalLicense ->
            binding.streamStatus.visibility = View.GONE
            when (optionalLicense) {
                is None -> failedToUpdateLicense()
                is Some -> {
                    optionalLicense.t?.let { didUpdateLicense(it) }

                    // True when onCreate or a SonimKeyPressedEffect stored a key intent. The loop
                    // below then goes live as soon as the service counts as bound.
                    if (calledFromSonimDeviceSpecialKey(sonimYellowKeyIntent)) {
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed(
                            object : Runnable {
                                // Start streaming once the transmit service is bound
                                override fun run() {
                                    // This reposts itself every WAIT_FOR_CONNECTION ms and calls
                                    // goLive once isTransmitServiceBound is true, until the
                                    // activity is destroyed. The first run is posted with no
                                    // delay.
                                    if (isTransmitServiceBound) {
                                        goLive()
                                    } else if (!isDestroyed) {
                                        handler.postDelayed(this, WAIT_FOR_CONNECTION)
                                    }
                                }
                            }, 0
                        )
                    }
                }
            }
        }
        // A failed go-live enables the Sonim receiver and the buttons again. The retry dialog is
        // shown only while the activity is not finishing.
        transmitViewModel.goLiveError.observe(this) { optionalError ->
            analytics?.logEvent("FAILED_TO_FETCH_TOKEN", null)
            enableSonimBroadcastReceiver()
            hideSpinnerAndEnableButtons()
            if (isFinishing.not()) {
                // Only a ConnectionResponseError contributes its own developerMessage. Any other
                // error, or None, uses the generic message. A null developerMessage becomes an
                // empty body through orEmpty.
                val errorMessage = when (optionalError) {
                    is Some -> if (optionalError.t is ConnectionResponseError) optionalError.t.developerMessage else getString(
                        R.string.transmit_connect_generic_message
                    )
                    is None -> getString(R.string.transmit_connect_generic_message)
                }
                // Positive retries as a rebroadcast. Negative shows the disconnected status and
                // reports the refusal to the view model.
                ActionableDialog(
                    title = getString(R.string.transmit_connection_error_title),
                    body = errorMessage.orEmpty(),
                    onNegativeButtonClickListener = { _, _ ->
                        binding.streamStatus.text =
                            getString(R.string.transmit_status_disconnected)
                        transmitViewModel.processInput(TransmitViewEvent.OnDeclineToRebroadcast)
                    },
                    onPositiveButtonClickListener = { _, _ ->
                        goLive(true)
                    }
                ).show(supportFragmentManager, null)
            }
        }
        // Every room event is logged before it is mapped onto the view.
        transmitViewModel.roomEvents.observe(this) { event ->
            RemoteLogger.logDebug(event.toString())
            when (event) {
                is RoomEvent.CameraEvent.CameraError -> if (event.errorCode != null) {
                    val errorString = when (event.errorCode) {
                        0 -> "Camera freeze"
                        3 -> "Camera permission not granted"
                        1 -> "Camera server stopped"
                        5 -> "Camera switch failed"
                        6 -> "Error unknown"
                        2 -> "Unsupported source"
                        else -> ""
                    }
                    RemoteLogger.logError("CameraCapturer error: $errorString")
                } else if (event.camera2CapturerException != null) {
                    RemoteLogger.logError("CameraCapturer error: ${event.camera2CapturerException}")
                }
                is RoomEvent.CameraEvent.CameraSwitched -> binding.primaryVideoView.setMirror(event.newCameraSource == CameraCapturerCompat.Source.FRONT_CAMERA)
                // Removes the gray placeholder set in onCreateSetUp once video is on screen.
                RoomEvent.CameraEvent.FirstFrameAvailable -> binding.primaryVideoView.setBackgroundColor(
                    Color.TRANSPARENT
                )
                is RoomEvent.ConnectFailure -> {
                    // Logs the failure only when the exception carries a message.
                    event.twilioException.message?.let { message ->
                        RemoteLogger.logError(message)
                    }
                    binding.streamStatus.text =
                        getString(R.string.transmit_status_connect_failure)
                    enableSonimBroadcastReceiver()
                    hideSpinnerAndEnableButtons()
                    if (isFinishing.not()) {
                        // Same recovery as a go-live error, but with a fixed generic message and a
                        // dialog that cannot be dismissed without choosing.
                        val dialog = ActionableDialog(
                            getString(R.string.transmit_connection_error_title),
                            getString(R.string.transmit_connect_generic_message),
                            onPositiveButtonClickListener = { _, _ ->
                                goLive(true)
                            },
                            onNegativeButtonClickListener = { _, _ ->
                                binding.streamStatus.text =
                                    getString(R.string.transmit_status_disconnected)
                                transmitViewModel.processInput(TransmitViewEvent.OnDeclineToRebroadcast)
                            }
                        )
                        dialog.setCancelable(false)
                        dialog.show(supportFragmentManager, null)
                    }
                }
                is RoomEvent.Connected -> {
                    // Once connected, the controls swap from start to stop. The stop button stays
                    // hidden while the conceal overlay is active.
                    binding.streamStatus.text =
                        getString(R.string.transmit_status_connected)
                    hideSpinnerAndEnableButtons()
                    binding.numViewersTextview.visibility = View.VISIBLE
                    // The viewer count is the number of remote participants already in the room
                    // when the connection succeeds.
                    setViewerCount(event.room.remoteParticipants.size)
                    if (!concealModeIsActive()) {
                        binding.stopStreamingButton.visibility = View.VISIBLE
                    }
                    binding.startStreamingButton.visibility = View.INVISIBLE
                    // Shows the share tooltip once. showShareTooltip clears the stored flag.
                    lifecycleScope.launch {
                        if (transmitViewModel.shouldShowShareChannelTooltip.first()) {
                            showShareTooltip()
                        }
                    }
                    // Asks the view model to move the transmit service into the foreground now
                    // that the broadcast is live.
                    transmitViewModel.processInput(
                        TransmitViewEvent.OnForegroundServiceNotificationRequest(
                            true
                        )
                    )
                    enableSonimBroadcastReceiver()
                }
                is RoomEvent.Connecting -> binding.streamStatus.text =
                    getString(R.string.transmit_status_connecting)
                is RoomEvent.Disconnected -> binding.streamStatus.text =
                    getString(R.string.transmit_status_disconnected)
                is RoomEvent.LocalParticipantEvent.AudioTrackUpdated,
                is RoomEvent.LocalParticipantEvent.NetworkQualityLevelChange -> Unit
                is RoomEvent.LocalParticipantEvent.VideoTrackUpdated -> {
                    binding.primaryVideoView.setMirror(event.isFront)
                    try {
                        event.videoTrack?.addSink(binding.primaryVideoView)
                    } catch (e: IllegalStateException) {
                        RemoteLogger.logError("Could not add video sink to video track")
                    }
                }
                RoomEvent.RecordingStarted -> Unit
                RoomEvent.RecordingStopped -> Unit
                RoomEvent.LocalRecordingStarted, is RoomEvent.LocalRecordingStopped -> Unit
                is RoomEvent.RemoteParticipantEvent.ParticipantConnected -> setViewerCount(
                    event.room.remoteParticipants.size
                )
                is RoomEvent.RemoteParticipantEvent.ParticipantDisconnected -> setViewerCount(
                    event.room.remoteParticipants.size
                )
                is RoomEvent.RemoteParticipantEvent.ParticipantVideoTrackSubscribed -> Unit
                is RoomEvent.RemoteParticipantEvent.ParticipantVideoTrackSubscriptionFailed -> Unit
                is RoomEvent.RemoteParticipantEvent.ParticipantVideoTrackUnsubscribed -> Unit
                is RoomEvent.Reconnected -> binding.streamStatus.text =
                    getString(R.string.transmit_status_reconnected)
                is RoomEvent.Reconnecting -> binding.streamStatus.text =
                    getString(R.string.transmit_status_reconnecting)
            }
        }
        // Every effect is logged, then applied to the view.
        transmitViewModel.transmitViewEffect.observe(this) { effect ->
            RemoteLogger.logDebug(effect.toString())
            when (effect) {
                is TransmitViewEffect.ExitConceal -> {
                    // Restores the start or stop button to match the connection state, brings back
                    // the conceal and camera buttons, and removes the overlay if it was added.
                    if (effect.notConnected) {
                        binding.startStreamingButton.visibility = View.VISIBLE
                    } else {
                        binding.stopStreamingButton.visibility = View.VISIBLE
                    }
                    binding.concealButton.visibility = View.VISIBLE
                    binding.cameraToggleButton.visibility = View.VISIBLE
                    concealFragment?.let {
                        supportFragmentManager.beginTransaction().apply {
                            remove(it)
                            commit()
                        }
                    }
                }
                // The alert appears only when the permission request call returns false and no
                // alert has been shown yet in this activity.
                TransmitViewEffect.PermissionsDenied -> if (!Utils
                        .requestPermissionForCameraAndMicrophone(this) && !permissionDialogRequested
                ) {
                    alertOnPermissionDenied()
                    permissionDialogRequested = true
                }
                is TransmitViewEffect.ShowStopStreamingDialog -> showStopStreamingDialog(
                    effect.shouldFinish,
                    effect.shouldFinish
                )
                is TransmitViewEffect.SonimKeyPressedEffect -> if (!effect.shouldStream) {
                    sonimYellowKeyIntent = null
                    isCancelledBySonim = true
                    stopStreaming(shouldFinish = false)
                } else {
                    sonimYellowKeyIntent = intent
                    fetchLicense()
                    disableSonimBroadcastReceiver()
                }
                is TransmitViewEffect.AudioChanged -> {
                    binding.transmitMutedLabel.isVisible = effect.isMuted
                }
                is TransmitViewEffect.StopStream -> {
                    // Ignored while settings are open or the conceal feature flag is on. Otherwise
                    // the stream is disconnected and its tracks are released, but the activity
                    // stays open.
                    if (effect.inSettingsMenu || effect.concealModeFeatureFlagIsEnabled) return@observe
                    stopStreaming(shouldFinish = false, shouldReleaseTracks = true)
                }
                TransmitViewEffect.Finish -> {
                    // A session started from the Sonim key opens MainActivity before finishing, so
                    // the user lands on the main screen.
                    if (intent.hasExtra(SONIM_YELLOW_KEY_BROADCAST_SWITCH)) {
                        startActivity(Intent(applicationContext, MainActivity::class.java))
                    }
                    finish()
                }
                is TransmitViewEffect.ShowConceal -> {
                    // When the overlay is not allowed, a call-to-action toast is shown and an
                    // Intercom event is logged. Otherwise the overlay is added and all four
                    // controls are hidden. The stored fragment is what ExitConceal later removes.
                    if (effect.shouldShow.not()) {
                        toastLong(
                            this@TransmitActivity,
                            resources.getString(R.string.free_user_call_to_action_conceal)
                        )
                        Intercom.client().logEvent("concealed-screen")
                    } else {
                        analytics?.logEvent("CONCEAL", null)
                        concealFragment = enterConcealMode()
                        binding.concealButton.visibility = View.INVISIBLE
                        binding.cameraToggleButton.visibility = View.INVISIBLE
                        binding.stopStreamingButton.visibility = View.INVISIBLE
                        binding.startStreamingButton.visibility = View.INVISIBLE
                    }
                }
                is TransmitViewEffect.PermissionsGranted -> if (isCancelledBySonim) {
                    isCancelledBySonim = false
                    stopTransmitService()
                } else {
                    bindTransmitService()
                }
                is TransmitViewEffect.OnServiceConnectedSetup -> {
                    // Enables the controls on every service connection. The stream resumes only
                    // after a pause, when the conceal flag is explicitly false and the stream was
                    // live before the pause. In every other case isPaused stays true.
                    initializeViewWithValidPermissions()
                    if (isPaused) {
                        if (effect.concealModeFeatureFlagIsEnabled == false && effect.wasConnectedBeforePause) {
                            transmitForegroundService?.resumeStream()
                            goLive()
                            isPaused = false
                        }
                    }
                }
                is TransmitViewEffect.SettingsMenu -> {
                    // The "settings" tag is what onBackPressed looks for. The back-stack entry
                    // also makes the status bars visible through the listener in onCreate.
                    supportFragmentManager.beginTransaction().apply {
                        setReorderingAllowed(true)
                        replace(
                            binding.transmitContainer.id,
                            SettingsFragment::class.java,
                            bundleOf(
                                "UnformattedChannelNumber" to effect.license?.unformattedChannelNumber,
                                "action" to "GO_LIVE",
                                "PARENT_CONTAINER_VIEW" to binding.transmitContainer.id
                            ),
                            "settings"
                        )
                        addToBackStack(null)
                        commit()
                    }
                }
                is TransmitViewEffect.SettingsResultAction -> {
                    // If not connected, the activity just finishes. If connected, the user must
                    // confirm stopping, which then finishes and releases the tracks.
                    if (effect.connected.not()) finish()
                    else showStopStreamingDialog(shouldFinish = true, shouldReleaseTracks = true)
                }
                is TransmitViewEffect.ShareAction -> {
                    // Disabled so the chooser is not opened twice. It is re-enabled in
                    // onActivityResult.
                    binding.shareButtonIcon.isEnabled = false
                    shareChannel(effect.license)
                }
                is TransmitViewEffect.LocalRecordingComplete -> {
                    // Swaps back to the start button only when the room is no longer connected.
                    if (effect.roomConnected.not()) {
                        binding.stopStreamingButton.visibility = View.INVISIBLE
                        binding.startStreamingButton.visibility = View.VISIBLE
                    }
                    if (effect.disconnectedFromLowStorage) {
                    }
                }
                is TransmitViewEffect.ForegroundServiceNotification -> {
                    // A null conceal flag is passed on as false.
                    transmitForegroundService?.isForeground(
                        isForeground = effect.foreground,
                        concealModeFeatureFlagIsEnabled = effect.concealModeFeatureFlagIsEnabled
                            ?: false
                    )
                    // Leaving the foreground pauses the stream only when the conceal flag is
                    // explicitly false. A null flag does not pause it.
                    if (effect.foreground.not() && effect.concealModeFeatureFlagIsEnabled == false) {
                        transmitForegroundService?.pauseStream()
                    }
                }
                TransmitViewEffect.ShowLocalRecordingDialog -> {
                    // The dialog cannot be cancelled, so the view model always receives a yes or
                    // no answer.
                    ActionableDialog(
                        title = getString(R.string.recording_in_hd),
                        body = getString(R.string.local_recording_ask_prompt_description),
                        onNegativeButtonClickListener = { _, _ -> transmitViewModel.processInput(
                            TransmitViewEvent.OnLocalRecordingAskPromptResponse(false)) },
                        onPositiveButtonClickListener = { _, _ -> transmitViewModel.processInput(
                            TransmitViewEvent.OnLocalRecordingAskPromptResponse(true)) },
                        negativeButtonText = R.string.No,
                        positiveButtonText = R.string.Yes
                    ).apply {
                        setCancelable(false)
                    }.show(supportFragmentManager, null)
                }
                TransmitViewEffect.ShowLocalRecordingStorageThresholdTooLow -> Unit
                is TransmitViewEffect.CaptureStatus -> {
                    // The viewer count is hidden whenever a capture status arrives. The start
                    // button comes back only if the device is not capturing and the overlay is not
                    // active.
                    binding.numViewersTextview.visibility = View.INVISIBLE
                    if (!concealModeIsActive() && !effect.isCapturingOnDevice) {
                        binding.startStreamingButton.visibility = View.VISIBLE
                    }
                    if (!effect.isCapturingOnDevice) {
                        binding.stopStreamingButton.visibility = View.INVISIBLE
                    }
                    // A disconnection caused by a broadcast error offers a rebroadcast, unless the
                    // activity is finishing.
                    if (effect.broadcastException && !isFinishing) {
                        ActionableDialog(
                            title = getString(R.string.transmit_disconnected_from_error_title),
                            body = getString(R.string.transmit_disconnected_from_error_message),
                            onNegativeButtonClickListener = { _, _ ->
                                binding.streamStatus.text =
                                    getString(R.string.transmit_status_disconnected)
                                transmitViewModel.processInput(TransmitViewEvent.OnDeclineToRebroadcast)
                            },
                            onPositiveButtonClickListener = { _, _ ->
                                goLive(true)
                            },
                            negativeButtonText = R.string.No,
                            positiveButtonText = R.string.Yes
                        ).apply {
                            setCancelable(false)
                        }.show(supportFragmentManager, null)
                    }
                }
                is TransmitViewEffect.RoomConnectionStatus -> {
                    // Covers all four room states, so every status maps to one string.
                    binding.streamStatus.text = getString(
                        when (effect.roomState) {
                            Room.State.CONNECTING -> R.string.transmit_status_connecting
                            Room.State.CONNECTED -> R.string.transmit_status_connected
                            Room.State.RECONNECTING -> R.string.transmit_status_reconnecting
                            Room.State.DISCONNECTED -> R.string.transmit_status_disconnected
                        }
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        // Only reports whether the new intent came from the Sonim key. setIntent is not called, so
        // intent elsewhere in this class still refers to the launching intent.
        transmitViewModel.processInput(
            TransmitViewEvent.OnNewIntent(
                wasSonimKeyPressed = calledFromSonimDeviceSpecialKey(intent)
            )
        )
        super.onNewIntent(intent)
    }

    private fun adjustViewForHardwareKeys(dm: DisplayMetrics, view: View) {
        (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // Moves the view 50 dp lower. For example, density 2.0 subtracts 100 px from the
            // bottom margin. The view's layout params must be MarginLayoutParams, or the cast
            // throws.
            bottomMargin -= (50 * dm.density).toInt()
            view.layoutParams = this
        }
    }

    override fun onPause() {
        super.onPause()
        // Set before the service is unbound, so the OnServiceConnectedSetup that follows rebinding
        // knows it is returning from a pause.
        isPaused = true
        transmitViewModel.processInput(TransmitViewEvent.OnPause)
        unbindTransmitService()
    }

    override fun onResume() {
        super.onResume()
        transmitViewModel.processInput(TransmitViewEvent.OnResume)
    }

    override fun onBackPressed() {
        // An open settings fragment takes the default back behavior. While the overlay is active,
        // back is ignored. Otherwise the view model decides.
        if (supportFragmentManager.findFragmentByTag("settings") != null) {
            super.onBackPressed()
            return
        }
        if (concealModeIsActive().not()) {
            transmitViewModel.processInput(TransmitViewEvent.OnBackPressed)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the share chooser uses a request code here. Its result code and data are not read.
        if (requestCode == SHARE_REQUEST_CODE) {
            binding.shareButtonIcon.isEnabled = true
        }
    }

    override fun onDestroy() {
        // Disconnects before the volume stream is restored and the service is unbound and stopped.
        // The service is stopped even when it was never started.
        transmitViewModel.processInput(
            TransmitViewEvent.Disconnect(true, true, true)
        )
        concealFragment = null
        volumeControlStream = savedVolumeControlStream
        unbindTransmitService()
        stopTransmitService()
        super.onDestroy()
    }

    private fun failedToUpdateLicense() {
        // Retry fetches the license again. Cancel only re-enables the controls, leaving the screen
        // without a license.
        binding.circleLoader.visibility = View.INVISIBLE
        hideSpinnerAndEnableButtons()

        if (isFinishing.not()) {
            ActionableDialog(
                title = getString(R.string.transmit_connection_error_title),
                body = getString(R.string.transmit_bad_license_res_message),
                onNegativeButtonClickListener = { _, _ ->
                    hideSpinnerAndEnableButtons()
                },
                onPositiveButtonClickListener = { _, _ ->
                    fetchLicense()
                }
            ).show(supportFragmentManager, null)
        }
    }

    private fun fetchLicense() {
        // The spinner stays up and the buttons stay disabled until the response observer handles
        // the result.
        showSpinnerAndDisableButtons()
        transmitViewModel.fetchLicense()
    }

    /**
     * Accepts null and checks only whether the extra is present.
     */
    private fun calledFromSonimDeviceSpecialKey(intent: Intent?): Boolean =
        intent != null && intent.hasExtra(SONIM_YELLOW_KEY_BROADCAST_SWITCH)

    private fun disableSonimBroadcastReceiver() {
        transmitViewModel.disableSonimBroadcastReceiver()
    }

    private fun enableSonimBroadcastReceiver() {
        transmitViewModel.enableSonimBroadcastReceiver()
    }

    private fun didUpdateLicense(license: License) {
        // Started as well as bound, so the service outlives the binding that onPause drops.
        startTransmitService()
        binding.roomNameTextview.text =
            license.formattedChannelNumber
        hideSpinnerAndEnableButtons()
        binding.shareButtonIcon.isEnabled = true
        setInitialMutePreference()
        // If the binding is already marked bound when the license arrives, OnServiceConnected is
        // sent here as well as from onServiceConnected.
        if (isTransmitServiceBound) {
            transmitViewModel.processInput(TransmitViewEvent.OnServiceConnected)
        }
    }

    private fun setInitialMutePreference() {
        transmitViewModel.determineInitialAudio()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1 is the camera and microphone permission request
        if (requestCode == 1) {
            // Both requested permissions must be granted, in a result of exactly two entries.
            // OnResume then lets the view model re-check the permissions.
            if (grantResults.size == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
                transmitViewModel.processInput(TransmitViewEvent.OnResume)
            } else if (permissionDialogRequested.not()) {
                alertOnPermissionDenied()
                permissionDialogRequested = true
            }
        }
    }

    /**
     * Both buttons finish the activity. Positive first opens this app's system settings page so
     * the user can grant the permissions there.
     */
    private fun alertOnPermissionDenied() {
        ActionableDialog(
            title = getString(R.string.permission_denied),
            body = getString(R.string.permissions_needed),
            onNegativeButtonClickListener = { dialog, _ ->
                dialog.dismiss()
                Toast
                    .makeText(
                        this,
                        getString(R.string.permission_denied_explanation),
                        Toast.LENGTH_LONG
                    ).show()
                finish()
            },
            onPositiveButtonClickListener = { dialog, _ ->
                dialog.dismiss()
                Intent().apply {
                    action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.fromParts("package", packageName, null)
                    startActivity(this)
                }
                finish()
            },
            negativeButtonText = R.string.cancel,
            positiveButtonText = R.string.permission_settings_button_text
        ).apply {
            setCancelable(false)
        }.show(supportFragmentManager, null)
    }

    private fun initializeViewWithValidPermissions() {
        // Shows the channel tooltip only if the stored preference still asks for it.
        lifecycleScope.launch {
            binding.tooltipChannelNumber.isVisible = transmitViewModel.shouldShowChannelTooltip.first()
        }
        binding.startStreamingButton.isEnabled = true
        binding.shareButtonIcon.apply {
            visibility = View.VISIBLE
            isEnabled = true
            alpha = 1.0f
        }
        setInitialMutePreference()
    }

    internal fun hideAndSetToolTipVisibilityPreference() {
        binding.tooltipChannelNumber.visibility = View.GONE
        transmitViewModel.updateShouldShowChannelTooltip(false)
    }

    /**
     * Passes isRebroadcast as true from the retry dialogs and false from the start button and the
     * auto-start paths.
     */
    internal fun goLive(isRebroadcast: Boolean = false) {
        showSpinnerAndDisableButtons()
        binding.streamStatus.visibility = View.VISIBLE
        binding.streamStatus.text =
            getString(R.string.transmit_status_initializing)
        transmitViewModel.processInput(TransmitViewEvent.Connect(isRebroadcast))
    }

    /**
     * Confirming runs stopStreaming with the given flags. Declining sets RESULT_OK with no intent
     * data and keeps streaming.
     */
    private fun showStopStreamingDialog(shouldFinish: Boolean, shouldReleaseTracks: Boolean = false) {
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle(getString(R.string.stop_streaming))
            .setCancelable(false)
            .setPositiveButton(
                getString(R.string.Yes)
            ) { _, _ ->
                stopStreaming(shouldFinish, shouldReleaseTracks)
            }
            .setNegativeButton(
                getString(R.string.No)
            ) { _, _ ->
                setResult(RESULT_OK)
            }
            .show()
    }

    /**
     * Kept as one instance so that removeCallbacks in the text watcher cancels the same runnable
     * that postDelayed queued.
     */
    private val hideStreamStatusRunnable = kotlinx.coroutines.Runnable {
        binding.streamStatus.visibility = View.GONE
    }

    internal fun showShareTooltip() {
        // The preference is cleared immediately, and the tooltip hides itself after 8000 ms.
        binding.tooltipShare.visibility = View.VISIBLE
        transmitViewModel.updateShouldShowShareChannelTooltip(false)
        Handler(Looper.getMainLooper()).postDelayed({
            binding.tooltipShare.visibility = View.GONE
        }, 8000)
    }

    private fun stopStreaming(shouldFinish: Boolean, shouldReleaseTracks: Boolean = false) {
        // The foreground notification is dropped before the disconnect. When finishing, the
        // service is unbound before it is stopped, and then the activity closes.
        transmitViewModel.processInput(TransmitViewEvent.OnForegroundServiceNotificationRequest(false))
        transmitViewModel.processInput(
            TransmitViewEvent.Disconnect(
                shouldReleaseTracks,
                disconnectedFromOnDestroy = false
            )
        )
        if (shouldFinish) {
            unbindTransmitService()
            stopTransmitService()
            finish()
        }
    }

    private fun enterConcealMode(): ConcealFragment {
        // The overlay is added without a back-stack entry, so back does not pop it and the
        // status-bar listener does not react to it.
        val concealFragment = ConcealFragment().apply { setDelegate(this@TransmitActivity) }
        supportFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            add(binding.transmitContainer.id, concealFragment, CONCEAL_MODE_TAG)
            commit()
        }
        return concealFragment
    }

    private fun concealModeIsActive(): Boolean {
        // Requires the fragment to be both found and added.
        val fragment = supportFragmentManager.findFragmentByTag(CONCEAL_MODE_TAG)
        return fragment != null && fragment.isAdded
    }

    /**
     * The hamburger button is not disabled here, but hideSpinnerAndEnableButtons enables it.
     */
    private fun showSpinnerAndDisableButtons() {
        binding.circleLoader.visibility = View.VISIBLE
        binding.startStreamingButton.isEnabled = false
        binding.startStreamingButton.alpha = 0.75f
        binding.stopStreamingButton.isEnabled = false
        binding.stopStreamingButton.alpha = 0.75f
    }

    private fun hideSpinnerAndEnableButtons() {
        binding.circleLoader.visibility = View.INVISIBLE
        binding.startStreamingButton.isEnabled = true
        binding.startStreamingButton.alpha = 1.0f
        binding.stopStreamingButton.isEnabled = true
        binding.stopStreamingButton.alpha = 1.0f
        binding.hamburgerButton.isEnabled = true
        binding.hamburgerButton.alpha = 1.0f
    }

    private fun setViewerCount(numberOfViewers: Int) {
        // Chooses the singular label only for exactly one viewer, so zero shows "Viewers".
        val label = if (numberOfViewers == 1) "Viewer" else "Viewers"
        binding.numViewersTextview.text = getString(R.string.num_viewers_template, numberOfViewers, label)
    }

    private fun shareChannel(license: License?) {
        analytics?.logEvent("GO_LIVE_SHARE", null)
        // Both channel numbers come from the license passed with the effect.
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_SUBJECT, "")
            putExtra(
                Intent.EXTRA_TEXT,
                 getString(
                     R.string.share_message,
                     license?.formattedChannelNumber,
                     license?.unformattedChannelNumber
                 )
            )
            type = "text/plain"
        }

        val shareIntent = Intent.createChooser(sendIntent, "Share")
        // Started for a result so the share button can be re-enabled when the chooser returns.
        startActivityForResult(shareIntent, SHARE_REQUEST_CODE)
    }

    override fun didExitConcealMode() {
        // The view model answers with ExitConceal, which restores the controls and removes the
        // overlay.
        transmitViewModel.processInput(TransmitViewEvent.OnExitConcealMode)
    }

    private fun startTransmitService() {
        startService(Intent(applicationContext, TransmitForegroundService::class.java))
    }

    private fun bindTransmitService() {
        // BIND_IMPORTANT raises the service's priority while it is bound. The flag is set as soon
        // as the bind is requested.
        bindService(
            Intent(applicationContext, TransmitForegroundService::class.java),
            transmitServiceConnection,
            Context.BIND_IMPORTANT
        )
        isTransmitServiceBound = true
    }

    private fun unbindTransmitService() {
        // The flag prevents unbindService from being called without a current binding, since
        // onPause and onDestroy can both reach this method.
        if (isTransmitServiceBound) {
            unbindService(transmitServiceConnection)
            isTransmitServiceBound = false
        }
    }

    private fun stopTransmitService() {
        stopService(Intent(applicationContext, TransmitForegroundService::class.java))
    }

    private inner class TransmitServiceConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The service must return a TransmitServiceBinder, or this cast throws.
            transmitForegroundService =
                (service as TransmitForegroundService.TransmitServiceBinder).service
            isTransmitServiceBound = true
            transmitViewModel.processInput(TransmitViewEvent.OnServiceConnected)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Only the flag is cleared, so transmitForegroundService keeps its last reference.
            isTransmitServiceBound = false
        }
    }
}
