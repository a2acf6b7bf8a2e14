// Stand-in for Twilio Video's Camera2Capturer. There is no camera: once capturing starts it makes a
// frame of the asked size on the main looper, at the asked frame rate, and hands it to the capture
// observer (the track's video source). The listener hears of the first frame of each start.
package com.twilio.video;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import tvi.webrtc.CapturerObserver;
import tvi.webrtc.VideoCapturer;
import tvi.webrtc.VideoFrame;

public class Camera2Capturer implements VideoCapturer {
    public interface Listener {
        void onFirstFrameAvailable();

        void onCameraSwitched(String newCameraId);

        void onError(Camera2Capturer.Exception camera2CapturerException);
    }

    public static class Exception extends java.lang.Exception {
        Exception(String message) {
            super(message);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private volatile String cameraId;
    private CapturerObserver observer;
    private int width;
    private int height;
    private long frameIntervalMs;
    private boolean capturing;
    private boolean firstFrameDelivered;

    private final Runnable deliverFrame = new Runnable() {
        @Override
        public void run() {
            if (!capturing) {
                return;
            }
            // Each frame has rotation 0 and a buffer with no pixels, where a Twilio camera frame
            // carries the image and the sensor's rotation.
            VideoFrame frame = new VideoFrame(new PlainFrameBuffer(width, height), 0, SystemClock.elapsedRealtimeNanos());
            observer.onFrameCaptured(frame);
            frame.release();
            if (!firstFrameDelivered) {
                firstFrameDelivered = true;
                listener.onFirstFrameAvailable();
            }
            mainHandler.postDelayed(this, frameIntervalMs);
        }
    };

    public Camera2Capturer(Context context, String cameraId, Listener listener) {
        this.cameraId = cameraId;
        this.listener = listener;
    }

    /** Camera2 is there when the device lists a camera. */
    public static boolean isSupported(Context context) {
        try {
            // Any listed camera counts here; Twilio's check also asks that the cameras support
            // Camera2 above the legacy hardware level.
            return context.getSystemService(CameraManager.class).getCameraIdList().length > 0;
        } catch (CameraAccessException e) {
            return false;
        }
    }

    public void switchCamera(String newCameraId) {
        mainHandler.post(() -> {
            cameraId = newCameraId;
            listener.onCameraSwitched(newCameraId);
        });
    }

    @Override
    public void initialize(Context context, CapturerObserver capturerObserver) {
        mainHandler.post(() -> observer = capturerObserver);
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        mainHandler.post(() -> {
            if (observer == null) {
                listener.onError(new Exception("Capturer not initialized"));
                return;
            }
            if (capturing) {
                return;
            }
            this.width = width;
            this.height = height;
            frameIntervalMs = 1000L / Math.max(framerate, 1);
            capturing = true;
            firstFrameDelivered = false;
            observer.onCapturerStarted(true);
            deliverFrame.run();
        });
    }

    @Override
    public void stopCapture() {
        mainHandler.post(() -> {
            if (capturing) {
                capturing = false;
                mainHandler.removeCallbacks(deliverFrame);
                observer.onCapturerStopped();
            }
        });
    }

    @Override
    public void dispose() {
        mainHandler.post(() -> {
            mainHandler.removeCallbacks(deliverFrame);
            capturing = false;
            observer = null;
        });
    }
}
