/*
 * Runs the broadcaster's live-streaming screen. Taps, lifecycle callbacks, permission results and
 * settings results become TransmitViewEvent inputs for TransmitViewModel, and every uiData state
 * it collects is drawn back onto the binding. One-shot actions ride in the state's uiEvent: a
 * single when block dispatches them, then handledUiEvent acknowledges them so they are not
 * replayed on the next emission. TransmitForegroundService is started and bound in onStart,
 * unbound in onStop and stopped in onDestroyView, and its instance exists only after the
 * connection callback. Conceal mode is a child fragment found by tag, while settings replaces the
 * container on the parent manager's back stack.
 */
package com.melmeza.video_10_21.Fragments.VideoBroadcasting

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.melmeza.video_10_21.Fragments.Settings.SettingsFragment
import com.melmeza.video_10_21.Models.VideoBroadcasting.ConcealModeDelegate
import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.Services.SDK.RoomConnection
import com.melmeza.video_10_21.Services.VideoBroadcasting.TransmitForegroundService
import com.melmeza.video_10_21.Utils.ActionableDialog
import com.melmeza.video_10_21.Utils.Utils
import com.melmeza.video_10_21.Utils.hideStatusBars
import com.melmeza.video_10_21.Utils.toastLong
import com.melmeza.video_10_21.databinding.FragmentTransmitBinding
import kotlinx.coroutines.launch
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.android.x.closestDI
import org.kodein.di.provider
import timber.log.Timber

/**
 * Implements ConcealModeDelegate so the conceal child can report its exit, and listens to the
 * parent manager's back stack so the bars and the hamburger button can be reset when settings is
 * pushed.
 */
