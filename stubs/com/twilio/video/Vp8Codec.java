// Stand-in for Twilio Video's Vp8Codec, with or without simulcast.
package com.twilio.video;

public class Vp8Codec extends VideoCodec {
    final boolean simulcast;

    public Vp8Codec(boolean simulcast) {
        super("VP8");
        this.simulcast = simulcast;
    }
}
