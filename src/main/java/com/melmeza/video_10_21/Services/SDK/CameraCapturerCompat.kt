package com.melmeza.video_10_21.Services.SDK

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import com.twilio.video.Camera2Capturer
import tvi.webrtc.CapturerObserver
import tvi.webrtc.VideoCapturer

/**
 * A Camera2 capturer that is asked for the front or the back camera instead of a camera id, and
 * reports to a CameraListener in those terms.
 */
class CameraCapturerCompat private constructor(
    context: Context,
    private val cameraIds: Map<Source, String>,
    private var source: Source,
    private val cameraListener: CameraListener
) : VideoCapturer {

    enum class Source {
        FRONT_CAMERA,
        BACK_CAMERA
    }

    interface CameraListener {
        fun onCameraSwitchedCallback(newCameraSource: Source)

        fun onFirstFrameCallback()

        /** errorCode is one of the codes below, or null when the capturer raised the exception. */
        fun onErrorCallback(camera2CapturerException: Camera2Capturer.Exception?, errorCode: Int?)
    }

    private val camera2Capturer = Camera2Capturer(
        context,
        cameraIds.getValue(source),
        object : Camera2Capturer.Listener {
            override fun onFirstFrameAvailable() = cameraListener.onFirstFrameCallback()

            override fun onCameraSwitched(newCameraId: String) {
                source = cameraIds.entries.first { it.value == newCameraId }.key
                cameraListener.onCameraSwitchedCallback(source)
            }

            override fun onError(camera2CapturerException: Camera2Capturer.Exception) =
                cameraListener.onErrorCallback(camera2CapturerException, null)
        }
    )

    /** Moves to the other camera; a device with one camera reports a failed switch. */
    fun switchCamera() {
        val other = if (source == Source.FRONT_CAMERA) Source.BACK_CAMERA else Source.FRONT_CAMERA
        val otherId = cameraIds[other]
        if (otherId == null) {
            cameraListener.onErrorCallback(null, ERROR_CAMERA_SWITCH_FAILED)
            return
        }
        camera2Capturer.switchCamera(otherId)
    }

    override fun initialize(context: Context, capturerObserver: CapturerObserver) =
        camera2Capturer.initialize(context, capturerObserver)

    override fun startCapture(width: Int, height: Int, framerate: Int) =
        camera2Capturer.startCapture(width, height, framerate)

    override fun stopCapture() = camera2Capturer.stopCapture()

    override fun dispose() = camera2Capturer.dispose()

    companion object {
        const val ERROR_UNSUPPORTED_SOURCE = 2
        const val ERROR_CAMERA_SWITCH_FAILED = 5

        /**
         * The capturer for the camera facing the given way, or null, after an unsupported-source
         * error, when the device has no such camera.
         */
        fun newInstance(context: Context, cameraListener: CameraListener, source: Source): CameraCapturerCompat? {
            val cameraManager = context.getSystemService(CameraManager::class.java)!!
            val cameraIds = cameraManager.cameraIdList.mapNotNull { id ->
                when (cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING)) {
                    CameraCharacteristics.LENS_FACING_FRONT -> Source.FRONT_CAMERA to id
                    CameraCharacteristics.LENS_FACING_BACK -> Source.BACK_CAMERA to id
                    else -> null
                }
            }.reversed().toMap() // the first camera listed for a side wins
            if (source !in cameraIds) {
                cameraListener.onErrorCallback(null, ERROR_UNSUPPORTED_SOURCE)
                return null
            }
            return CameraCapturerCompat(context, cameraIds, source, cameraListener)
        }
    }
}
