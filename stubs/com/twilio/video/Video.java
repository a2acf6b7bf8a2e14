// Stand-in for Twilio Video's Video entry point: connects to a room of the in-process registry
// (Rooms), and holds the audio device that the engine captures from.
package com.twilio.video;

import android.content.Context;

public final class Video {
    private static volatile AudioDevice audioDevice = new DefaultAudioDevice();

    private Video() {
    }

    /** Returns at once, in CONNECTING; the listener hears the outcome on the main looper. */
    public static Room connect(Context context, ConnectOptions connectOptions, Room.Listener roomListener) {
        Room room = new Room(context.getApplicationContext(), connectOptions, roomListener);
        Rooms.post(room::join);
        return room;
    }

    public static void setAudioDevice(AudioDevice audioDevice) {
        Video.audioDevice = audioDevice;
    }

    static AudioDevice getAudioDevice() {
        return audioDevice;
    }
}
