/*
 * Shows a live channel from the remote broadcaster and keeps the screen in step with
 * ListenViewModel. onCreateView saves the activity's volume stream and orientation, wires the
 * buttons, and takes the channel number from the last path segment of the Uri argument. It then
 * collects uiData while the view is at least STARTED, redraws the views and acts on the one-shot
 * listenUiEvent, clearing it after each emission. Outcomes go to the parent through
 * setFragmentResult under LISTEN_FRAGMENT_REQUEST_KEY. onDestroyView undoes what onCreateView set
 * up, and a renderer listener turns the screen to match the shape of the incoming video frames.
 */
package com.melmeza.video_10_21.Fragments.VideoViewing

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.melmeza.video_10_21.Activities.Main.MainActivity
import com.melmeza.video_10_21.Activities.Main.UserLeaveHintListener
import com.melmeza.video_10_21.Fragments.Settings.SettingsFragment
import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.Services.SDK.RoomConnection
import com.melmeza.video_10_21.Utils.PictureInPictureUtil
import com.melmeza.video_10_21.Utils.Utils
import com.melmeza.video_10_21.Utils.hideStatusBars
import com.melmeza.video_10_21.Utils.toastLong
import com.melmeza.video_10_21.databinding.FragmentListenBinding
import com.twilio.video.VideoScaleType
import kotlinx.coroutines.launch
import org.kodein.di.DIAware
import org.kodein.di.android.x.closestDI
import org.kodein.di.android.x.viewmodel.viewModel
import timber.log.Timber
import tvi.webrtc.RendererCommon

/**
 * It listens to back-stack changes so it can restore its look when it is on top again, and to the
 * activity's leave hint so it can ask for picture-in-picture.
 */
