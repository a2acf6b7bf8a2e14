// Stand-in for Twilio Video's AudioFormat: a sample rate and a channel count.
package com.twilio.video;

public class AudioFormat {
    public static final int AUDIO_SAMPLE_RATE_44100 = 44100;
    public static final int CHANNEL_COUNT_STEREO = 2;

    private final int sampleRate;
    private final int channelCount;

    public AudioFormat(int sampleRate, int channelCount) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }
}
