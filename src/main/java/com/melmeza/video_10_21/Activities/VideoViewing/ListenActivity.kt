/*
 * Plays a viewer's live channel: it reads a connection response from the launching intent, builds
 * a ViewerConnection that renders into the primary video view and overlay, and answers that
 * connection's delegate callbacks. Audio is routed through AudioSwitch: monitoring starts in
 * onCreate, the device is activated in onConnected, and it is deactivated and stopped on teardown.
 * A license published by the view model is forwarded to the connection and also enables the
 * settings menu. The settings fragment opens on the back stack, and the status bars and menu
 * button change as it opens and closes. Fragment results, the disconnect button and back press all
 * end the activity, some with a result code for the caller.
 */
package com.melmeza.video_10_21.Activities.VideoViewing

import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import arrow.core.Some
import com.melmeza.video_10_21.Fragments.Settings.SettingsFragment
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Responses.VideoConnectionResponse
import com.melmeza.video_10_21.Models.Licenses.License
import com.melmeza.video_10_21.Models.VideoViewing.ViewerConnection
import com.melmeza.video_10_21.Models.VideoViewing.ViewerConnectionDelegate
import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.Services.logD
import com.melmeza.video_10_21.Utils.RemoteLogger
import com.melmeza.video_10_21.Utils.SessionValidator
import com.melmeza.video_10_21.Utils.Utils
import com.melmeza.video_10_21.Utils.activityViewModel
import com.melmeza.video_10_21.Utils.hideStatusBars
import com.melmeza.video_10_21.Utils.showStatusBars
import com.melmeza.video_10_21.databinding.ActivityListenBinding
import com.google.firebase.analytics.FirebaseAnalytics
import com.twilio.audioswitch.AudioDevice
import com.twilio.audioswitch.AudioSwitch
import com.twilio.video.Participant
import com.twilio.video.TwilioException
import com.twilio.video.VideoScaleType
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import tvi.webrtc.RendererCommon

/**
 * Registers itself as the ViewerConnectionDelegate, so connection events come back through the
 * override methods below; di provides the closestDI container.
 */
class ListenActivity: AppCompatActivity(), ViewerConnectionDelegate, DIAware {
    override val di by closestDI()

    companion object {
        private const val SHARE_REQUEST_CODE = 1
    }
    /**
     * Parsed once in onCreate and cleared in onDestroy; supplies the channel number shown on
     * screen and used in the share text.
     */
    private var connectionResponse: VideoConnectionResponse? = null

    /**
     * Stays null when there is no connection response; set to null in onDestroy after
     * handleDisconnect has run.
     */
    private var connection: ViewerConnection? = null

    private lateinit var analytics: FirebaseAnalytics
    /**
     * Latest license received through didUpdateLicense; establishConnection passes it to a new
     * connection only if one is already set.
     */
    private var license: License? = null

    private lateinit var binding: ActivityListenBinding

    private val listenViewModel: ListenViewModel by activityViewModel()
    /**
     * Holds a copy of the container's constraints as laid out in onCreate.
     */
    private val defaultConstraintSet = ConstraintSet()
    /**
     * Stream that the volume keys controlled before this activity changed it; restored in
     * onDestroy.
     */
    private var savedVolumeControlStream = 0

    /**
     * Set only after onDestroy's own handleDisconnect call, so any later handleDisconnect skips
     * deactivating an AudioSwitch that has already been stopped.
     */
    private var disconnectedFromOnDestroy = false

