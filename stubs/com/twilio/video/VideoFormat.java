// Stand-in for Twilio Video's VideoFormat: capture dimensions and a frame rate.
package com.twilio.video;

public class VideoFormat {
    public final VideoDimensions dimensions;
    public final int framerate;

    public VideoFormat(VideoDimensions dimensions, int framerate) {
        this.dimensions = dimensions;
        this.framerate = framerate;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VideoFormat
                && ((VideoFormat) o).dimensions.equals(dimensions) && ((VideoFormat) o).framerate == framerate;
    }

    @Override
    public int hashCode() {
        return 31 * dimensions.hashCode() + framerate;
    }

    @Override
    public String toString() {
        return dimensions + "@" + framerate;
    }
}
