/*
 * Feeds an endlessly repeating tone into Robolectric's AudioRecord once install() has made it the
 * source. The period is computed once, and every read copies from it at a running offset that
 * carries over between reads.
 */
package com.melmeza.video_10_21.Utils.LocalRecording

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin
import org.robolectric.shadows.ShadowAudioRecord

/**
 * The device's microphone, as the source of Robolectric's AudioRecord: a 100 Hz tone in 16-bit
 * stereo at 44.1 kHz, given at the pace a microphone gives it. A direct-buffer read fills the
 * buffer from its start and leaves its position alone, as the platform's does. One period of the
 * tone is 441 frames, so every 10 ms read gives the same [period].
 */
object Microphone {
    private const val RATE = 44100
    private const val BYTES_PER_FRAME = 4

    val period: ByteArray = ByteBuffer.allocate(RATE / 100 * BYTES_PER_FRAME).order(ByteOrder.LITTLE_ENDIAN).apply {
        repeat(RATE / 100) { frame ->
            val sample = (sin(2 * PI * frame / (RATE / 100)) * 8000).toInt().toShort()
            // Each stereo frame holds the same 16-bit sample in both channels, at an amplitude of
            // 8000 out of 32767, so the period is 441 × 4 = 1764 bytes.
            putShort(sample).putShort(sample)
        }
    }.array()

    fun install() = ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        private var offset = 0

        override fun readInDirectBuffer(buffer: ByteBuffer, sizeInBytes: Int, isBlocking: Boolean): Int {
            val size = min(buffer.capacity(), sizeInBytes) / BYTES_PER_FRAME * BYTES_PER_FRAME
            // Sleeps as long as the bytes would take to record: 1764 bytes at 176400 bytes a
            // second is 10 ms.
            Thread.sleep(size * 1000L / (RATE * BYTES_PER_FRAME))
            for (i in 0 until size) {
                buffer.put(i, period[offset])
                offset = (offset + 1) % period.size
            }
            return size
        }
    })
}
