// Stand-in for Twilio Video's DefaultAudioDevice: the engine's own audio device. There is no audio
// hardware here, so it captures and plays nothing and accepts every start and stop.
package com.twilio.video;

public class DefaultAudioDevice implements AudioDevice {
    private final AudioFormat format = new AudioFormat(AudioFormat.AUDIO_SAMPLE_RATE_44100, 1);

    @Override
    public AudioFormat getCapturerFormat() {
        return format;
    }

    @Override
    public boolean onInitCapturer() {
        return true;
    }

    @Override
    public boolean onStartCapturing(AudioDeviceContext audioDeviceContext) {
        return true;
    }

    @Override
    public boolean onStopCapturing() {
        return true;
    }

    @Override
    public AudioFormat getRendererFormat() {
        return format;
    }

    @Override
    public boolean onInitRenderer() {
        return true;
    }

    @Override
    public boolean onStartRendering(AudioDeviceContext audioDeviceContext) {
        return true;
    }

    @Override
    public boolean onStopRendering() {
        return true;
    }
}
