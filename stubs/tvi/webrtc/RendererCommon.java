// Stand-in for the WebRTC RendererCommon of Twilio Video (tvi.webrtc): the renderer's event listener.
package tvi.webrtc;

public class RendererCommon {
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
