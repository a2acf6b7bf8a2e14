// Stand-in for the WebRTC CapturerObserver of Twilio Video (tvi.webrtc): what a capturer reports to.
package tvi.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
