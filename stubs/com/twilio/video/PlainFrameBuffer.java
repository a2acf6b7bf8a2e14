// Part of the Twilio Video stand-in: the frame buffer that the stand-in capturer makes. There is no
// camera, so a buffer has a size and a reference count and no pixels.
package com.twilio.video;

import java.util.concurrent.atomic.AtomicInteger;

import tvi.webrtc.VideoFrame;

final class PlainFrameBuffer implements VideoFrame.Buffer {
    private final int width;
    private final int height;
    private final AtomicInteger refCount = new AtomicInteger(1);

    PlainFrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight,
                                          int scaleWidth, int scaleHeight) {
        if (cropX < 0 || cropY < 0 || cropX + cropWidth > width || cropY + cropHeight > height) {
            throw new IllegalArgumentException("Crop rectangle outside the " + width + "x" + height + " buffer");
        }
        return new PlainFrameBuffer(scaleWidth, scaleHeight);
    }

    @Override
    public void retain() {
        if (refCount.getAndIncrement() <= 0) {
            throw new IllegalStateException("retain() called on a released buffer");
        }
    }

    @Override
    public void release() {
        if (refCount.decrementAndGet() < 0) {
            throw new IllegalStateException("release() called on a released buffer");
        }
    }
}
