/*
 * Gives Robolectric tests the device features that the recording and broadcasting code needs, and
 * provides runOnMainLooper for calling suspending repository code from the test thread. setUp
 * installs the keystore provider, registers two encoders, adds two cameras and sets disk stats.
 * Tests that touch any of these call setUp before they run.
 */
package com.melmeza.video_10_21

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Looper
import androidkeystore.AndroidKeyStoreProvider
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowStatFs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async

/**
 * What a phone has and Robolectric lacks: the AndroidKeyStore provider, the H.264 and AAC
 * encoders, a back and a front camera, and free space on the data partition.
 */
object TestDevice {

    fun setUp() {
        AndroidKeyStoreProvider.install()

        // COLOR_FormatSurface declares that the video encoder takes its input through a Surface.
        // The audio encoder gets no color format.
        encoder("c2.test.avc.encoder", MediaFormat.MIMETYPE_VIDEO_AVC, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        encoder("c2.test.aac.encoder", MediaFormat.MIMETYPE_AUDIO_AAC, null)

        val context: Context = RuntimeEnvironment.getApplication()
        val cameraManager = shadowOf(context.getSystemService(CameraManager::class.java))
        // The cameras get ids 0 and 1, the back camera first.
        cameraManager.addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK))
        cameraManager.addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT))

        // 16 GiB, half of it free, in blocks of ShadowStatFs.BLOCK_SIZE.
        val blocks = (16L * 1024 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE).toInt()
        // Only the data directory gets stats. Free and available blocks are both half the total.
        ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), blocks, blocks / 2, blocks / 2)
    }

    /**
     * Each encoder is registered twice: in ShadowMediaCodecList so that lookups by MIME find it,
     * and in ShadowMediaCodec so that an encoder created for that MIME processes buffers of 64
     * KiB.
     */
    private fun encoder(name: String, mime: String, colorFormat: Int?) {
        val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, mime) })
            .setIsEncoder(true)
            .apply { if (colorFormat != null) setColorFormats(intArrayOf(colorFormat)) }
            .build()
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true).setCapabilities(capabilities).build()
        )
        // The encoder's output is its input, copied.
        ShadowMediaCodec.addEncoder(mime, ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024) { input, output -> output.put(input) })
    }

    /**
     * Only LENS_FACING is set on these characteristics.
     */
    private fun camera(lensFacing: Int): CameraCharacteristics =
        ShadowCameraCharacteristics.newCameraCharacteristics().also {
            shadowOf(it).set(CameraCharacteristics.LENS_FACING, lensFacing)
        }
}

/**
 * Runs a suspending call from the test thread, which is also the main looper's thread, while
 * running what the call posts to the main looper (the repositories run on Dispatchers.Main).
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> runOnMainLooper(block: suspend () -> T): T {
    // Unconfined runs block on this thread until its first suspension. Whatever it posts to Main
    // runs when the loop below idles the looper.
    val result = CoroutineScope(Dispatchers.Unconfined).async { block() }
    // Polls every 5 ms with no time limit.
    while (!result.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    // getCompleted returns block's value or rethrows its exception.
    return result.getCompleted()
}
