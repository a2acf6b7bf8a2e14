/*
 * A singleton function object that takes the available audio devices and the selected one, which
 * may be null, and sends both to the remote debug log.
 */
package com.melmeza.video_10_21.Activities.VideoBroadcasting

import com.melmeza.video_10_21.Utils.RemoteLogger
import com.twilio.audioswitch.AudioDevice

object AudioDeviceLogger : ((List<AudioDevice>, AudioDevice?) -> Unit) {
    override fun invoke(
        audioDevices: List<AudioDevice>,
        selectedAudioDevice: AudioDevice?
    ) {
        RemoteLogger.logDebug("Available devices : $audioDevices \n Selected audio device: $selectedAudioDevice")
    }
}