class ListenFragment : Fragment(), DIAware,
    FragmentManager.OnBackStackChangedListener, UserLeaveHintListener {

    override val di by closestDI()

    private lateinit var binding: FragmentListenBinding

    /**
     * Holds the activity's volume stream from before this view existed; it is written in
     * onCreateView and given back in onDestroyView.
     */
    private var savedVolumeControlStream = 0

    /**
     * The orientation listener below overwrites requestedOrientation while video plays, so this
     * saved value is the one restored when the view is destroyed.
     */
    private var savedRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    private val listenViewModel: ListenViewModel by viewModel()

    /**
     * The chooser's result only re-enables the share button, which shareChannel disables before
     * launching, so taps cannot open a second chooser while one is open.
     */
    private val shareResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
    {
        binding.shareButton.isEnabled = true
    }

    /**
     * The grant result is not read; this request is only launched from the PermissionsDenied
     * event.
     */
    private val bluetoothPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        }

    companion object {
        const val LISTEN_FRAGMENT_TAG = "LISTEN_FRAGMENT_TAG"
        /**
         * Argument key for a Uri whose last path segment is taken as the channel number.
         */
        const val LISTEN_FRAGMENT_EXTRA_CHANNEL_NUMBER = "LISTEN_FRAGMENT_EXTRA_CHANNEL_NUMBER"
        /**
         * Key for the RESULT_OK or RESULT_CANCELED int in result bundles sent to the parent.
         */
        const val LISTEN_FRAGMENT_EXTRA_RESULT = "LISTEN_FRAGMENT_EXTRA_RESULT"
        /**
         * Request key for every result this fragment sends back to its parent.
         */
        const val LISTEN_FRAGMENT_REQUEST_KEY = "LISTEN_FRAGMENT_REQUEST_KEY"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is set here before anything else, since the listeners and collector below
        // all read it.
        binding = FragmentListenBinding.inflate(inflater, container, false)

        val activity = requireActivity()
        // Only MainActivity gets the leave-hint hook; under any other activity onUserLeaveHint is
        // not wired here, so picture-in-picture is never requested that way.
        if (activity is MainActivity) {
            activity.userLeaveHintListener = this
        }

        with (activity) {
            // The activity's volume stream and orientation are saved so onDestroyView can put them
            // back; while listening, the hardware volume keys control the voice-call stream.
            savedVolumeControlStream = volumeControlStream
            savedRequestedOrientation = requestedOrientation
            volumeControlStream = AudioManager.STREAM_VOICE_CALL
            hideStatusBars(activity)
        }

        setEventListeners()

        setVideoOrientationChangeListener()

        // The typed getParcelable overload exists from Android 13; the untyped call covers older
        // releases.
        val channelUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(
                LISTEN_FRAGMENT_EXTRA_CHANNEL_NUMBER,
                Uri::class.java
            )
        } else {
            arguments?.getParcelable<Uri>(LISTEN_FRAGMENT_EXTRA_CHANNEL_NUMBER)
        }

        // For example a Uri with path /channel/12345 gives "12345"; with no argument no number is
        // set and the title falls back to the placeholder string.
        val number = channelUri?.pathSegments?.last()
        number?.let { listenViewModel.setChannelNumber(it) }


        // Tied to viewLifecycleOwner, the collection ends with the view, stops below STARTED and
        // starts again each time the view returns to STARTED.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {

                listenViewModel.uiData.collect { uiData ->

                    val isInPictureInPictureMode = requireActivity().isInPictureInPictureMode

                    // A count of 1 fills the template with "Viewer"; 0 or 3 give "Viewers".
                    val numParticipants = getString(R.string.num_viewers_template,
                        uiData.roomState.participantCount,
                        if (uiData.roomState.participantCount == 1) "Viewer" else "Viewers")

                    binding.numViewersTextview.text = numParticipants

                    with(binding) {
                        // In picture-in-picture the navigation, divider and disconnect controls
                        // are hidden; the mode is read per emission, so a mode change shows only
                        // when uiData emits again.
                        navigationContainer.visibility = if (!isInPictureInPictureMode) View.VISIBLE else View.GONE

                        divider.visibility = if (!isInPictureInPictureMode) View.VISIBLE else View.GONE

                        disconnectButton.visibility = if (!isInPictureInPictureMode) View.VISIBLE else View.GONE

                        numViewersTextview.visibility = when (uiData.roomState.roomConnection) {
                            RoomConnection.Connected -> View.VISIBLE
                            else -> View.GONE
                        }

                        // The overlay appears only once loading is over and no broadcaster is
                        // present; while loading, only the circle loader shows.
                        overlayView.visibility = if (!uiData.isLoading && !uiData.roomState.broadcasterPresent) View.VISIBLE else View.GONE

                        contentVideo.primaryVideoView.visibility = if (uiData.roomState.broadcasterPresent) View.VISIBLE else View.GONE

                        roomNameTextview.text = uiData.channelNumber ?: getString(R.string.channel_number_placeholder)

                        circleLoader.visibility = if (uiData.isLoading) View.VISIBLE else View.GONE

                        // The view is added as a sink on every emission that carries a track.
                        uiData.remoteVideoTrack?.addSink(contentVideo.primaryVideoView)
                    }

                    // listenUiEvent is a one-shot signal carried in the state; each branch acts
                    // once per emission because uiEventHandled below clears it.
                    when (uiData.listenUiEvent) {
                        ListenUiEvent.PermissionsDenied -> {
                            // BLUETOOTH_CONNECT is a runtime permission from Android 12 on
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                bluetoothPermission.launch(Manifest.permission.BLUETOOTH_CONNECT)
                            }
                        }

                        ListenUiEvent.PermissionsGranted -> {
                            // NO OP
                        }

                        ListenUiEvent.Finish -> {
                            // Finish and Cancelled differ only in the result code handed to
                            // setResultAndFinish.
                            setResultAndFinish(Activity.RESULT_OK)
                        }

                        ListenUiEvent.Cancelled -> {
                            setResultAndFinish(Activity.RESULT_CANCELED)
                        }

                        ListenUiEvent.Share -> {
                            // orEmpty passes an empty string to the formatter when no channel
                            // number is set.
                            val channelNumber = Utils.formattedChannelNumber(uiData.channelNumber.orEmpty())

                            shareChannel(
                                getString(R.string.share_message, channelNumber, uiData.channelNumber)
                            )
                        }

                        ListenUiEvent.ChannelNumber -> {
                            try {
                                val fragment = ChannelNumberFragment()
                                // show can throw IllegalStateException once the fragment manager
                                // has saved its state; that case is logged through the view model
                                // instead of crashing.
                                fragment.show(childFragmentManager, "")
                            } catch (exception: IllegalStateException) {
                                listenViewModel.logErrorEvent()
                            }
                        }

                        ListenUiEvent.ConnectError -> {
                            // The isAdded check keeps requireActivity from throwing if the
                            // fragment was detached before this emission was handled.
                            if (isAdded) {
                                AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
                                    .setTitle(getString(R.string.transmit_connection_error_title))
                                    .setMessage(getString(R.string.transmit_connect_generic_message))
                                    .setPositiveButton(getString(R.string.OK), null)
                                    .show()
                            }
                        }

                        ListenUiEvent.DisconnectError -> {
                            if (isAdded) {
                                AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
                                    .setTitle(getString(R.string.disconnected_from_error_title))
                                    .setMessage(getString(R.string.listen_disconnected_from_error_message))
                                    .setPositiveButton(getString(R.string.OK), null)
                                    .show()
                            }
                        }

                        ListenUiEvent.PictureInPictureUpgrade -> {
                            toastLong(
                                requireActivity(),
                                getString(R.string.free_user_call_to_action_pip)
                            )
                        }

                        ListenUiEvent.PictureInPictureStart -> {
                            startPictureInPicture()
                        }

                        ListenUiEvent.GoLiveAfterDisconnecting -> {
                            // The listen entry is popped first, then the parent is told to go live
                            // with RESULT_OK.
                            parentFragmentManager.popBackStack()
                            setFragmentResult(
                                LISTEN_FRAGMENT_REQUEST_KEY,
                                bundleOf(
                                    "action" to "GO_LIVE",
                                    LISTEN_FRAGMENT_EXTRA_RESULT to Activity.RESULT_OK
                                )
                            )
                        }

                        else -> {

                        }
                    }

                    // always reset the event
                    listenViewModel.uiEventHandled()
                }
            }
        }

        // Added once per view and removed in onDestroyView, so recreated views do not stack
        // listeners.
        parentFragmentManager.addOnBackStackChangedListener(this)

        listenForFragmentResults()

        // Back closes the settings screen when it is on top; otherwise it asks the view model for
        // a result, the same as the disconnect button. The callback is dropped with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (parentFragmentManager.findFragmentByTag("settings") != null) {
                    parentFragmentManager.popBackStack()
                } else {
                    listenViewModel.setResult()
                }
            }

        })

        return binding.root
    }

    private fun shareChannel(textToShare: String) {
        // The share text goes out with an empty subject through a chooser titled "Share".
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_SUBJECT, "")
            putExtra(Intent.EXTRA_TEXT, textToShare)
            type = "text/plain"
        }

        binding.shareButton.isEnabled = false
        shareResult.launch(Intent.createChooser(sendIntent, "Share"))
    }

    override fun onResume() {
        super.onResume()
        // The view model is told each time the fragment resumes.
        listenViewModel.onResume()
    }

    override fun onBackStackChanged() {
        // When only 1 fragment is available, this fragment becomes active.
        // Restore the visual state of the fragment.
        if (parentFragmentManager.backStackEntryCount == 1) {
            val activity = requireActivity()
            hideStatusBars(activity)
            activity.window.statusBarColor = activity.resources.getColor(R.color.transparent, null)
            binding.hamburgerButton.isEnabled = true
        }
    }

    private fun listenForFragmentResults() {

        // An "action" result disconnects with true; these listeners are bound to this fragment's
        // lifecycle.
        parentFragmentManager.setFragmentResultListener("action", this) { _, _ ->
            listenViewModel.disconnect(true)
        }

        // "MAIN_SCREEN" pops the top entry, disconnects and sends an empty bundle, so the parent
        // gets no LISTEN_FRAGMENT_EXTRA_RESULT in that case.
        parentFragmentManager.setFragmentResultListener("MAIN_SCREEN", this) { _, _ ->
            parentFragmentManager.popBackStack()
            listenViewModel.disconnect()
            setFragmentResult(LISTEN_FRAGMENT_REQUEST_KEY, bundleOf())
        }

    }

    private fun setEventListeners() {
        with(binding) {
            shareButton.setOnClickListener {
                listenViewModel.onShare()
            }

            hamburgerButton.setOnClickListener {
                // Stays disabled until onBackStackChanged enables it again, so repeated taps
                // cannot push several settings screens.
                hamburgerButton.isEnabled = false
                val trans = parentFragmentManager.beginTransaction()
                // The "settings" tag is what back handling and onUserLeaveHint look up to tell
                // whether settings is on top.
                trans.replace(
                    listenContainer.id,
                    SettingsFragment::class.java, bundleOf(
                        "action" to "TUNE_IN",
                        SettingsFragment.SETTINGS_LAUNCHED_BY_EXTRA_KEY to SettingsFragment.SETTINGS_LAUNCHED_BY_LISTEN_FRAGMENT
                    ),
                    "settings"
                )
                trans.addToBackStack(null)
                trans.commit()
            }

            disconnectButton.setOnClickListener {
                listenViewModel.setResult()
            }
        }
    }

    private fun setResultAndFinish(canceledOrOk: Int) {
        // Disconnect is requested before the result is sent, so the parent hears the outcome only
        // after the disconnect has been started.
        listenViewModel.disconnect()

        // canceledOrOk(RESULT_CANCELED or RESULT_OK)
        setFragmentResult(LISTEN_FRAGMENT_REQUEST_KEY, bundleOf(LISTEN_FRAGMENT_EXTRA_RESULT to canceledOrOk))
    }

    override fun onDestroyView() {
        // Undoes onCreateView: leave-hint hook, volume stream and orientation, then renderer and
        // sink, then the back-stack listener.
        val activity = requireActivity()

        if (activity is MainActivity) {
            activity.userLeaveHintListener = null
        }

        with (activity) {
            volumeControlStream = savedVolumeControlStream
            requestedOrientation = savedRequestedOrientation
        }

        with (binding) {
            // This clears the renderer listener set in setVideoOrientationChangeListener, which
            // refers to binding, and takes the destroyed view off the track it was added to.
            contentVideo.primaryVideoView.setListener(null)
            listenViewModel.uiData.value.remoteVideoTrack?.removeSink(contentVideo.primaryVideoView)
        }

        parentFragmentManager.removeOnBackStackChangedListener(this)
        super.onDestroyView()
    }

    override fun onUserLeaveHint() {
        // isVisible is false when the fragment is hidden or not added, so the hint is ignored
        // then.
        if (isVisible) {
            // This method is called when a user is leaving the app without them
            // explicitly putting the app in the background. Generally this is
            // for activity navigation away from this activity or leaving the app
            // via the home button.
            if (parentFragmentManager.findFragmentByTag("settings") == null) {
                // only enter PiP if the settings screen is not shown on top
                listenViewModel.startPictureInPictureMode()
            }
        }
    }

    private fun startPictureInPicture() {
        // enterPictureInPictureMode with params exists from Android 8.0 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Logs the boolean the activity returns; params the system rejects raise
                // IllegalArgumentException, which is logged instead of crashing.
                Timber.i("PiP started: ${activity?.enterPictureInPictureMode(PictureInPictureUtil.getPictureInPictureParams(binding.root))}")
            } catch (e: IllegalArgumentException) {
                Timber.e(e, "Could not start PiP")
            }
        } else {
            Timber.i("PiP not supported on devices running Android M and lower")
        }
    }


    private fun setVideoOrientationChangeListener() {
        binding.contentVideo.primaryVideoView.setListener(object : RendererCommon.RendererEvents {

            // Starting at portrait means a first portrait frame changes nothing while a first
            // landscape or square frame switches the screen.
            private var currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

            override fun onFirstFrameRendered() {
                Timber.tag("xxx_FIRST_FRAME").d(binding.contentVideo.primaryVideoView.videoScaleType.toString())
            }

            override fun onFrameResolutionChanged(frameWidth: Int, frameHeight: Int, rotation: Int) {
                Timber.tag("xxx_DIMENSION_CHANGED").d("width: $frameWidth height: $frameHeight rotation: $rotation")

                // For example 1280x720 counts as landscape and gets ASPECT_FIT, 720x1280 is
                // portrait with ASPECT_FILL, and a square frame counts as landscape.
                val landscapeOrientation = frameWidth >= frameHeight

                val orientation = if (landscapeOrientation) {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }

                // Acting only on a change keeps frames of the same shape from requesting the
                // orientation again.
                if (currentOrientation != orientation) {
                    currentOrientation = orientation

                    val activity = requireActivity()
                    activity.requestedOrientation = currentOrientation

                    // set the video scale type on the main ui thread
                    activity.runOnUiThread {
                        with(binding) {
                            val scaleType = if (landscapeOrientation) VideoScaleType.ASPECT_FIT else VideoScaleType.ASPECT_FILL
                            contentVideo.primaryVideoView.videoScaleType = scaleType
                        }

                    }

                }
            }
        })
    }
}
