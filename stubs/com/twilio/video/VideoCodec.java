// Stand-in for Twilio Video's VideoCodec: a preferred video codec, by name.
package com.twilio.video;

public abstract class VideoCodec {
    private final String name;

    protected VideoCodec(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
