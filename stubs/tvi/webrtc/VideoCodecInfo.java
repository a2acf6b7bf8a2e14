// Stand-in for the WebRTC VideoCodecInfo of Twilio Video (tvi.webrtc): a codec by name ("H264", "VP8").
package tvi.webrtc;

public class VideoCodecInfo {
    public final String name;

    VideoCodecInfo(String name) {
        this.name = name;
    }
}
