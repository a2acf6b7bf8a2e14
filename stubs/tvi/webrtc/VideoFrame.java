// Stand-in for the WebRTC VideoFrame of Twilio Video (tvi.webrtc): a reference-counted buffer with a
// rotation and a timestamp.
package tvi.webrtc;

public class VideoFrame {
    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }

    public void retain() {
        buffer.retain();
    }

    public void release() {
        buffer.release();
    }

    /** Pixel data with a reference count; it is freed when the count reaches zero. */
    public interface Buffer {
        int getWidth();

        int getHeight();

        Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight);

        void retain();

        void release();
    }
}
