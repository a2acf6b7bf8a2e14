/*
 * Defines a closed set of events for a video room session: connecting and disconnecting, recording
 * state, remote participant and track changes, local track and network updates, and camera
 * capture. Nested sealed classes let a consumer handle a whole category in one `when` branch or
 * match each leaf case. Most events carry the SDK objects (room, participant, track, exception)
 * needed to act on them.
 */
package com.melmeza.video_10_21.Services.SDK

import com.twilio.video.Camera2Capturer
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack
import com.twilio.video.NetworkQualityLevel
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.Room
import com.twilio.video.TwilioException

/**
 * Because the class is sealed, a `when` over RoomEvent with no else branch must list every
 * subclass, so adding a case makes consumers handle it.
 */
sealed class RoomEvent {
    object Connecting: RoomEvent()
    data class Connected(val room: Room, val name: String): RoomEvent()
    data class ConnectFailure(
        val twilioException: TwilioException
    ) : RoomEvent()
    data class Reconnecting(val room: Room, val twilioException: TwilioException): RoomEvent()
    data class Reconnected(val room: Room): RoomEvent()
    /**
     * The exception is nullable, so a disconnect may arrive with no error attached.
     */
    data class Disconnected(val twilioException: TwilioException?): RoomEvent()
    object RecordingStarted : RoomEvent()
    object RecordingStopped : RoomEvent()
    object LocalRecordingStarted : RoomEvent()
    data class LocalRecordingStopped(val lowStorage: Boolean): RoomEvent()
    sealed class RemoteParticipantEvent: RoomEvent() {
        data class ParticipantConnected(
            val room: Room,
            val remoteParticipant: RemoteParticipant
        ) : RemoteParticipantEvent()

        data class ParticipantDisconnected(
            val room: Room,
            val remoteParticipant: RemoteParticipant
        ) : RemoteParticipantEvent()

        data class ParticipantVideoTrackSubscribed(
            val participant: RemoteParticipant,
            val remoteVideoTrack: RemoteVideoTrack
        ) : RemoteParticipantEvent()
        data class ParticipantVideoTrackUnsubscribed(
            val participant: RemoteParticipant,
            val remoteVideoTrack: RemoteVideoTrack
        ) : RemoteParticipantEvent()

        data class ParticipantVideoTrackSubscriptionFailed(
            val remoteParticipant: RemoteParticipant,
            val twilioException: TwilioException
        ) : RemoteParticipantEvent()
    }
    sealed class LocalParticipantEvent: RoomEvent() {
        data class AudioTrackUpdated(val audioTrack: LocalAudioTrack?): LocalParticipantEvent()
        /**
         * Unlike its siblings this is a plain class, so it has no value-based equals, copy or
         * componentN, and two instances with the same level compare unequal.
         */
        class NetworkQualityLevelChange(val networkQualityLevel: NetworkQualityLevel): LocalParticipantEvent()
        /**
         * Both track-update events take a nullable track, so handlers must cover null.
         */
        data class VideoTrackUpdated(val videoTrack: LocalVideoTrack?, val isFront: Boolean): LocalParticipantEvent()
    }
    sealed class CameraEvent: RoomEvent() {
        object FirstFrameAvailable: CameraEvent()
        data class CameraSwitched(val newCameraSource: CameraCapturerCompat.Source): CameraEvent()
        /**
         * Both fields are nullable, so an error may carry an exception, a code, both or neither.
         */
        data class CameraError(val camera2CapturerException: Camera2Capturer.Exception?, val errorCode: Int?) : CameraEvent()
    }

}
