// Stand-in for Twilio Video's AudioDeviceContext: one capture session of the engine. Audio written
// to it goes to the published audio track while that track is enabled; there is no network, so it
// is counted and goes no further.
package com.twilio.video;

import java.nio.ByteBuffer;

public class AudioDeviceContext {
    private final LocalAudioTrack track;
    private volatile boolean active = true;
    private long bytesSent;

    AudioDeviceContext(LocalAudioTrack track) {
        this.track = track;
    }

    synchronized void write(ByteBuffer audioSample) {
        if (active && track.isEnabled()) {
            bytesSent += audioSample.remaining();
        }
    }

    void stop() {
        active = false;
    }
}
