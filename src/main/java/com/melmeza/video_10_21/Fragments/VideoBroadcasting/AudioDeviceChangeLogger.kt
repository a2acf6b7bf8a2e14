/*
 * Because it is itself a (List<AudioDevice>, AudioDevice?) -> Unit, the object can be passed to
 * AudioSwitch as its listener; it keeps no state.
 */
package com.melmeza.video_10_21.Fragments.VideoBroadcasting

import com.twilio.audioswitch.AudioDevice
import timber.log.Timber

/**
 * Device-change callback that only logs the device list and selection.
 */
internal object AudioDeviceChangeLogger : (List<AudioDevice>, AudioDevice?) -> Unit {

    override fun invoke(
        audioDevices: List<AudioDevice>,
        device: AudioDevice?
    ) {

        Timber.d("Available devices: $audioDevices\nSelected audio device: $device")
    }
}
