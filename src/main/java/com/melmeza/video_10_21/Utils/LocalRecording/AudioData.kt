package com.melmeza.video_10_21.Utils.LocalRecording

/**
 * One buffer of 16-bit PCM from the microphone, as the AudioProducer reads it.
 */
class AudioData(byteArray: ByteArray) {
    val data: ByteArray = byteArray
}
