// Stand-in for Twilio Video's VideoDimensions: a width and a height in pixels.
package com.twilio.video;

public class VideoDimensions {
    public static final VideoDimensions HD_720P_VIDEO_DIMENSIONS = new VideoDimensions(1280, 720);

    public final int width;
    public final int height;

    public VideoDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VideoDimensions
                && ((VideoDimensions) o).width == width && ((VideoDimensions) o).height == height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
