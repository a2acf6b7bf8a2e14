/*
 * Gives MediaCodec under Robolectric a working input surface. createInputSurface() ties a
 * SurfaceTexture's frame-available events to a Handler, onFrame() turns each event into a queued
 * text buffer, and signalEndOfInputStream() queues the end-of-stream buffer on that same Handler.
 * Both take input buffer indices from the parent shadow's private pending list.
 * createInputSurface() must run first, since it is what sets frames.
 */
package com.melmeza.video_10_21.Utils.LocalRecording

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.os.Handler
import android.os.Looper
import android.view.Surface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaCodec

/**
 * The device encoders' input surface, which Robolectric's MediaCodec shadow lacks
 * (createInputSurface, signalEndOfInputStream); used with @Config(shadows = ...).
 *
 * A device's codec also takes its callback after configure() and before start(), and then runs
 * asynchronously; Robolectric's shadow decides that at configure() only.
 *
 * The surface is a SurfaceTexture's. Each frame posted to it (by an EGL swap) goes into the encoder
 * as one input buffer, stamped with the time it arrived; a frame that finds the encoder's buffers
 * busy is dropped. End of stream goes in as an empty buffer with its flag, and later frames are
 * dropped. The surface carries no pixels here, so a frame's bytes are its number and its time, as
 * text: "frame 1 at 123456 us".
 */
@Implements(MediaCodec::class)
class ShadowSurfaceInputMediaCodec : ShadowMediaCodec() {
    @RealObject
    private lateinit var codec: MediaCodec
    private lateinit var frames: Handler
    private var frameNumber = 0

    /**
     * Volatile, as it is written by signalEndOfInputStream and read in onFrame, which runs on the
     * thread of the frames Handler's looper.
     */
    @Volatile
    private var endOfStream = false

    @Implementation
    override fun native_setCallback(callback: MediaCodec.Callback?) {
        super.native_setCallback(callback)
        // Sets the parent shadow's private isAsync flag by reflection, so a callback given after
        // configure() still switches the codec to asynchronous mode; clearing the callback
        // switches it back.
        ShadowMediaCodec::class.java.getDeclaredField("isAsync").apply { isAccessible = true }.set(this, callback != null)
    }

    @Implementation
    protected fun createInputSurface(): Surface {
        frames = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        return Surface(SurfaceTexture(false).apply { setOnFrameAvailableListener({ onFrame() }, frames) })
    }

    @Implementation
    protected fun signalEndOfInputStream() {
        endOfStream = true
        frames.post(object : Runnable {
            override fun run() {
                // With no input buffer free, the end of stream re-posts itself and tries again, so
                // it is never dropped the way a frame is.
                val index = freeInputBuffer() ?: return run { frames.post(this) }
                codec.queueInputBuffer(index, 0, 0, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            }
        })
    }

    private fun onFrame() {
        if (endOfStream) return
        val index = freeInputBuffer() ?: return
        val timeUs = System.nanoTime() / 1000
        // The pre-increment makes the first frame number 1, which is the text MediaHandlerTest
        // searches for.
        val bytes = "frame ${++frameNumber} at $timeUs us\n".toByteArray()
        codec.getInputBuffer(index)!!.put(bytes)
        codec.queueInputBuffer(index, 0, bytes.size, timeUs, 0)
    }

    /** The input buffers that the codec has handed out: a surface's producer takes them. */
    @Suppress("UNCHECKED_CAST")
    private fun freeInputBuffer(): Int? =
        (ShadowMediaCodec::class.java.getDeclaredField("inputBuffersPendingQueuing")
            .apply { isAccessible = true }.get(this) as List<Int>).firstOrNull()
}
