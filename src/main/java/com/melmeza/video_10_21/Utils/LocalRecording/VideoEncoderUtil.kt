/*
 * Builds the H.264 encoder format for a recording and creates an encoder configured with it.
 * Callers pass the result of createVideoFormat into createVideoEncoder. The format declares
 * Surface input, so frames arrive through an input surface rather than byte buffers.
 */
package com.melmeza.video_10_21.Utils.LocalRecording

import android.content.res.Configuration
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.VideoFormat
import timber.log.Timber

object VideoEncoderUtil {
    private const val MIME_TYPE: String = MediaFormat.MIMETYPE_VIDEO_AVC

    /**
     * Builds the H.264 encoder format; width and height are swapped in portrait.
     */
    fun createVideoFormat(
        videoFormat: VideoFormat
    ): MediaFormat {
        val isPortrait = videoFormat.orientation == Configuration.ORIENTATION_PORTRAIT
        return MediaFormat().apply {
            setString(MediaFormat.KEY_MIME, MIME_TYPE)
            // For example, in portrait a 1280 × 720 format yields width 720 and height 1280.
            setInteger(
                MediaFormat.KEY_WIDTH,
                if (isPortrait) videoFormat.height else videoFormat.width
            )
            setInteger(
                MediaFormat.KEY_HEIGHT,
                if (isPortrait) videoFormat.width else videoFormat.height
            )
            setInteger(MediaFormat.KEY_FRAME_RATE, videoFormat.frameRate)
            // This works out to 5 bits per pixel of the unswapped size each second: 1280 × 720
            // gives 4,608,000 bits per second.
            setInteger(
                MediaFormat.KEY_BIT_RATE,
                videoFormat.width * videoFormat.height * 5
            )
            // Requests a key frame every second.
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            setInteger(
                MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
            )
        }
    }

    /**
     * Creates the video encoder and configures it with the given format.
     */
    fun createVideoEncoder(mediaFormat: MediaFormat): MediaCodec {
        val encoder = MediaCodec.createEncoderByType(MIME_TYPE)
        Timber.d("Video encoder: " + encoder.name)

        // No output surface or crypto is given; the encode flag makes this codec an encoder for
        // the given format.
        encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        return encoder
    }

    /**
     * Returns the first color format the codec advertises for H.264 that is YUV420Flexible, and
     * throws if there is none.
     */
    private fun selectColorFormat(codecInfo: MediaCodecInfo): Int {
        val capabilities = codecInfo.getCapabilitiesForType(MIME_TYPE)
        for (colorFormat in capabilities.colorFormats) {
            if (isRecognizedFormat(colorFormat)) {
                return colorFormat
            }
        }
        throw IllegalStateException("No recognized color formats available on device for selected codec")
    }

    private fun isRecognizedFormat(colorFormat: Int): Boolean {
        return colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
    }
}
