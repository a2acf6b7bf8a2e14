// Stand-in for the WebRTC GlRectDrawer of Twilio Video (tvi.webrtc): the drawer a VideoFrameDrawer
// draws with. There is no GL, so it holds nothing.
package tvi.webrtc;

public class GlRectDrawer {
}
