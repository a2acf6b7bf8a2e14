/*
 * Declares a closed set of events. Because the class is sealed, a when over it can cover every
 * case without an else branch. Events without data are singleton objects, while those carrying
 * flags are data classes, so two instances with equal flags compare equal.
 */
package com.melmeza.video_10_21.Fragments.VideoBroadcasting

internal sealed class TransmitViewEvent {
    object OnStopStreaming : TransmitViewEvent()
    object OnBackPressed : TransmitViewEvent()
    object OnConceal : TransmitViewEvent()
    object OnExitConcealMode : TransmitViewEvent()
    object OnDeclineToRebroadcast : TransmitViewEvent()
    object Connect : TransmitViewEvent()

    /**
     * isFinishing defaults to false, so Disconnect(true) equals Disconnect(true, false).
     */
    data class Disconnect(
        val shouldReleaseTracks: Boolean,
        val isFinishing: Boolean = false
    ) : TransmitViewEvent()

    object OnPause : TransmitViewEvent()
    object OnResume : TransmitViewEvent()
    object OnNewIntent : TransmitViewEvent()
    object OnServiceConnected : TransmitViewEvent()
    data class OnSettingsResult(val shouldTuneIn: Boolean = false) : TransmitViewEvent()
    object OnShare : TransmitViewEvent()
    object OnShareDismissed : TransmitViewEvent()
    data class OnLocalRecordingAskPromptResponse(val shouldCapture: Boolean) : TransmitViewEvent()

    object OnHamburger : TransmitViewEvent()
    object SwitchCamera : TransmitViewEvent()
    object DisableLocalAudio : TransmitViewEvent()
    object EnableLocalAudio : TransmitViewEvent()
}
