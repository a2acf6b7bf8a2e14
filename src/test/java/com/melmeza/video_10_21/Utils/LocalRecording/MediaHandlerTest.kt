/*
 * Records camera and microphone through MediaHandler from start to finish under Robolectric. The
 * fake Microphone sits behind AudioRecord, and ShadowSurfaceInputMediaCodec gives the encoders an
 * input surface. The handler and the AudioProducer come from the test app's DI graph, and the
 * producer's microphoneData becomes the handler's audio source before start(). Once the handler
 * reports Started, frames are fed in and free storage is cut, and the finished file must then hold
 * a frame's bytes and the tone.
 */
package com.melmeza.video_10_21.Utils.LocalRecording

import android.os.Environment
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingTestApp
import com.melmeza.video_10_21.Services.LocalRecording.await
import com.melmeza.video_10_21.TestDevice
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import tvi.webrtc.VideoFrame

@RunWith(RobolectricTestRunner::class)
@Config(application = LocalRecordingTestApp::class, shadows = [ShadowSurfaceInputMediaCodec::class])
class MediaHandlerTest {
    private val app = RuntimeEnvironment.getApplication() as LocalRecordingTestApp

    /** A camera frame of 1280x720 whose pixels are not looked at. */
    private fun frame() = VideoFrame(object : VideoFrame.Buffer {
        override fun getWidth() = 1280
        override fun getHeight() = 720
        // Crop and scale return the same buffer, so any size the handler asks for still yields
        // 1280x720; retain and release do nothing.
        override fun cropAndScale(cropX: Int, cropY: Int, cropWidth: Int, cropHeight: Int, scaleWidth: Int, scaleHeight: Int) = this
        override fun retain() = Unit
        override fun release() = Unit
    }, 0, System.nanoTime())

    @Test
    fun cameraAndMicrophoneGoIntoAnMp4UntilStorageRunsLow() {
        TestDevice.setUp()
        Microphone.install()
        val microphone = app.di.direct.instance<AudioProducer>()
        val handler = app.di.direct.instance<MediaHandler>().apply { audioSource = microphone.microphoneData }
        microphone.startRecording()
        handler.start()
        await { withTimeout(10_000) { handler.state.first { it == MediaHandler.LocalRecordingState.Started } } }

        repeat(20) { handler.onFrame(frame()); Thread.sleep(30) }
        // Leaves 10 of 1000 blocks available in the data directory, which the handler must treat
        // as low storage and then finish the recording on its own.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 10, 10)
        val finished = await { withTimeout(10_000) { handler.state.first { it is MediaHandler.LocalRecordingState.Finished } } }
            as MediaHandler.LocalRecordingState.Finished
        microphone.stopRecording()
        handler.close(true)

        // ISO-8859-1 maps each byte to exactly one char, so contains() can look for byte sequences
        // inside the binary file.
        val mp4 = String(File(app.filesDir, finished.fileName).readBytes(), Charsets.ISO_8859_1)
        assertTrue(finished.endedFromLowStorage)
        assertTrue("a camera frame in the file", mp4.contains("frame 1 at "))
        assertTrue("the microphone's sound in the file", mp4.contains(String(Microphone.period, Charsets.ISO_8859_1)))
    }
}
