/*
 * Defines the closed set of effects a transmit view can be told to perform, covering permissions,
 * audio, streaming, conceal mode, local recording, settings, sharing and connection state.
 * Stateless signals are singleton objects, while cases that need data are data classes carrying
 * flags, a nullable license or a room state.
 */
package com.melmeza.video_10_21.Models.VideoBroadcasting

import com.melmeza.video_10_21.Models.Licenses.License
import com.twilio.video.Room

/**
 * Because the class is sealed, a `when` over an effect can list every case without an else branch.
 */
sealed class TransmitViewEffect {
    object PermissionsDenied : TransmitViewEffect()
    data class AudioChanged(val isMuted: Boolean) : TransmitViewEffect()
    data class ShowStopStreamingDialog(val shouldFinish: Boolean) : TransmitViewEffect()
    data class ShowConceal(val shouldShow: Boolean) : TransmitViewEffect()
    data class StopStream(
        val inSettingsMenu: Boolean,
        val concealModeFeatureFlagIsEnabled: Boolean
    ) : TransmitViewEffect()

    object Finish : TransmitViewEffect()
    object PermissionsGranted : TransmitViewEffect()
    data class LocalRecordingComplete(
        val roomConnected: Boolean,
        val disconnectedFromLowStorage: Boolean
    ) : TransmitViewEffect()

    object ShowLocalRecordingDialog : TransmitViewEffect()
    object ShowLocalRecordingStorageThresholdTooLow : TransmitViewEffect()
    data class ShareAction(val license: License?) : TransmitViewEffect()
    data class SonimKeyPressedEffect(val shouldStream: Boolean) : TransmitViewEffect()
    /**
     * Here the conceal-mode flag is a nullable Boolean, as in ForegroundServiceNotification, so
     * handlers must treat null separately from false.
     */
    data class OnServiceConnectedSetup(
        val concealModeFeatureFlagIsEnabled: Boolean?,
        val wasConnectedBeforePause: Boolean
    ) : TransmitViewEffect()

    data class ExitConceal(val notConnected: Boolean) : TransmitViewEffect()
    data class SettingsMenu(val license: License?) : TransmitViewEffect()
    data class SettingsResultAction(val connected: Boolean) : TransmitViewEffect()
    data class ForegroundServiceNotification(
        val foreground: Boolean,
        val concealModeFeatureFlagIsEnabled: Boolean?
    ) : TransmitViewEffect()

    data class CaptureStatus(
        val isCapturingOnDevice: Boolean,
        val broadcastException: Boolean
    ) : TransmitViewEffect()

    /**
     * Passes the Twilio Video room state through unchanged.
     */
    data class RoomConnectionStatus(val roomState: Room.State) : TransmitViewEffect()
}
