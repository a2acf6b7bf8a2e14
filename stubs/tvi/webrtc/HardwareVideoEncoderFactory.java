// Stand-in for the WebRTC HardwareVideoEncoderFactory of Twilio Video (tvi.webrtc): lists the
// device's hardware video encoders (H264, VP8) from MediaCodecList.
package tvi.webrtc;

public class HardwareVideoEncoderFactory {
    /**
     * Both flags change nothing here, unlike in WebRTC.
     */
    public HardwareVideoEncoderFactory(EglBase.Context sharedContext, boolean enableIntelVp8Encoder,
                                       boolean enableH264HighProfile) {
    }

    public VideoCodecInfo[] getSupportedCodecs() {
        return HardwareCodecs.supported(true);
    }
}
