package com.melmeza.video_10_21.Utils

object Utils {

    /** Puts a dot after every two digits of a channel, e.g. "12345" becomes "12.34.5". */
    @JvmStatic
    fun formattedChannelNumber(channelNumber: String): String =
        channelNumber.replace(".", "").chunked(2).joinToString(".")
}
