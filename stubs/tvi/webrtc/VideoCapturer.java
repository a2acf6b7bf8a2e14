// Stand-in for the WebRTC VideoCapturer of Twilio Video (tvi.webrtc): a frame source that a local
// video track starts and stops.
package tvi.webrtc;

import android.content.Context;

public interface VideoCapturer {
    void initialize(Context context, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture();

    void dispose();
}
