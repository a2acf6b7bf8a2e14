// Part of the stand-in for Twilio Video's WebRTC hardware codec factories (tvi.webrtc): reads the
// device's hardware video codecs from android.media.MediaCodecList.
package tvi.webrtc;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.util.LinkedHashSet;
import java.util.Set;

final class HardwareCodecs {
    private HardwareCodecs() {
    }

    static VideoCodecInfo[] supported(boolean encoders) {
        Set<String> names = new LinkedHashSet<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder() != encoders || !info.isHardwareAccelerated()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // Only H264 and VP8 are listed here; WebRTC's hardware factories also report VP9.
                if (MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(type)) {
                    names.add("H264");
                } else if (MediaFormat.MIMETYPE_VIDEO_VP8.equalsIgnoreCase(type)) {
                    names.add("VP8");
                }
            }
        }
        VideoCodecInfo[] result = new VideoCodecInfo[names.size()];
        int i = 0;
        for (String name : names) {
            result[i++] = new VideoCodecInfo(name);
        }
        return result;
    }
}
