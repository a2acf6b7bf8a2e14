/*
 * Decides which video codecs to offer, and drops H264 unless the device's hardware encoder and
 * decoder factories both list it. The result is exposed as Twilio codec objects or as distinct
 * name strings, and RecordingSettings forwards to these same top-level functions.
 */
package com.melmeza.video_10_21.Models.Settings

import android.content.Context
import com.twilio.video.H264Codec
import com.twilio.video.VideoCodec
import com.twilio.video.Vp8Codec
import tvi.webrtc.HardwareVideoDecoderFactory
import tvi.webrtc.HardwareVideoEncoderFactory

private val h264 = "h264"
private val videoCodecList: List<VideoCodec> = listOf(
    H264Codec(),
    Vp8Codec(false),
    Vp8Codec(true),
)

/**
 * Checks the decoder only after the encoder has matched, comparing names case-insensitively. Each
 * call builds new factories, so the result is never cached.
 */
private fun isH264Supported(): Boolean {
    val encoderFactory = HardwareVideoEncoderFactory(null, true, true)
    val decoderFactory = HardwareVideoDecoderFactory(null)
    var h264SupportedEncoder = false
    var h264SupportedDecoder = false

    for (codecInfo in encoderFactory.supportedCodecs) {
        if (codecInfo.name.equals(h264, ignoreCase = true)) {
            h264SupportedEncoder = true
            break
        }
    }

    if (h264SupportedEncoder) {
        for (codecInfo in decoderFactory.supportedCodecs) {
            if (codecInfo.name.equals(h264, ignoreCase = true)) {
                h264SupportedDecoder = true
                break
            }
        }
    }
    return h264SupportedEncoder && h264SupportedDecoder
}

/**
 * distinct keeps the first of any repeated names, so the order stays that of videoCodecList.
 */
fun getCodecPreferencesForApi(): List<String> =
    getCodecPreferencesForTwilio().map { it.name }.distinct()

/**
 * Example: with no hardware H264, the result is [Vp8Codec(false), Vp8Codec(true)].
 */
fun getCodecPreferencesForTwilio(): List<VideoCodec> =
    if (!isH264Supported()) videoCodecList.filter { codec -> codec !is H264Codec }
    else videoCodecList

/**
 * The codec preferences, for the callers that hold a context.
 */
class RecordingSettings(context: Context) {
    fun getCodecPreferencesForApi(): List<String> =
        com.melmeza.video_10_21.Models.Settings.getCodecPreferencesForApi()

    val codecPreferencesForTwilio: List<VideoCodec>
        get() = getCodecPreferencesForTwilio()
}
