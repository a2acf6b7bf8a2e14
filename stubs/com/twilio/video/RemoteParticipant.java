// Stand-in for Twilio Video's RemoteParticipant: another participant of the room as this side sees
// it. The other's published tracks arrive through the listener as subscribed remote tracks, on the
// main looper.
package com.twilio.video;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Twilio's RemoteParticipant, there are no getters for its publications or tracks, so they
 * are known only from the listener.
 */
public class RemoteParticipant implements Participant {
    public interface Listener {
        void onAudioTrackPublished(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackUnpublished(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackSubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack);

        void onAudioTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, TwilioException twilioException);

        void onAudioTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack);

        void onVideoTrackPublished(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackUnpublished(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackSubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack);

        void onVideoTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, TwilioException twilioException);

        void onVideoTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack);

        void onDataTrackPublished(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication);

        void onDataTrackUnpublished(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication);

        void onDataTrackSubscribed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack);

        void onDataTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, TwilioException twilioException);

        void onDataTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack);

        void onAudioTrackEnabled(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackDisabled(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onVideoTrackEnabled(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackDisabled(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication);
    }

    final LocalParticipant source;
    private volatile Listener listener;
    private final Map<LocalAudioTrack, RemoteAudioTrackPublication> audioPublications = new HashMap<>();
    private final Map<LocalAudioTrack, RemoteAudioTrack> audioTracks = new HashMap<>();
    private final Map<LocalVideoTrack, RemoteVideoTrackPublication> videoPublications = new HashMap<>();
    private final Map<LocalVideoTrack, RemoteVideoTrack> videoTracks = new HashMap<>();

    RemoteParticipant(LocalParticipant source) {
        this.source = source;
    }

    @Override
    public String getIdentity() {
        return source.getIdentity();
    }

    @Override
    public String getSid() {
        return source.getSid();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // The rest runs on the main looper.

    void subscribe(LocalAudioTrack track) {
        if (audioTracks.containsKey(track)) {
            return;
        }
        RemoteAudioTrackPublication publication = new RemoteAudioTrackPublication();
        RemoteAudioTrack remoteTrack = new RemoteAudioTrack();
        audioPublications.put(track, publication);
        audioTracks.put(track, remoteTrack);
        Listener current = listener;
        if (current != null) {
            // Published and subscribed come back to back and subscription never fails, unlike
            // Twilio, where subscribing follows later and can fail.
            current.onAudioTrackPublished(this, publication);
            current.onAudioTrackSubscribed(this, publication, remoteTrack);
        }
    }

    void subscribe(LocalVideoTrack track) {
        if (videoTracks.containsKey(track)) {
            return;
        }
        RemoteVideoTrackPublication publication = new RemoteVideoTrackPublication();
        RemoteVideoTrack remoteTrack = new RemoteVideoTrack();
        videoPublications.put(track, publication);
        videoTracks.put(track, remoteTrack);
        track.addRemoteTrack(remoteTrack);
        Listener current = listener;
        if (current != null) {
            current.onVideoTrackPublished(this, publication);
            current.onVideoTrackSubscribed(this, publication, remoteTrack);
        }
    }

    void unsubscribe(LocalAudioTrack track) {
        RemoteAudioTrack remoteTrack = audioTracks.remove(track);
        RemoteAudioTrackPublication publication = audioPublications.remove(track);
        Listener current = listener;
        if (remoteTrack != null && current != null) {
            current.onAudioTrackUnsubscribed(this, publication, remoteTrack);
            current.onAudioTrackUnpublished(this, publication);
        }
    }

    void unsubscribe(LocalVideoTrack track) {
        RemoteVideoTrack remoteTrack = videoTracks.remove(track);
        RemoteVideoTrackPublication publication = videoPublications.remove(track);
        if (remoteTrack == null) {
            return;
        }
        track.removeRemoteTrack(remoteTrack);
        Listener current = listener;
        if (current != null) {
            current.onVideoTrackUnsubscribed(this, publication, remoteTrack);
            current.onVideoTrackUnpublished(this, publication);
        }
    }

    /** Stops the frames of the track to this side, with no callback. */
    void detach(LocalVideoTrack track) {
        RemoteVideoTrack remoteTrack = videoTracks.remove(track);
        videoPublications.remove(track);
        if (remoteTrack != null) {
            track.removeRemoteTrack(remoteTrack);
        }
    }
}
