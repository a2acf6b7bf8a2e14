/*
 * Builds an AAC-LC MediaFormat from a Twilio AudioFormat's sample rate and channel count, then
 * creates an encoder configured with it. The output of createAudioFormat is meant as input to
 * createAudioEncoder. The returned codec is configured but not started, so the caller must start
 * and release it.
 */
package com.melmeza.video_10_21.Utils.LocalRecording

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import com.twilio.video.AudioFormat
import timber.log.Timber

object AudioEncoderUtil {
    private const val MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC
    /**
     * 128 * 1024 gives 131072 bits per second, not 128000.
     */
    private const val AUDIO_BIT_RATE = 128 * 1024 // bits/sec

    fun createAudioFormat(audioFormat: AudioFormat): MediaFormat {
        val newFormat = MediaFormat()
        newFormat.setInteger(
            MediaFormat.KEY_AAC_PROFILE,
            MediaCodecInfo.CodecProfileLevel.AACObjectLC
        )
        newFormat.setString(MediaFormat.KEY_MIME, MIME_TYPE)
        newFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, audioFormat.sampleRate)
        newFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, audioFormat.channelCount)
        newFormat.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE)
        return newFormat
    }

    fun createAudioEncoder(mediaFormat: MediaFormat): MediaCodec {
        val mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE)
        Timber.d("Audio encoder: " + mediaCodec.name)
        // Null surface and crypto mean input arrives through byte buffers.
        mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        return mediaCodec
    }
}
