// Stand-in for the WebRTC HardwareVideoDecoderFactory of Twilio Video (tvi.webrtc): lists the
// device's hardware video decoders (H264, VP8) from MediaCodecList.
package tvi.webrtc;

public class HardwareVideoDecoderFactory {
    public HardwareVideoDecoderFactory(EglBase.Context sharedContext) {
    }

    public VideoCodecInfo[] getSupportedCodecs() {
        return HardwareCodecs.supported(false);
    }
}
