/*
 * Creates, publishes and releases the local camera video track and microphone audio track for a
 * room, driven by the onResume and onPause lifecycle calls. onResume launches a job in the room
 * scope that builds the audio track and then the video track. Both read the first stored
 * preference value, and each track is published to localParticipant when it is set. onPause
 * cancels that job, then unpublishes and releases both tracks, and every track assignment is
 * reported to roomManager. A camera availability callback, registered in init and removed in
 * onCleared, disconnects the room when the camera becomes unavailable, unless a switch flagged by
 * cameraSwitching is under way.
 */
package com.melmeza.video_10_21.Services.SDK

import android.content.Context
import android.hardware.camera2.CameraManager
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import com.melmeza.video_10_21.Services.VideoBroadcasting.RecordingVideoProcessor
import com.melmeza.video_10_21.Utils.LocalRecording.MediaHandler
import com.twilio.video.Camera2Capturer
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalParticipant
import com.twilio.video.LocalTrackPublicationOptions
import com.twilio.video.LocalVideoTrack
import com.twilio.video.TrackPriority
import com.twilio.video.VideoDimensions
import com.twilio.video.VideoFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import timber.log.Timber
import tvi.webrtc.VideoSink

class LocalParticipantManager(
    private val context: Context,
    userPreferencesRepository: UserPreferencesRepository,
    private val roomManager: RoomManager,
    private val mediaHandler: MediaHandler,
    private val roomScope: CoroutineScope
) {
    /**
     * The setter reports every assignment as an AudioTrackUpdated room event, including the null
     * set on release.
     */
    private var localAudioTrack: LocalAudioTrack? = null
        set(value) {
            field = value
            roomManager.sendRoomEvent(RoomEvent.LocalParticipantEvent.AudioTrackUpdated(value))
        }
    /**
     * Read from the default shared preferences on each access, so it always reflects the last
     * completed switch; an absent key means false, so the back camera is chosen.
     */
    private val cameraIsFront: Boolean
        get() = PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("cameraIsFront", false)

    private val videoFormat: Flow<VideoFormat> =
        userPreferencesRepository.videoFormatPreferences
    /**
     * Assigned from outside; while it is null, publish and unpublish calls do nothing, and
     * publishLocalTracks can publish the existing tracks once it is set.
     */
    var localParticipant: LocalParticipant? = null
    private val microphoneActive: Flow<Boolean> = userPreferencesRepository.microphoneActive
    private val recordingVideoProcessor = RecordingVideoProcessor()
    private val cameraManager: CameraManager = context.getSystemService(CameraManager::class.java)!!
    private val cameraAvailabilityCallback: CameraManager.AvailabilityCallback =
        object : CameraManager.AvailabilityCallback() {
            override fun onCameraUnavailable(cameraId: String) {
                super.onCameraUnavailable(cameraId)
                // Disconnects only when no switch is in progress and either the room is not
                // disconnected or a local recording is running.
                if (!cameraSwitching && (!roomManager.isDisconnected || roomManager.isLocalRecordingInProgress())) {
                    Timber.e("Camera opened in another app")
                    roomManager.disconnect(true, false)
                }
            }
        }
    /**
     * The setter sends VideoTrackUpdated with the current camera facing and then calls
     * roomManager.addSink with mediaHandler on every assignment, including null.
     */
    private var localVideoTrack: LocalVideoTrack? = null
        set(value) {
            field = value
            roomManager.sendRoomEvent(
                RoomEvent.LocalParticipantEvent.VideoTrackUpdated(
                    value,
                    cameraIsFront
                )
            )
            roomManager.addSink(mediaHandler)
        }

    // Set while switching cameras so that the camera becoming unavailable does not disconnect the room
    private var cameraSwitching = false

    init {
        // A null handler makes the callback run on the registering thread's looper.
        cameraManager.registerAvailabilityCallback(cameraAvailabilityCallback, null)
    }

    private var cameraCapturer: CameraCapturerCompat? = null

    private var trackSetupJob: Job? = null

    private val cameraCapturerListener =
        object : CameraCapturerCompat.CameraListener {
            override fun onCameraSwitchedCallback(newCameraSource: CameraCapturerCompat.Source) {
                PreferenceManager.getDefaultSharedPreferences(context).edit {
                    putBoolean("cameraIsFront", newCameraSource == CameraCapturerCompat.Source.FRONT_CAMERA)
                }
                roomManager.sendRoomEvent(RoomEvent.CameraEvent.CameraSwitched(newCameraSource))
                // Clears the flag set in switchCamera once the capturer reports that the new
                // source is active.
                cameraSwitching = false
            }

            override fun onFirstFrameCallback() {
                roomManager.sendRoomEvent(RoomEvent.CameraEvent.FirstFrameAvailable)
            }

            override fun onErrorCallback(
                camera2CapturerException: Camera2Capturer.Exception?,
                errorCode: Int?
            ) {
                if (errorCode != null) {
                    // Codes missing from this mapping log an empty message; the CameraError event
                    // below is still sent with both values.
                    val errorMessage = when (errorCode) {
                        0 -> "Camera freeze"
                        1 -> "Camera server stopped"
                        CameraCapturerCompat.ERROR_UNSUPPORTED_SOURCE -> "Unsupported source"
                        3 -> "Camera permission not granted"
                        CameraCapturerCompat.ERROR_CAMERA_SWITCH_FAILED -> "Camera switch failed"
                        6 -> "Error unknown"
                        else -> ""
                    }
                    Timber.e(errorMessage)
                } else camera2CapturerException?.let { Timber.e(it) }
                // A failed switch ends the switch too.
                cameraSwitching = false
                roomManager.sendRoomEvent(
                    RoomEvent.CameraEvent.CameraError(
                        camera2CapturerException,
                        errorCode
                    )
                )
            }
        }

    fun addSink(videoSink: VideoSink) {
        localVideoTrack?.addSink(videoSink)
    }

    fun removeSink(videoSink: VideoSink) {
        localVideoTrack?.removeSink(videoSink)
    }

    fun onResume() {
        // Avoids a second concurrent setup; once the job has finished, a later resume runs again,
        // and each step skips a track that already exists.
        if (trackSetupJob?.isActive == true) return
        trackSetupJob = roomScope.launch {
            // Runs sequentially inside one coroutine, so audio is created and published before the
            // video track.
            setupLocalAudioTrack()
            setUpLocalVideoTrack()
        }
    }

    /** The format asked for when the local video track was last set up. */
    internal var currentVideoFormat: VideoFormat? = null

    private suspend fun setUpLocalVideoTrack() {
        if (localVideoTrack == null) {
            if (cameraCapturer == null) {
                cameraCapturer =
                    CameraCapturerCompat.newInstance(
                        context,
                        cameraCapturerListener,
                        if (cameraIsFront) CameraCapturerCompat.Source.FRONT_CAMERA
                        else CameraCapturerCompat.Source.BACK_CAMERA
                    )
            }
            // Uses the first stored format; if the flow completes without a value, it falls back
            // to 720p at 30 frames per second.
            val videoFormat = videoFormat.firstOrNull() ?: VideoFormat(
                VideoDimensions.HD_720P_VIDEO_DIMENSIONS, 30
            )

            // Recorded before creation, so it holds the requested format even if no track is
            // created.
            currentVideoFormat = videoFormat
            // If no capturer exists, the track stays null, and the setter still fires while
            // publishing is skipped.
            localVideoTrack =
                cameraCapturer?.let {
                    LocalVideoTrack.create(
                        context,
                        true,
                        it,
                        videoFormat
                    )
                }

            // The recording processor is attached only when the device supports Camera2 capture.
            if (Camera2Capturer.isSupported(context)) {
                localVideoTrack?.videoSource?.setVideoProcessor(recordingVideoProcessor)
            }

            publishVideoTrack(localVideoTrack)
        }
    }

    private suspend fun setupLocalAudioTrack() {
        if (localAudioTrack == null) {
            // If the flow completes empty, the microphone starts enabled.
            val microphoneIsEnabled = microphoneActive.firstOrNull() ?: true
            localAudioTrack =
                LocalAudioTrack.create(context, microphoneIsEnabled)
            publishAudioTrack(localAudioTrack)
        }
    }

    fun onPause() {
        Timber.d("Releasing tracks!")
        // Cancelling first stops a setup that is still suspended on reading preferences from
        // creating tracks after they are released.
        trackSetupJob?.cancel()
        removeVideoTrack()
        removeAudioTrack()
    }

    private fun removeAudioTrack() {
        if (localAudioTrack != null) {
            // Unpublished before release so the room no longer references a released track.
            unpublishTrack(localAudioTrack!!)
            localAudioTrack?.release()
            localAudioTrack = null
        }
    }

    private fun removeVideoTrack() {
        if (localVideoTrack != null) {
            unpublishTrack(localVideoTrack!!)
            // Sinks and the recording processor are detached before the track is released.
            localVideoTrack?.sinks?.forEach { sink ->
                localVideoTrack?.removeSink(sink)
            }
            localVideoTrack?.videoSource?.setVideoProcessor(null)
            localVideoTrack?.release()
            // Setting null fires the setter, so listeners learn the video track is gone.
            localVideoTrack = null
        }
    }

    private fun unpublishTrack(localVideoTrack: LocalVideoTrack) {
        localParticipant?.unpublishTrack(localVideoTrack)
    }

    private fun unpublishTrack(localAudioTrack: LocalAudioTrack) {
        localParticipant?.unpublishTrack(localAudioTrack)
    }

    fun switchCamera() {
        // Set before switching so the brief camera unavailability does not disconnect the room;
        // with no capturer there is no switch.
        cameraSwitching = cameraCapturer != null
        cameraCapturer?.switchCamera()
    }

    fun enableLocalAudio() {
        localAudioTrack?.enable(true)
    }

    fun disableLocalAudio() {
        localAudioTrack?.enable(false)
    }

    fun publishLocalTracks() {
        // Either track may be null here; a null track is skipped, so this only republishes what
        // currently exists.
        publishAudioTrack(localAudioTrack)
        publishVideoTrack(localVideoTrack)
    }

    private fun publishVideoTrack(localVideoTrack: LocalVideoTrack?) {
        localVideoTrack?.let {
            // Both audio and video are published with high priority.
            localParticipant?.publishTrack(
                it, LocalTrackPublicationOptions(TrackPriority.HIGH)
            )
        }
    }

    private fun publishAudioTrack(localAudioTrack: LocalAudioTrack?) {
        localAudioTrack?.let {
            localParticipant?.publishTrack(
                it,
                LocalTrackPublicationOptions(TrackPriority.HIGH)
            )
        }
    }

    fun onCleared() {
        // Must run when the owner is cleared; otherwise the camera callback keeps firing and can
        // disconnect the room.
        cameraManager.unregisterAvailabilityCallback(cameraAvailabilityCallback)
    }
}
