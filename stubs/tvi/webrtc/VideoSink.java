// Stand-in for the WebRTC VideoSink of Twilio Video (tvi.webrtc): something that takes video frames.
package tvi.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
