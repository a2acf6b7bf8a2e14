package com.melmeza.video_10_21.Services.SDK

import android.content.Context
import com.twilio.video.ConnectOptions
import com.twilio.video.Room
import com.twilio.video.Video

/**
 * Connects to Twilio rooms with the access token; the caller fills in the rest of the connect
 * options.
 */
class VideoClient(private val context: Context) {

    fun connect(token: String, roomListener: Room.Listener, options: ConnectOptions.Builder.() -> Unit): Room =
        Video.connect(context, ConnectOptions.Builder(token).apply(options).build(), roomListener)
}
