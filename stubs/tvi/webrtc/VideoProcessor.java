// Stand-in for the WebRTC VideoProcessor of Twilio Video (tvi.webrtc): sits between a capturer and
// the video source and passes on the frames it wants to its sink.
package tvi.webrtc;

public interface VideoProcessor extends CapturerObserver {
    /**
     * This is abstract here, whereas in WebRTC its default applies these parameters and hands the
     * adapted frame to onFrameCaptured(frame).
     */
    void onFrameCaptured(VideoFrame frame, FrameAdaptationParameters parameters);

    void setSink(VideoSink sink);

    /** How the source wants a captured frame cropped and scaled, or dropped. */
    final class FrameAdaptationParameters {
        public final int cropX;
        public final int cropY;
        public final int cropWidth;
        public final int cropHeight;
        public final int scaleWidth;
        public final int scaleHeight;
        public final long timestampNs;
        public final boolean drop;

        FrameAdaptationParameters(int cropX, int cropY, int cropWidth, int cropHeight,
                                  int scaleWidth, int scaleHeight, long timestampNs, boolean drop) {
            this.cropX = cropX;
            this.cropY = cropY;
            this.cropWidth = cropWidth;
            this.cropHeight = cropHeight;
            this.scaleWidth = scaleWidth;
            this.scaleHeight = scaleHeight;
            this.timestampNs = timestampNs;
            this.drop = drop;
        }
    }
}
