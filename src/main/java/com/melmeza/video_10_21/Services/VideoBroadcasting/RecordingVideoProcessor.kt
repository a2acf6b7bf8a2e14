/*
 * Sits in the capture pipeline, applies the adaptation parameters to each captured frame and
 * passes the result to whatever sink was set. A frame is dropped when the parameters ask for it or
 * when no parameters arrive. Otherwise it is cropped and scaled, with one dimension rounded down
 * to a multiple of 16.
 */
package com.melmeza.video_10_21.Services.VideoBroadcasting

import tvi.webrtc.VideoFrame
import tvi.webrtc.VideoProcessor
import tvi.webrtc.VideoSink

// Middle man retrieval of frame from the video pipeline
class RecordingVideoProcessor : VideoProcessor {
    private var videoSink: VideoSink? = null

    override fun onFrameCaptured(
        frame: VideoFrame?, parameters: VideoProcessor.FrameAdaptationParameters?
    ) {
        if (parameters != null) {
            if (parameters.drop) {
                return
            }
            var width = parameters.scaleWidth
            var height = parameters.scaleHeight

            // Which side gets rounded depends on rotation: the height for 90 or 270, otherwise the
            // width. For example, a scale width of 650 becomes 640 for an upright frame.
            if (frame?.rotation == 270 || frame?.rotation == 90) {
                height = height / 16 * 16
            } else {
                width = width / 16 * 16
            }

            val videoFrameBuffer = frame?.buffer?.cropAndScale(
                parameters.cropX,
                parameters.cropY,
                parameters.cropWidth,
                parameters.cropHeight,
                width,
                height
            )
            if (videoFrameBuffer != null) {
                // The scaled frame reaches the sink through the single-frame overload, and is
                // released once forwarded; the input frame stays the capturer's.
                val scaledFrame = VideoFrame(
                    videoFrameBuffer, frame!!.rotation, parameters.timestampNs
                )
                onFrameCaptured(scaledFrame)
                scaledFrame.release()
            }
        }
    }

    override fun onFrameCaptured(videoFrame: VideoFrame?) {
        videoSink?.onFrame(videoFrame)
    }

    override fun setSink(sink: VideoSink?) {
        videoSink = sink
    }

    override fun onCapturerStarted(success: Boolean) {
        // Do nothing
    }

    override fun onCapturerStopped() {
        // Do nothing
    }
}