    /**
     * Created on first use, which is the start call in onCreate; lists Bluetooth headsets first,
     * then wired headsets, then the speakerphone.
     */
    private val audioSwitch by lazy {
        AudioSwitch(
            applicationContext,
            preferredDeviceList = listOf(
                AudioDevice.BluetoothHeadset::class.java,
                AudioDevice.WiredHeadset::class.java,
                AudioDevice.Speakerphone::class.java
            )
        )
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        hideStatusBars(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityListenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        analytics = FirebaseAnalytics.getInstance(this)
        analytics.logEvent("TUNE_IN", null)


        // A missing or unparsable extra leaves connectionResponse null. establishConnection()
        // then returns null and the activity finishes below.
        connectionResponse = VideoConnectionResponse.fromString(intent.getStringExtra("video_connection_response"))
        savedVolumeControlStream = volumeControlStream
        // While this activity is shown, the volume keys adjust the voice-call stream instead of
        // the default one.
        volumeControlStream = AudioManager.STREAM_VOICE_CALL

        // This only starts watching for devices; audio is not routed until activate() runs in
        // onConnected.
        audioSwitch.start { audioDevices, device ->
            RemoteLogger.logDebug("Available devices: $audioDevices \n Selected audio device: $device")
        }


        binding.roomNameTextview.text = connectionResponse?.formattedChannelNumber
        binding.overlayView.visibility = View.VISIBLE

        defaultConstraintSet.clone(binding.listenActivityContainer)

        lifecycle.addObserver(SessionValidator(this))

        setEventListeners()
        setVideoOrientationChangeListener()

        connection = establishConnection()

        // With no connection, getRoomSid() returns null, so the activity finishes with
        // RESULT_CANCELED. finish() does not stop the rest of onCreate, so the listeners below are
        // still registered.
        if (connection == null) {
            setResultAndFinish()
        }

        // Only a Some carries a license; any other value is ignored.
        listenViewModel.response.observe(this) {
            when (it) {
                is Some -> {
                    didUpdateLicense(it.t)
                }
                else -> {}
            }
        }

        // The menu starts enabled only if the view model already holds a value; otherwise
        // didUpdateLicense enables it later.
        binding.hamburgerButton.isEnabled = listenViewModel.response.value != null

        addBackstackListener()
        listenForFragmentResults()
    }


    private fun addBackstackListener() {
        supportFragmentManager.addOnBackStackChangedListener {
            // A count of 0 means the settings fragment has been closed, so full screen returns and
            // the menu can be opened again; any other count means settings is showing, with black
            // status bars.
            when (supportFragmentManager.backStackEntryCount) {
                0 -> {
                    hideStatusBars(this)
                    window.statusBarColor = resources.getColor(R.color.transparent)
                    binding.hamburgerButton.isEnabled = true
                }
                else -> {
                    showStatusBars(this)
                    window.statusBarColor = resources.getColor(R.color.black)
                }
            }
        }
    }

    private fun listenForFragmentResults() {
        // Settings asked to go live: the caller receives RESULT_OK and this activity's intent with
        // action set to GO_LIVE, and the viewer connection is closed first.
        supportFragmentManager.setFragmentResultListener("action", this) { _, _ ->
            supportFragmentManager.popBackStack()
            this.intent.putExtra("action", "GO_LIVE")
            setResult(RESULT_OK, this.intent)
            connection?.disconnect()
            finish()
        }

        // Finishes without calling setResult, so the caller gets the default RESULT_CANCELED.
        supportFragmentManager.setFragmentResultListener("MAIN_SCREEN", this) { _, _ ->
            supportFragmentManager.popBackStack()
            connection?.disconnect()
            finish()
        }
    }

    private fun setEventListeners() {
        binding.shareButton.setOnClickListener {
            analytics.logEvent("TRANSMIT_SHARE", null)
            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            // Both format arguments are null if connectionResponse has been cleared.
            val shareBody = getString(R.string.share_message, connectionResponse?.formattedChannelNumber, connectionResponse?.channelDigits)
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "")
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            sharingIntent.type = "text/plain"
            // Stays disabled until onActivityResult sees SHARE_REQUEST_CODE, so a second tap
            // cannot open another chooser.
            binding.shareButton.isEnabled = false
            startActivityForResult(
                Intent.createChooser(sharingIntent, "Share"), SHARE_REQUEST_CODE)
        }

        binding.hamburgerButton.setOnClickListener {
            // Disabled so repeated taps cannot stack several settings fragments; the back-stack
            // listener enables it again when the count returns to 0.
            binding.hamburgerButton.isEnabled = false
            supportFragmentManager.beginTransaction().apply {
                replace(binding.listenContainer.id, SettingsFragment::class.java,
                    bundleOf(
                        "PARENT_CONTAINER_VIEW" to binding.listenContainer.id,
                        "action" to "TUNE_IN"
                    )
                )
                addToBackStack(null)
                commit()
            }
        }

        binding.disconnectButton.setOnClickListener {
            setResultAndFinish()
        }
    }

    /**
     * Stores the license, enables the menu and pushes the license to the live connection if there
     * is one.
     */
    private fun didUpdateLicense(license: License) {
        this.license = license
        this.binding.hamburgerButton.isEnabled = true
        connection?.license = license
    }

    /**
     * connect() is called before any license is applied, so the license is set on an already
     * connecting object. Returns null when there is no connection response.
     */
    private fun establishConnection(): ViewerConnection? {
        var connection: ViewerConnection? = null
        val response = connectionResponse
        if (response != null) {
            connection = ViewerConnection(
                binding.contentVideo.primaryVideoView,
                binding.overlayView,
                response,
                this
            )
            connection.connect()
            val currentLicense = license
            if (currentLicense != null) {
                connection.license = currentLicense
            }
        }
        return connection
    }


