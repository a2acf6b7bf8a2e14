// Stand-in for Twilio Video's LocalParticipant: this side of a room connection. Published tracks
// reach the other participants of the room as remote tracks; a published audio track starts the
// engine's capture on Video's audio device. Work runs on the main looper.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class LocalParticipant implements Participant {
    public interface Listener {
        /**
         * Only the network quality callback exists here; Twilio's listener also reports each
         * track's publication or its failure.
         */
        void onNetworkQualityLevelChanged(LocalParticipant localParticipant, NetworkQualityLevel networkQualityLevel);
    }

    private final Room room;
    private final String identity;
    private final String sid = Rooms.newSid("PA");
    private volatile Listener listener;
    private final List<LocalAudioTrack> audioTracks = new ArrayList<>();
    private final List<LocalVideoTrack> videoTracks = new ArrayList<>();
    private AudioDevice capturingDevice;
    private AudioDeviceContext captureContext;

    LocalParticipant(Room room, String identity) {
        this.room = room;
        this.identity = identity;
    }

    @Override
    public String getIdentity() {
        return identity;
    }

    @Override
    public String getSid() {
        return sid;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The options are ignored, so the priority goes nowhere; Twilio's publishTrack also returns a
     * boolean, where this one returns nothing.
     */
    public void publishTrack(LocalAudioTrack track, LocalTrackPublicationOptions options) {
        Rooms.post(() -> {
            if (!room.isConnected() || audioTracks.contains(track)) {
                return;
            }
            audioTracks.add(track);
            if (captureContext == null) {
                startCapturing(track);
            }
            for (Room other : room.others()) {
                other.remoteParticipantFor(this).subscribe(track);
            }
        });
    }

    public void publishTrack(LocalVideoTrack track, LocalTrackPublicationOptions options) {
        Rooms.post(() -> {
            if (!room.isConnected() || videoTracks.contains(track)) {
                return;
            }
            videoTracks.add(track);
            for (Room other : room.others()) {
                other.remoteParticipantFor(this).subscribe(track);
            }
        });
    }

    /**
     * Returns nothing, where Twilio's unpublishTrack returns a boolean.
     */
    public void unpublishTrack(LocalAudioTrack track) {
        Rooms.post(() -> unpublish(track));
    }

    public void unpublishTrack(LocalVideoTrack track) {
        Rooms.post(() -> unpublish(track));
    }

    private void unpublish(LocalAudioTrack track) {
        if (!audioTracks.remove(track)) {
            return;
        }
        stopCapturing();
        if (!audioTracks.isEmpty()) {
            startCapturing(audioTracks.get(0));
        }
        for (Room other : room.others()) {
            other.remoteParticipantFor(this).unsubscribe(track);
        }
    }

    private void unpublish(LocalVideoTrack track) {
        if (!videoTracks.remove(track)) {
            return;
        }
        for (Room other : room.others()) {
            other.remoteParticipantFor(this).unsubscribe(track);
        }
    }

    private void startCapturing(LocalAudioTrack track) {
        AudioDevice device = Video.getAudioDevice();
        AudioDeviceContext context = new AudioDeviceContext(track);
        if (device.onInitCapturer() && device.onStartCapturing(context)) {
            capturingDevice = device;
            captureContext = context;
        }
    }

    private void stopCapturing() {
        if (captureContext != null) {
            captureContext.stop();
            capturingDevice.onStopCapturing();
            captureContext = null;
            capturingDevice = null;
        }
    }

    /** Main looper: on leaving the room. */
    void unpublishAll() {
        for (LocalAudioTrack track : new ArrayList<>(audioTracks)) {
            unpublish(track);
        }
        for (LocalVideoTrack track : new ArrayList<>(videoTracks)) {
            unpublish(track);
        }
    }

    /** Main looper: gives a newcomer's view of this participant the tracks already published. */
    void subscribeAll(RemoteParticipant remoteParticipant) {
        if (!room.isConnected()) {
            return;
        }
        for (LocalAudioTrack track : audioTracks) {
            remoteParticipant.subscribe(track);
        }
        for (LocalVideoTrack track : videoTracks) {
            remoteParticipant.subscribe(track);
        }
    }

    /** Main looper: the participant with this view has left; its remote tracks get no more frames. */
    void dropSubscriber(RemoteParticipant remoteParticipant) {
        for (LocalVideoTrack track : videoTracks) {
            remoteParticipant.detach(track);
        }
    }

    /** Main looper. The room is in-process, so the network is at its best level. */
    void reportNetworkQuality() {
        Listener current = listener;
        if (room.isConnected() && current != null) {
            current.onNetworkQualityLevelChanged(this, NetworkQualityLevel.NETWORK_QUALITY_LEVEL_FIVE);
        }
    }
}
