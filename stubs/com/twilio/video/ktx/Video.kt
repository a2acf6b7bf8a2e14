// Stand-in for the Kotlin extensions (com.twilio.video.ktx) of Twilio Video: the Video object that
// Kotlin code calls, over the Java entry point.
package com.twilio.video.ktx

import com.twilio.video.AudioDevice

object Video {
    fun setAudioDevice(audioDevice: AudioDevice) {
        com.twilio.video.Video.setAudioDevice(audioDevice)
    }
}