    /**
     * A room sid from the connection counts as a successful session: RESULT_OK if present,
     * RESULT_CANCELED otherwise.
     */
    private fun setResultAndFinish() {
        if (getRoomSid() != null) {
            setResult(RESULT_OK)
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }


    override fun onDestroy() {
        // Runs while disconnectedFromOnDestroy is still false, so audio is deactivated here before
        // stop().
        handleDisconnect(null)
        connection = null
        connectionResponse = null
        this.audioSwitch.stop()


        this.disconnectedFromOnDestroy = true
        volumeControlStream = savedVolumeControlStream
        // Removes the frame listener, whose callbacks use binding and connection.
        binding.contentVideo.primaryVideoView.setListener(null)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SHARE_REQUEST_CODE) {
            binding.shareButton.isEnabled = true
        }
    }

    private fun getRoomSid(): String? = connection?.getRoomSid()


    override fun onBackPressed() {
        // With settings open, back closes the fragment; otherwise it ends the viewing session.
        if (supportFragmentManager.backStackEntryCount != 0) {
            super.onBackPressed()
        } else {
            setResultAndFinish()
        }
    }

    /**
     * Only logs an analytics event with the error code, message, SDK level and phone model; a null
     * error is ignored.
     */
    override fun onBroadcastError(e: TwilioException?) {
        if (e != null) {
            val bundle = bundleOf(
                "ERROR_CODE" to e.code.toString(),
                "ERROR_MESSAGE" to e.message,
                "SDK_INT" to Build.VERSION.SDK_INT.toString(),
                "PHONE_MODEL" to Build.MODEL
            )
            analytics.logEvent("VIEWER_AUTO_DISCONNECT_NO_RECONNECT", bundle)
        }
    }

    /**
     * Hides the video and viewer count and shows the overlay; the frame listener can hide the
     * overlay again later.
     */
    override fun onBroadcasterDisconnect(participant: Participant?) {
        binding.contentVideo.primaryVideoView.visibility = View.INVISIBLE
        binding.numViewersTextview.visibility = View.INVISIBLE
        binding.overlayView.visibility = View.VISIBLE
    }

    override fun onConnected() {
        this.audioSwitch.activate()
    }

    /**
     * Called by onDestroy with null and by the connection as its delegate. Disconnects only when
     * the connection reports it is still connected.
     */
    override fun handleDisconnect(e: TwilioException?) {
        if (!this.disconnectedFromOnDestroy) {
            this.audioSwitch.deactivate()
        }
        if (connection?.isConnected() == true) {
            connection?.disconnect()
            binding.numViewersTextview.visibility = View.INVISIBLE
        }
    }

    override fun setViewerCount(numberOfViewers: Int) {
        if (binding.numViewersTextview.visibility != View.VISIBLE) {
            binding.numViewersTextview.visibility = View.VISIBLE
        }

        // For example, 1 gives "Viewer" and 3 gives "Viewers", both filled into
        // num_viewers_template.
        val label = if (numberOfViewers == 1) "Viewer" else "Viewers"
        binding.numViewersTextview.text = getString(
            R.string.num_viewers_template,
            numberOfViewers,
            label)
    }


    private fun setVideoOrientationChangeListener() {
        binding.contentVideo.primaryVideoView.setListener(object: RendererCommon.RendererEvents {
            // Starts as portrait, so the first portrait frames cause no orientation change.
            private var currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            override fun onFirstFrameRendered() {
                logD("xxx_FIRST_FRAME", binding.contentVideo.primaryVideoView.videoScaleType.toString())
            }

            // Rotates the screen to match the incoming frame shape and adjusts the scale type
            override fun onFrameResolutionChanged(width: Int, height: Int, rotation: Int) {
                logD("xxx_DIMENSION_CHANGED", "width: $width height: $height rotation: $rotation")
                // A 1280x720 frame is landscape and a 720x1280 frame is portrait; a square frame
                // counts as landscape.
                val isFrameSizeLandscape = width >= height
                val newOrientation = if (isFrameSizeLandscape) {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                // Acts only on an actual change. For example, portrait followed by a 1280x720
                // frame gives a landscape request and ASPECT_FIT; a later 720x1280 frame gives
                // portrait and ASPECT_FILL.
                if (newOrientation != currentOrientation) {
                    currentOrientation = newOrientation
                    requestedOrientation = newOrientation
                    Utils.onMainThread {
                        val scale = if (isFrameSizeLandscape) VideoScaleType.ASPECT_FIT else VideoScaleType.ASPECT_FILL
                        binding.contentVideo.primaryVideoView.videoScaleType = scale
                        // The overlay is hidden here only when the orientation changes and the
                        // broadcaster is connected.
                        if (connection != null && connection?.broadcasterIsConnected() == true) {
                            binding.overlayView.visibility = View.GONE
                        }
                    }
                }
            }
        })
    }
}
