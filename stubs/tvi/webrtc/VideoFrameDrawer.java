// Stand-in for the WebRTC VideoFrameDrawer of Twilio Video (tvi.webrtc). There is no GL: drawing
// checks the frame and the viewport and draws nothing.
package tvi.webrtc;

import android.graphics.Matrix;

public class VideoFrameDrawer {
    public void drawFrame(VideoFrame frame, GlRectDrawer drawer, Matrix additionalRenderMatrix,
                          int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer");
        }
        if (viewportWidth <= 0 || viewportHeight <= 0) {
            throw new IllegalArgumentException("Empty viewport " + viewportWidth + "x" + viewportHeight);
        }
        if (frame.getBuffer().getWidth() <= 0 || frame.getBuffer().getHeight() <= 0) {
            throw new IllegalStateException("Frame buffer has no pixels");
        }
    }
}
