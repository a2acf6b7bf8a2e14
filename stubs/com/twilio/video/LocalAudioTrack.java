// Stand-in for Twilio Video's LocalAudioTrack: the microphone track a participant publishes. Its
// audio comes from the AudioDevice set on Video, which the engine starts while it is published.
package com.twilio.video;

import android.content.Context;

public class LocalAudioTrack {
    private volatile boolean enabled;
    private volatile boolean released;

    private LocalAudioTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public static LocalAudioTrack create(Context context, boolean enabled) {
        // Never null here; Twilio's create can return null, as without the microphone permission.
        return new LocalAudioTrack(enabled);
    }

    public void enable(boolean enabled) {
        if (!released) {
            this.enabled = enabled;
        }
    }

    boolean isEnabled() {
        return enabled && !released;
    }

    public void release() {
        released = true;
    }
}
