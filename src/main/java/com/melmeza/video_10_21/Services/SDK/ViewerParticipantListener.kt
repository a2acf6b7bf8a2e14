/*
 * Receives track callbacks for one remote participant on behalf of a ViewerConnection, which
 * attaches it only to transmitter participants. Video track subscribe and unsubscribe become
 * RoomEvent values for transmitters, and a failed video subscription is both logged remotely and
 * forwarded as an event. Each other callback only writes a debug line under a fixed Timber tag.
 * Events go through ViewerConnection.sendRoomEvent, so they are emitted asynchronously on its
 * scope.
 */
package com.melmeza.video_10_21.Services.SDK

import com.melmeza.video_10_21.Utils.Utils
import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteDataTrack
import com.twilio.video.RemoteDataTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.TwilioException
import timber.log.Timber

/**
 * Holds the connection only to reach its sendRoomEvent and logEnhanced; no state is kept between
 * callbacks.
 */
class ViewerParticipantListener(private val viewerConnection: ViewerConnection) : RemoteParticipant.Listener {

    /**
     * Audio publication and subscription changes produce no RoomEvent, only debug output.
     */
    override fun onAudioTrackPublished(participant: RemoteParticipant, publication: RemoteAudioTrackPublication) {
        Timber.tag("xxx").d("onAudioTrackPublished")
    }

    override fun onAudioTrackUnpublished(participant: RemoteParticipant, publication: RemoteAudioTrackPublication) {
        Timber.tag("xxx").d("onAudioTrackUnpublished")
    }

    override fun onAudioTrackSubscribed(participant: RemoteParticipant, publication: RemoteAudioTrackPublication, audioTrack: RemoteAudioTrack) {
        Timber.tag("xxx").d("onAudioTrackSubscribed")
    }

    override fun onAudioTrackUnsubscribed(participant: RemoteParticipant, publication: RemoteAudioTrackPublication, remoteAudioTrack: RemoteAudioTrack) {
        Timber.tag("xxx").d("onAudioTrackUnsubscribed")
    }

    /**
     * A failed audio subscription is logged locally and not forwarded, unlike the video case.
     */
    override fun onAudioTrackSubscriptionFailed(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication, twilioException: TwilioException) {
        Timber.tag("xxx").d("onAudioTrackSubscriptionFailed")
    }

    /**
     * Publication alone emits no event; collectors wait for the subscribed callback, which carries
     * the RemoteVideoTrack object.
     */
    override fun onVideoTrackPublished(participant: RemoteParticipant, publication: RemoteVideoTrackPublication) {
        Timber.tag("xxx").d("onVideoTrackPublished")
    }

    override fun onVideoTrackUnpublished(participant: RemoteParticipant, publication: RemoteVideoTrackPublication) {
        Timber.tag("xxx").d("onVideoTrackUnpublished")
    }

    override fun onVideoTrackSubscribed(participant: RemoteParticipant,
                                        publication: RemoteVideoTrackPublication,
                                        remoteVideoTrack: RemoteVideoTrack) {
        Timber.tag("xxx").d("onVideoTrackSubscribed")
        // Checked on each callback, so only tracks of a transmitter participant become
        // ParticipantVideoTrackSubscribed events.
        if (Utils.participantIsTransmitter(participant)) {
            viewerConnection.sendRoomEvent(RoomEvent.RemoteParticipantEvent.ParticipantVideoTrackSubscribed(participant, remoteVideoTrack))
        }
    }

    override fun onVideoTrackSubscriptionFailed(remoteParticipant: RemoteParticipant,
                                                remoteVideoTrackPublication: RemoteVideoTrackPublication,
                                                twilioException: TwilioException) {
        // The remote log line carries only the participant identity, while the exception travels
        // in the event. There is no transmitter check on this path, so any participant's failure
        // is forwarded.
        viewerConnection.logEnhanced("participant ${remoteParticipant.identity}")
        viewerConnection.sendRoomEvent(RoomEvent.RemoteParticipantEvent.ParticipantVideoTrackSubscriptionFailed(remoteParticipant, twilioException))
    }

    override fun onVideoTrackUnsubscribed(participant: RemoteParticipant,
                                          publication: RemoteVideoTrackPublication,
                                          remoteVideoTrack: RemoteVideoTrack) {
        Timber.tag("xxx").d("onVideoTrackUnsubscribed")
        // Mirrors the subscribe case, so collectors can pair each unsubscribe with the earlier
        // subscribe event for the same track.
        if (Utils.participantIsTransmitter(participant)) {
            viewerConnection.sendRoomEvent(RoomEvent.RemoteParticipantEvent.ParticipantVideoTrackUnsubscribed(participant, remoteVideoTrack))
        }
    }

    /**
     * Enabling or disabling a track produces no event, so a transmitter turning its video off is
     * not signalled through roomEvents.
     */
    override fun onAudioTrackEnabled(participant: RemoteParticipant, publication: RemoteAudioTrackPublication) {
        Timber.tag("xxx").d("onAudioTrackEnabled")
    }

    override fun onAudioTrackDisabled(participant: RemoteParticipant, publication: RemoteAudioTrackPublication) {
        Timber.tag("xxx").d("onAudioTrackDisabled")
    }

    override fun onVideoTrackEnabled(participant: RemoteParticipant, publication: RemoteVideoTrackPublication) {
        Timber.tag("xxx").d("onVideoTrackEnabled")
    }

    override fun onVideoTrackDisabled(participant: RemoteParticipant, publication: RemoteVideoTrackPublication) {
        Timber.tag("xxx").d("onVideoTrackDisabled")
    }

    /**
     * Data tracks are only logged; no message listener is set on them here.
     */
    override fun onDataTrackPublished(participant: RemoteParticipant, publication: RemoteDataTrackPublication) {
        Timber.tag("xxx").d("onDataTrackPublished")
    }

    override fun onDataTrackUnpublished(participant: RemoteParticipant, publication: RemoteDataTrackPublication) {
        Timber.tag("xxx").d("onDataTrackUnpublished")
    }

    override fun onDataTrackSubscribed(participant: RemoteParticipant, publication: RemoteDataTrackPublication, track: RemoteDataTrack) {
        Timber.tag("xxx").d("onDataTrackSubscribed")
    }

    override fun onDataTrackUnsubscribed(participant: RemoteParticipant, publication: RemoteDataTrackPublication, track: RemoteDataTrack) {
        Timber.tag("xxx").d("onDataTrackUnsubscribed")
    }

    /**
     * Like the audio failure, this only writes a local debug line.
     */
    override fun onDataTrackSubscriptionFailed(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication, twilioException: TwilioException) {
        Timber.tag("xxx").d("onDataTrackSubscriptionFailed")
    }
}
