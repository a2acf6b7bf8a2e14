// Stand-in for the WebRTC VideoSource of Twilio Video (tvi.webrtc): takes a capturer's frames, runs
// them through the video processor when one is set, and hands them to the track's output sink.
package tvi.webrtc;

public class VideoSource {
    private final VideoSink output;
    private volatile VideoProcessor videoProcessor;

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            VideoProcessor processor = videoProcessor;
            if (processor != null) {
                processor.onCapturerStarted(success);
            }
        }

        @Override
        public void onCapturerStopped() {
            VideoProcessor processor = videoProcessor;
            if (processor != null) {
                processor.onCapturerStopped();
            }
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            VideoProcessor processor = videoProcessor;
            if (processor == null) {
                output.onFrame(frame);
                return;
            }
            // The frame stays the capturer's, which releases it: a processor releases only the
            // frames it makes. No adaptation is asked for: the frame keeps its size.
            int width = frame.getBuffer().getWidth();
            int height = frame.getBuffer().getHeight();
            processor.onFrameCaptured(frame, new VideoProcessor.FrameAdaptationParameters(
                    0, 0, width, height, width, height, frame.getTimestampNs(), false));
        }
    };

    public VideoSource(VideoSink output) {
        this.output = output;
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    /**
     * Swapping processors here sends no capture events, unlike WebRTC, which, while the capturer
     * runs, tells the old processor it stopped and the new one it started.
     */
    public void setVideoProcessor(VideoProcessor newProcessor) {
        VideoProcessor old = videoProcessor;
        if (old != null) {
            old.setSink(null);
        }
        videoProcessor = newProcessor;
        if (newProcessor != null) {
            newProcessor.setSink(output);
        }
    }
}
