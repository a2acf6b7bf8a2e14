// Stand-in for Twilio Video's AudioDevice: the app's capturer and renderer of audio. The engine
// (Video's rooms) starts capturing on it while a local audio track is published in a room.
package com.twilio.video;

import java.nio.ByteBuffer;

public interface AudioDevice {
    AudioFormat getCapturerFormat();

    boolean onInitCapturer();

    boolean onStartCapturing(AudioDeviceContext audioDeviceContext);

    boolean onStopCapturing();

    AudioFormat getRendererFormat();

    boolean onInitRenderer();

    boolean onStartRendering(AudioDeviceContext audioDeviceContext);

    boolean onStopRendering();

    /** Hands captured audio to the engine, for the capture session of the context. */
    static void audioDeviceWriteCaptureData(AudioDeviceContext audioDeviceContext, ByteBuffer audioSample) {
        audioDeviceContext.write(audioSample);
    }
}
