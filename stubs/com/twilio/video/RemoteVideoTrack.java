// Stand-in for Twilio Video's RemoteVideoTrack: another participant's published video track, as
// this participant receives it. Frames of the publisher's track reach its sinks.
package com.twilio.video;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tvi.webrtc.VideoFrame;
import tvi.webrtc.VideoSink;

public class RemoteVideoTrack {
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

    RemoteVideoTrack() {
    }

    public void addSink(VideoSink sink) {
        if (!sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    void deliver(VideoFrame frame) {
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }
}