class TransmitFragment : Fragment(), ConcealModeDelegate,
    DIAware,
    FragmentManager.OnBackStackChangedListener {
    companion object {
        const val TRANSMIT_FRAGMENT_TAG = "TRANSMIT_FRAGMENT_TAG"
        /**
         * Request key under which finish publishes its result bundle to the parent manager.
         */
        const val TRANSMIT_FRAGMENT_REQUEST_KEY = "TRANSMIT_FRAGMENT_REQUEST_KEY"
        /**
         * Bundle key holding Activity.RESULT_OK, written only when finish asks for an automatic
         * tune-in.
         */
        const val TRANSMIT_FRAGMENT_EXTRA_RESULT = "TRANSMIT_FRAGMENT_EXTRA_RESULT"
        /**
         * Argument key whose presence alone marks a special-key launch; its boolean value is never
         * read, because the check uses containsKey.
         */
        const val SONIM_YELLOW_KEY_BROADCAST_SWITCH = "SONIM_YELLOW_KEY_BROADCAST_SWITCH"
        /**
         * The same tag is used to add the conceal child and to look it up in concealModeIsActive,
         * so both must keep matching.
         */
        private const val CONCEAL_MODE_TAG = "CONCEAL_MODE"
    }

    /**
     * Assigned in onCreateView; the runnable, listeners and collector all read it, so touching it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentTransmitBinding
    /**
     * Scoped to this fragment; the factory ignores modelClass and pulls a TransmitViewModel from
     * the DI container, and the unchecked cast holds because viewModels only ever requests that
     * type here.
     */
    private val transmitViewModel: TransmitViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                direct.provider<TransmitViewModel>().invoke() as T
        }
    }
    /**
     * Keeps the exact instance added by enterConcealMode so ExitConceal can remove it; it is
     * cleared on exit and in onDestroyView.
     */
    private var concealFragment: ConcealFragment? = null
    /**
     * Decides whether onStop must call unbindService; it is set from bindService's return value
     * and again on connection.
     */
    private var isTransmitServiceBound = false
    ///Volume
    private var savedVolumeControlStream = 0
    /**
     * Null until onServiceConnected delivers the binder, so every call on it uses ?. and is
     * dropped while not connected.
     */
    private var transmitForegroundService: TransmitForegroundService? = null
    /**
     * One connection object is reused because unbindService must receive the same instance that
     * bindService got.
     */
    private val transmitServiceConnection = TransmitServiceConnection()
    /**
     * Container resolved from the nearest DI context; the view-model factory reads it through
     * direct.
     */
    override val di by closestDI()
    /**
     * Held as a field so removeCallbacks can cancel the pending hide by identity before a new one
     * is posted.
     */
    private val hideStreamStatusRunnable = Runnable {
        binding.streamStatus.visibility = View.GONE
    }

    ///Result launchers
    private val shareResult: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Make button clickable again when user returns from share sheet
        binding.shareButtonIcon.isEnabled = true
        // Runs for any result code once the chooser closes, so the view model hears about every
        // dismissal.
        transmitViewModel.processInput(TransmitViewEvent.OnShareDismissed)
    }
    /**
     * Registered during construction, as the Activity Result API requires it before the fragment
     * reaches CREATED.
     */
    private val permissionsResult: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        // BT and notification results are ignored here; only the remaining permissions decide whether to continue
        val permissionsGranted = it.filterKeys { key ->
            key != Manifest.permission.BLUETOOTH_CONNECT && key != Manifest.permission.POST_NOTIFICATIONS
        }.all { (_, value) -> value }

        // Example: {CAMERA=true, RECORD_AUDIO=true, BLUETOOTH_CONNECT=false} filters to two true
        // entries, so this passes and the screen resumes. An empty result also passes, because all
        // on an empty map is true.
        if (permissionsGranted) {
            // only proceed if both necessary permissions are
            // accepted (CAMERA and MIC)
            transmitViewModel.processInput(TransmitViewEvent.OnResume)
        } else {
            // Any denied camera or mic permission ends in the settings dialog, and both of its
            // buttons close the screen through finish.
            alertOnPermissionDenied()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment returns the root and the manager attaches it.
        binding = FragmentTransmitBinding.inflate(inflater, container, false)

        val mainActivity = requireActivity()
        hideStatusBars(mainActivity)

        // route the volume buttons to the voice call stream while transmitting
        savedVolumeControlStream = mainActivity.volumeControlStream
        // The prior stream saved just above is restored in onDestroyView, so this routing lasts
        // only while the view exists.
        mainActivity.volumeControlStream = AudioManager.STREAM_VOICE_CALL

        // Handle system back button action
        mainActivity.onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true){
                // Tied to viewLifecycleOwner and always enabled, so it consumes every system back
                // press while the view exists.
                override fun handleOnBackPressed() {
                    // With settings on top, back only pops settings and raises no event.
                    if (mainActivity.supportFragmentManager.findFragmentByTag("settings") != null) {
                        mainActivity.supportFragmentManager.popBackStack()
                        return
                    }
                    // While conceal mode is shown, back is swallowed with no event, so the stream
                    // keeps running behind the overlay.
                    if (concealModeIsActive() == false) transmitViewModel.processInput(
                        TransmitViewEvent.OnBackPressed
                    )
                }
            }
        )

        // Wires the clicks, starts collecting state and fetches the license, in that order.
        onCreateSetUp()

        listenForFragmentResults()

        // Removed again in onDestroyView, so it fires only while this view exists.
        parentFragmentManager.addOnBackStackChangedListener(this)

        // A special-key launch asks the view model to act on the new intent at once; onCreateSetUp
        // has already disabled the key receiver.
        if (calledFromSonimDeviceSpecialKey(arguments)) {
            transmitViewModel.processInput(TransmitViewEvent.OnNewIntent)
        }

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Starting before binding lets the service outlive the binding; binding runs on every
        // onStart because onStop unbinds.
        startTransmitService()
        bindTransmitService()
    }

    override fun onBackStackChanged() {
        // Treated as "settings shown" only when exactly one entry is on the stack, which is the
        // one showSettingsMenu pushes; popping back to zero changes nothing here.
        val settingsIsLaunched = parentFragmentManager.backStackEntryCount == 1
        if (settingsIsLaunched) {
            requireActivity().let {
                hideStatusBars(it)
                it.window.statusBarColor = it.resources.getColor(R.color.transparent, null)
            }
            binding.hamburgerButton.isEnabled = true
        }
    }

    /**
     * Both listeners are tied to this fragment's lifecycle, and their keys are plain strings
     * matched against whatever sets the result on the parent manager.
     */
    private fun listenForFragmentResults() {
        // Listener for go live action from settings menu
        parentFragmentManager.setFragmentResultListener("action", this) { _, _ ->
            parentFragmentManager.popBackStack()
            // Settings is popped first, then the view model is told to go on with an automatic
            // tune-in.
            transmitViewModel.processInput(TransmitViewEvent.OnSettingsResult(shouldTuneIn = true))
        }

        // Listener for main screen action from settings menu
        parentFragmentManager.setFragmentResultListener("MAIN_SCREEN", this) { _, _ ->
            parentFragmentManager.popBackStack()
            // Same as above, but without tuning in.
            transmitViewModel.processInput(TransmitViewEvent.OnSettingsResult(shouldTuneIn = false))
        }
    }

    private fun onCreateSetUp() {
        // top bar buttons set up
        binding.shareButtonIcon.setOnClickListener {
            // Every button only forwards an event; the view model decides what happens, and the
            // answer comes back as a uiEvent.
            transmitViewModel.processInput(TransmitViewEvent.OnShare)
        }
        binding.concealButton.setOnClickListener {
            transmitViewModel.processInput(TransmitViewEvent.OnConceal)
        }
        binding.hamburgerButton.setOnClickListener {
            transmitViewModel.processInput(TransmitViewEvent.OnHamburger)
        }
        // bottom bar buttons set up
        binding.cameraToggleButton.setOnClickListener {
            transmitViewModel.processInput(TransmitViewEvent.SwitchCamera)
        }
        binding.stopStreamingButton.setOnClickListener {
            transmitViewModel.processInput(TransmitViewEvent.OnStopStreaming)
        }
        binding.startStreamingButton.setOnClickListener {
            // Goes through goLive, the same Connect path that the retry and rebroadcast dialogs
            // use.
            goLive()
        }

        // auto-hide stream status message after 3 seconds
        binding.streamStatus.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            // Each text change cancels the pending hide, shows the label and schedules a hide in
            // 3000 ms. Example: texts set at 0 s and 2 s leave the label up until 5 s.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                binding.streamStatus.removeCallbacks(hideStreamStatusRunnable)
                binding.streamStatus.visibility = View.VISIBLE
                binding.streamStatus.postDelayed(hideStreamStatusRunnable, 3000)
            }
            override fun afterTextChanged(p0: Editable?) {}
        })

        // hide share tooltip if user clicks on it
        binding.tooltipShare.setOnClickListener {
            binding.tooltipShare.visibility = View.GONE
        }

        // A special-key launch disables the key receiver while this screen handles the press; a
        // BroadcastError turns it back on.
        if (calledFromSonimDeviceSpecialKey(arguments)) {
            disableSonimBroadcastReceiver()
        }

        // The collector is set up before fetchLicense so the states the fetch produces have a
        // consumer; collection itself starts at STARTED.
        setupObservers()

        // Start ViewModel flow
        fetchLicense()
    }

    /**
     * Does not remove this fragment itself; it only publishes a result for whoever listens on
     * TRANSMIT_FRAGMENT_REQUEST_KEY. Example: finish(true) sends action "TUNE_IN" with RESULT_OK,
     * and finish() sends an empty bundle.
     */
    private fun finish(shouldAutomaticallyTuneIn: Boolean = false) {
        val args = bundleOf()
        if (shouldAutomaticallyTuneIn == true) {
            args.putString("action", "TUNE_IN")
            args.putInt(TRANSMIT_FRAGMENT_EXTRA_RESULT, Activity.RESULT_OK)
        }

        setFragmentResult(TRANSMIT_FRAGMENT_REQUEST_KEY, args)
    }

    private fun setupObservers() {
        lifecycleScope.launch {
            // Collection runs only while STARTED: it is cancelled at onStop and restarted at
            // onStart, when the current state is rendered again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                transmitViewModel.uiData.collect { newState ->
                    Timber.d(newState.toString())
                    newState.channelNumber.also {
                        // A null channel shows the placeholder string; otherwise Utils formats the
                        // raw number.
                        binding.roomNameTextview.text = it?.let { Utils.formattedChannelNumber(it) } ?: getString(R.string.channel_number_placeholder)
                    }

                    // The viewer count is shown only while the room is Connected and hidden in
                    // every other state.
                    val isConnected = newState.roomState.roomConnection == RoomConnection.Connected

                    binding.numViewersTextview.visibility = if (isConnected) View.VISIBLE else View.GONE
                    setViewerCount(newState.roomState.participantCount)

                    // Start/End Streaming Buttons
                    binding.startStreamingButton.isEnabled = !newState.isLoading
                    // While loading, both stream buttons ignore taps and are dimmed to 0.75 alpha
                    // below.
                    binding.stopStreamingButton.isEnabled = !newState.isLoading

                    val transmitIsInLobby= newState.roomState.roomConnection == RoomConnection.Lobby
                    // Example: in Lobby and not recording, start is VISIBLE and stop INVISIBLE. In
                    // Lobby while recording, or in any other room state, the two swap. INVISIBLE
                    // keeps their layout space.
                    val shouldShowStartStreamButton = transmitIsInLobby && !newState.isRecording

                    binding.startStreamingButton.visibility = if (shouldShowStartStreamButton) View.VISIBLE else View.INVISIBLE

                    binding.startStreamingButton.alpha = if (newState.isLoading) 0.75F else 1F
                    binding.stopStreamingButton.alpha = if (newState.isLoading) 0.75F else 1F

                    binding.stopStreamingButton.visibility = if (shouldShowStartStreamButton) View.INVISIBLE else View.VISIBLE



                    // Camera Toggle Button
                    binding.cameraToggleButton.isEnabled = newState.isCameraReady

                    // Loader
                    binding.circleLoader.visibility = if (newState.isLoading) View.VISIBLE else View.GONE

                    // Muted UI
                    binding.transmitMutedLabel.visibility = if (newState.isMuted) View.VISIBLE else View.GONE

                    // Status Text
                    val streamStatusText = getString(newState.statusMessageRes)
                    // Assigning only on change keeps repeated emissions from firing the
                    // TextWatcher, which would restart the 3-second hide timer each time.
                    if (binding.streamStatus.text.toString() != streamStatusText) {
                        binding.streamStatus.text = streamStatusText
                    }

                    // Share Button
                    binding.shareButtonIcon.isEnabled = !newState.isLoading
                    // Share follows the same loading rule; the share callback re-enables the icon
                    // when the user returns.
                    binding.shareButtonIcon.alpha = if (!newState.isLoading) 1F else 0.75F

                    // Video View Setup
                    binding.primaryVideoView.setMirror(newState.isMirrored)
                    binding.primaryVideoView.setBackgroundColor(
                        if (newState.isCameraReady) Color.TRANSPARENT else 0xFF7F7F7F.toInt()
                    )

                    // Share Tooltip
                    if (newState.shouldShowShareTooltip) {
                        // showShareTooltip clears the flag in the view model, so the tooltip
                        // appears once instead of on every emission.
                        showShareTooltip()
                    }

                    // Video Track
                    try {
                        // addSink runs on every emission for the current track; an
                        // IllegalStateException is only logged, so rendering goes on.
                        newState.videoTrack?.addSink(binding.primaryVideoView)
                    } catch (e: IllegalStateException) {
                        Timber.e("Could not add video sink to video track")
                    }

                    // The state's one-shot action is dispatched here, and each branch runs once
                    // before handledUiEvent acknowledges it.
                    when (val uiEvent = newState.uiEvent) {
                        TransmitUiEvent.Conceal -> {
                            // The returned instance is stored so ExitConceal can remove that same
                            // fragment.
                            concealFragment = enterConcealMode()
                        }
                        TransmitUiEvent.ExitConceal -> {
                            // Only the stored instance is removed; if it is already null, the
                            // branch just clears the field.
                            concealFragment?.let {
                                childFragmentManager.beginTransaction().apply {
                                    remove(it)
                                    commit()
                                }
                            }
                            concealFragment = null
                        }
                        TransmitUiEvent.LocalRecording -> {
                            showLocalRecordingPrompt()
                        }
                        TransmitUiEvent.Settings -> {
                            if (newState.channelNumber != null) {
                                showSettingsMenu(newState.channelNumber)
                            }
                        }
                        TransmitUiEvent.Share -> {
                            newState.channelNumber?.let {
                                val formattedChannel = Utils.formattedChannelNumber(newState.channelNumber)
                                shareChannel(formattedChannel, it)
                            }
                        }
                        is TransmitUiEvent.Finish -> {
                            // Foreground mode is dropped before the result is published, so the
                            // service leaves foreground before the screen is replaced.
                            transmitForegroundService?.isForeground(false, newState.canConceal)
                            finish(uiEvent.shouldTuneIn)
                        }
                        TransmitUiEvent.BackPressed -> {
                            // Back confirms before stopping, releases the tracks and then finishes
                            // the screen.
                            showStopStreamingDialog(true, shouldReleaseTracks = true) {
                                transmitForegroundService?.isForeground(false, newState.canConceal)
                            }
                        }
                        TransmitUiEvent.StopStream -> {
                            // The stop button stops the stream but keeps the screen, so the user
                            // stays in the lobby.
                            showStopStreamingDialog(shouldFinish = false) {
                                transmitForegroundService?.isForeground(false, newState.canConceal)
                            }
                        }
                        TransmitUiEvent.PermissionsDenied -> {
                            // Reruns the permission flow, which either launches the system request
                            // or goes straight to the settings dialog.
                            permissionRequest()
                        }
                        TransmitUiEvent.PauseStream -> {
                            // Foreground mode is dropped first, then the stream is paused; resume
                            // below only calls resumeStream.
                            transmitForegroundService?.isForeground(false, newState.canConceal)
                            transmitForegroundService?.pauseStream()
                        }
                        TransmitUiEvent.ResumeStream -> {
                            transmitForegroundService?.resumeStream()
                        }
                        TransmitUiEvent.ForegroundNotification -> {
                            transmitForegroundService?.isForeground(true, newState.canConceal)
                        }
                        is TransmitUiEvent.BroadcastError -> {
                            // Both listeners are passed by position to ActionableDialog: one
                            // reconnects through goLive, the other refetches the license.
                            val onRetry: DialogInterface.OnClickListener =
                                DialogInterface.OnClickListener { _, _ -> goLive() }

                            val onFetchLicense = DialogInterface.OnClickListener { _, _ ->
                                fetchLicense()
                            }

                            // getString and childFragmentManager need the fragment to be attached,
                            // so the dialog is skipped when it is not.
                            if (isAdded) {
                                ActionableDialog(
                                    getString(R.string.transmit_connection_error_title),
                                    uiEvent.messageRes?.let { getString(it) }
                                        ?: getString(R.string.transmit_connect_generic_message),
                                    onRetry,
                                    onFetchLicense
                                )
                                    .show(childFragmentManager, null)
                            }
                            // Runs whether or not the dialog was shown, so a later special-key
                            // press can reach the app again.
                            enableSonimBroadcastReceiver()
                        }
                        TransmitUiEvent.DisconnectedFromBroadcastError -> {
                            if (isAdded) {
                                val dialog = ActionableDialog(
                                    getString(R.string.disconnected_from_error_title),
                                    getString(R.string.transmit_disconnected_from_error_message),
                                    onNegativeButtonClickListener = { _, _ ->
                                        transmitViewModel.processInput(TransmitViewEvent.OnDeclineToRebroadcast)
                                    },
                                    onPositiveButtonClickListener = { _, _ ->
                                        goLive()
                                    },
                                    negativeButtonText = R.string.No,
                                    positiveButtonText = R.string.Yes
                                )
                                // Not cancelable, so the user must pick Yes (reconnect) or No
                                // (OnDeclineToRebroadcast).
                                dialog.isCancelable = false
                                dialog.show(childFragmentManager, null)
                            }
                        }
                        TransmitUiEvent.ConcealUpgrade -> {
                            // Only tells the user; no event is sent to the view model.
                            toastLong(
                                requireActivity(),
                                getString(R.string.free_user_call_to_action_conceal)
                            )
                        }
                        TransmitUiEvent.MuteConfirmation -> {
                            // Unmute clears the mute preference through the view model; Stay muted
                            // has no listener and only closes the dialog.
                            AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                                .setTitle(R.string.dialog_mute_confirmation_title)
                                .setMessage(R.string.dialog_mute_confirmation_message)
                                .setCancelable(false)
                                .setPositiveButton(R.string.action_unmute) { _, _ ->
                                    transmitViewModel.updateMutePreference(false)
                                }
                                .setNegativeButton(R.string.action_stay_muted, null)
                                .show()
                        }
                        else -> Unit
                    }
                    // Runs after every emission, including those with no uiEvent (the else
                    // branch), so no action is handled twice.
                    transmitViewModel.handledUiEvent()
                }
            }
        }
    }

    private fun permissionRequest() {
        // Camera and mic are always requested. Example: API 33 adds BLUETOOTH_CONNECT and
        // POST_NOTIFICATIONS, for four permissions; API 30 requests only these two.
        val permissions = mutableListOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS)
        }

        val alertForSettings = permissions
            .filter {
                // Only camera and mic decide the route, matching the filter in the result
                // callback.
                it != Manifest.permission.BLUETOOTH_CONNECT  &&
                it != Manifest.permission.POST_NOTIFICATIONS
            } // BT and notification permissions do not take part in this check
            .any { permission ->
                shouldShowRequestPermissionRationale(permission)
            } // any required permission that needs a rationale sends the user to the settings alert

        // If either camera or mic reports that a rationale should be shown, the system request is
        // skipped and the settings dialog appears instead.
        if (alertForSettings) {
            alertOnPermissionDenied()
        } else {
            permissionsResult.launch(permissions.toTypedArray())
        }
    }

    private fun showSettingsMenu(channelNumber: String) {
        // Replaces the transmit container with settings and passes it the raw channel number and
        // launch markers.
        parentFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            replace(
                binding.transmitContainer.id,
                SettingsFragment::class.java,
                bundleOf(
                    "UnformattedChannelNumber" to channelNumber,
                    "action" to "GO_LIVE",
                    SettingsFragment.SETTINGS_LAUNCHED_BY_EXTRA_KEY to SettingsFragment.SETTINGS_LAUNCHED_BY_TRANSMIT_FRAGMENT
                ),
                "settings"
            )
            // The back-stack entry brings the count to 1, which onBackStackChanged reacts to, and
            // gives the back handler and result listeners an entry to pop.
            addToBackStack(null)
            commit()
        }
    }

    private fun showLocalRecordingPrompt() {
        // The answer goes back as OnLocalRecordingAskPromptResponse, with shouldCapture true for
        // Yes and false for No.
        val dialog = ActionableDialog(
            title = getString(R.string.recording_in_hd),
            body = getString(R.string.local_recording_ask_prompt_description),
            onNegativeButtonClickListener = { _, _ ->
                transmitViewModel.processInput(TransmitViewEvent.OnLocalRecordingAskPromptResponse(shouldCapture = false))
            },
            onPositiveButtonClickListener = { _, _ ->
                transmitViewModel.processInput(TransmitViewEvent.OnLocalRecordingAskPromptResponse(shouldCapture = true))
            },
            negativeButtonText = R.string.No,
            positiveButtonText = R.string.Yes
        )
        // Not cancelable, so one of the two answers is always sent.
        dialog.isCancelable = false
        dialog.show(childFragmentManager, null)
    }

    /**
     * Callable from outside this fragment: it writes the flag into the existing arguments and then
     * reruns the check. When arguments is null, the write is skipped, the check returns false and
     * nothing happens.
     */
    internal fun handleSonimDeviceSpecialKey() {
        arguments?.putBoolean(SONIM_YELLOW_KEY_BROADCAST_SWITCH, true)
        if (calledFromSonimDeviceSpecialKey(arguments)) {
            transmitViewModel.processInput(TransmitViewEvent.OnNewIntent)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume are forwarded as events; the view model decides what they mean for the
        // stream.
        transmitViewModel.processInput(TransmitViewEvent.OnPause)
    }

    override fun onStop() {
        super.onStop()
        // Only unbinds; the started service keeps running until onDestroyView stops it.
        unbindTransmitService()
    }

    override fun onResume() {
        super.onResume()
        transmitViewModel.processInput(TransmitViewEvent.OnResume)
    }

    /**
     * Cleanup runs before super: the volume stream is restored, the service stopped and the
     * listener removed.
     */
    override fun onDestroyView() {
        concealFragment = null
        requireActivity().volumeControlStream = savedVolumeControlStream
        stopTransmitService()
        parentFragmentManager.removeOnBackStackChangedListener(this)
        super.onDestroyView()
    }

    private fun fetchLicense() {
        transmitViewModel.fetchLicense()
    }

    /**
     * Presence is enough: an argument stored as false still counts as a special-key launch.
     */
    private fun calledFromSonimDeviceSpecialKey(args: Bundle?): Boolean {
        return if (args != null) {
            args.containsKey(SONIM_YELLOW_KEY_BROADCAST_SWITCH)
        } else false
    }

    private fun disableSonimBroadcastReceiver() {
        transmitViewModel.disableSonimBroadcastReceiver()
    }

    private fun enableSonimBroadcastReceiver() {
        transmitViewModel.enableSonimBroadcastReceiver()
    }

    /** Alert dialog for asking users to go to settings when permission is denied (previously) */
    private fun alertOnPermissionDenied() {
        val dialog =
            ActionableDialog(
                getString(R.string.permission_denied),
                getString(R.string.permissions_needed),
                { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    // Cancel: shows an explanation toast, then finishes with no tune-in.
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.permission_denied_explanation),
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                },
                { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    // Opens this app's system details page by its fixed package string, then
                    // finishes the screen.
                    startActivity(
                        Intent().apply {
                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            data = Uri.fromParts("package", "com.melmeza.video_10_21", null)
                        }
                    )
                    finish()
                },
                R.string.cancel,
                R.string.permission_settings_button_text
            )
        dialog.isCancelable = false
        dialog.show(childFragmentManager, null)
    }

    /**
     * Shared entry point for the start button and the retry and rebroadcast buttons of the error
     * dialogs.
     */
    private fun goLive() {
        transmitViewModel.processInput(TransmitViewEvent.Connect)
    }

    private fun showStopStreamingDialog(
        shouldFinish: Boolean,
        shouldReleaseTracks: Boolean = false,
        onStopStream: () -> Unit,
    ) {
        // Not cancelable, so only Yes or No closes it; No does nothing.
        AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setTitle(getString(R.string.stop_streaming))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.Yes)) { _, _ ->
                // The stream is stopped first, also when the screen then closes.
                stopStreaming(shouldReleaseTracks, onStopStream)
                // Finishing comes after stopStreaming, so the Disconnect event is sent before the
                // result is published.
                if (shouldFinish) {
                    finish()
                }
            }
            .setNegativeButton(getString(R.string.No)) { _, _ -> }
            .show()
    }

    private fun showShareTooltip() {
        binding.tooltipShare.visibility = View.VISIBLE
        transmitViewModel.updateShouldShowShareChannelTooltip(false)
        // The hide runs 8000 ms later on the main looper, whatever else has happened to the
        // tooltip.
        val handler = Handler(requireActivity().mainLooper)
        handler.postDelayed({
            binding.tooltipShare.visibility = View.GONE
        }, 8000)
    }

    /** runs the stop callback and disconnects from the room */
    private fun stopStreaming(shouldReleaseTracks: Boolean = false, onStopStream: () -> Unit) {
        // The caller's callback (usually dropping foreground mode) runs before the Disconnect
        // event, with shouldReleaseTracks passed through.
        onStopStream()
        transmitViewModel.processInput(TransmitViewEvent.Disconnect(shouldReleaseTracks))
    }

    private fun enterConcealMode(): ConcealFragment {
        // The delegate is set before commit, so didExitConcealMode can reach this fragment once
        // the child is live.
        val fragment = ConcealFragment()
        fragment.setDelegate(this)
        childFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            // add, not replace, lays the conceal child over the transmit content in the same
            // container.
            add(
                binding.transmitContainer.id,
                fragment,
                CONCEAL_MODE_TAG
            )
            commit()
        }
        return fragment
    }

    private fun concealModeIsActive(): Boolean {
        // True only when a child with the tag is found and added; a missing fragment yields null,
        // which compares as false.
        return childFragmentManager.findFragmentByTag(CONCEAL_MODE_TAG)?.isAdded == true
    }

    private fun setViewerCount(numberOfViewers: Int) {
        // Example: 1 gives "Viewer"; 0 and 2 give "Viewers", and the suffix is formatted into the
        // template with the count.
        val viewerSuffix = if (numberOfViewers == 1) "Viewer" else "Viewers"
        binding.numViewersTextview.text =
            getString(R.string.num_viewers_template, numberOfViewers, viewerSuffix)
    }

    /** Fires intent to allow users to share their channel. */
    private fun shareChannel(formattedChannelNumber: String, unformattedChannelNumber: String) {
        // A plain-text ACTION_SEND whose body holds both the formatted and the raw channel number,
        // with an empty subject.
        Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_SUBJECT, "")

            putExtra(
                Intent.EXTRA_TEXT,
                getString(
                    R.string.share_message,
                    formattedChannelNumber,
                    unformattedChannelNumber
                )
            )
            type = "text/plain"
            // Launched through shareResult, so the return from the chooser re-enables the icon and
            // sends OnShareDismissed.
            shareResult.launch(Intent.createChooser(this, "Share"))
        }
    }

    override fun didExitConcealMode() {
        // Called by the conceal child through the delegate; the view model answers with
        // ExitConceal, which removes the child.
        transmitViewModel.processInput(TransmitViewEvent.OnExitConcealMode)
    }

    ///Transmit service methods
    private fun startTransmitService() {
        // Uses the application context so the service is not tied to this fragment's view.
        val intent = Intent(requireActivity().applicationContext, TransmitForegroundService::class.java)
        requireActivity().startService(intent)
    }

    private fun bindTransmitService() {
        // The service is bound with BIND_IMPORTANT through the shared connection object.
        val intent = Intent(requireActivity().applicationContext, TransmitForegroundService::class.java)
        // Bound from the request on, so onStop unbinds even before the connection arrives.
        isTransmitServiceBound = requireActivity().bindService(intent, transmitServiceConnection, Context.BIND_IMPORTANT)
    }

    private fun unbindTransmitService() {
        // The guard stops unbindService from being called twice or without a bind, which would
        // throw IllegalArgumentException.
        if (isTransmitServiceBound) {
            requireActivity().unbindService(transmitServiceConnection)
            isTransmitServiceBound = false
        }
    }

    private fun stopTransmitService() {
        val intent = Intent(requireActivity().applicationContext, TransmitForegroundService::class.java)
        // Ends the service started in onStart; by now onStop has already unbound it.
        requireActivity().stopService(intent)
    }

    private inner class TransmitServiceConnection : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The binder is cast to TransmitServiceBinder to reach the service instance directly.
            transmitForegroundService = (service as TransmitForegroundService.TransmitServiceBinder).service
            isTransmitServiceBound = true
            // Tells the view model the service is reachable, so later uiEvents can act on it.
            transmitViewModel.processInput(TransmitViewEvent.OnServiceConnected)
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // Clears only the flag, so the next onStop skips unbindService.
            isTransmitServiceBound = false
        }
    }
}
