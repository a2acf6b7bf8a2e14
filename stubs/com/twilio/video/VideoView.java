// Stand-in for Twilio Video's VideoView: a plain View with no renderer. As a video sink it tells its
// renderer listener of the first frame and of every change in the frame size.
package com.twilio.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import tvi.webrtc.RendererCommon;
import tvi.webrtc.VideoFrame;
import tvi.webrtc.VideoSink;

public class VideoView extends View implements VideoSink {
    private volatile RendererCommon.RendererEvents listener;
    private volatile VideoScaleType videoScaleType = VideoScaleType.ASPECT_FIT;
    private volatile boolean mirror;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(RendererCommon.RendererEvents listener) {
        this.listener = listener;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public VideoScaleType getVideoScaleType() {
        return videoScaleType;
    }

    public void setVideoScaleType(VideoScaleType videoScaleType) {
        this.videoScaleType = videoScaleType;
    }

    /**
     * Frames are neither drawn nor kept, so the mirror flag and scale type change nothing here;
     * Twilio's VideoView draws each frame with them.
     */
    @Override
    public synchronized void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents events = listener;
        int width = frame.getBuffer().getWidth();
        int height = frame.getBuffer().getHeight();
        int rotation = frame.getRotation();
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            if (events != null) {
                events.onFirstFrameRendered();
            }
        }
        if (width != frameWidth || height != frameHeight || rotation != frameRotation) {
            frameWidth = width;
            frameHeight = height;
            frameRotation = rotation;
            if (events != null) {
                events.onFrameResolutionChanged(width, height, rotation);
            }
        }
    }
}
