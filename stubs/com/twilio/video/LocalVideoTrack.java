// Stand-in for Twilio Video's LocalVideoTrack: starts its capturer at the track's format, and hands
// the frames (through its video source and any video processor) to its sinks and to the remote
// tracks that other participants have for it.
package com.twilio.video;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tvi.webrtc.VideoCapturer;
import tvi.webrtc.VideoSink;
import tvi.webrtc.VideoSource;

public class LocalVideoTrack {
    /**
     * Fixed at creation; unlike Twilio's track, this one has no enable method.
     */
    private final boolean enabled;
    private final VideoCapturer capturer;
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    private final List<RemoteVideoTrack> remoteTracks = new CopyOnWriteArrayList<>();
    private final VideoSource videoSource = new VideoSource(frame -> {
        if (!isEnabled()) {
            return;
        }
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
        for (RemoteVideoTrack remoteTrack : remoteTracks) {
            remoteTrack.deliver(frame);
        }
    });
    private volatile boolean released;

    private LocalVideoTrack(boolean enabled, VideoCapturer capturer) {
        this.enabled = enabled;
        this.capturer = capturer;
    }

    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer capturer,
                                         VideoFormat videoFormat) {
        // Never null here, where Twilio's create can return null when the track cannot be made.
        LocalVideoTrack track = new LocalVideoTrack(enabled, capturer);
        capturer.initialize(context, track.videoSource.getCapturerObserver());
        capturer.startCapture(videoFormat.dimensions.width, videoFormat.dimensions.height, videoFormat.framerate);
        return track;
    }

    public void addSink(VideoSink sink) {
        if (!released && !sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    public List<VideoSink> getSinks() {
        return new ArrayList<>(sinks);
    }

    public VideoSource getVideoSource() {
        return videoSource;
    }

    public void release() {
        if (!released) {
            released = true;
            capturer.stopCapture();
            sinks.clear();
            remoteTracks.clear();
        }
    }

    boolean isEnabled() {
        return enabled && !released;
    }

    void addRemoteTrack(RemoteVideoTrack remoteTrack) {
        remoteTracks.add(remoteTrack);
    }

    void removeRemoteTrack(RemoteVideoTrack remoteTrack) {
        remoteTracks.remove(remoteTrack);
    }
}
