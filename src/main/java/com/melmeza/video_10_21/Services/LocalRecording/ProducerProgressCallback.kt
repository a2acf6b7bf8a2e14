/*
 * Turns byte-count upload callbacks into percentages and sends them into a coroutine producer
 * channel.
 */
package com.melmeza.video_10_21.Services.LocalRecording

import com.melmeza.video_10_21.Utils.ProgressCallback

import kotlinx.coroutines.channels.ProducerScope

class ProducerProgressCallback(private val producerScope: ProducerScope<Double>) : ProgressCallback {
    override fun onProgress(bytesUploaded: Long, totalBytes: Long) {
        // This is computed in Double, so 50 of 200 bytes sends 25.0. trySend does not suspend.
        producerScope.trySend(bytesUploaded * 1.0 / totalBytes * 100)
    }
}
