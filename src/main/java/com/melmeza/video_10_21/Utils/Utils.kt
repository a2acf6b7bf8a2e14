package com.melmeza.video_10_21.Utils

import android.os.StatFs
import com.twilio.video.RemoteParticipant

object Utils {

    /** Puts a dot after every two digits of a channel, e.g. "12345" becomes "12.34.5". */
    @JvmStatic
    fun formattedChannelNumber(channelNumber: String): String =
        channelNumber.replace(".", "").chunked(2).joinToString(".")

    /** Free space on the data partition, where recordings are written, under which recording stops. */
    private const val LOW_STORAGE_BYTES = 500L * 1024 * 1024

    /** True when the data partition has less than LOW_STORAGE_BYTES free. */
    @JvmStatic
    fun isLowStorage(): Boolean =
        StatFs(android.os.Environment.getDataDirectory().path).availableBytes < LOW_STORAGE_BYTES

    /** The broadcaster joins a room with an identity that has "transmitter" in it. */
    @JvmStatic
    fun participantIsTransmitter(participant: RemoteParticipant): Boolean =
        participant.identity.contains("transmitter")
}
