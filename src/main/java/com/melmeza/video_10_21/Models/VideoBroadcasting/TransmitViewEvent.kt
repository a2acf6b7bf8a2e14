/*
 * Defines the closed set of user-interface and lifecycle events for the broadcasting transmit
 * screen. Singleton objects stand for events that carry no data, and data classes carry flags.
 * Because the class is sealed, a `when` over these events can be exhaustive without an else
 * branch.
 */
package com.melmeza.video_10_21.Models.VideoBroadcasting

sealed class TransmitViewEvent{
    object OnPause : TransmitViewEvent()
    object OnResume : TransmitViewEvent()
    object EnableLocalAudio : TransmitViewEvent()
    object DisableLocalAudio : TransmitViewEvent()
    object SwitchCamera : TransmitViewEvent()
    /**
     * Without an argument, isRebroadcast is false.
     */
    data class Connect(val isRebroadcast: Boolean = false) : TransmitViewEvent()
    /**
     * Only isFinishing has a default, so callers must always pass shouldReleaseTracks and
     * disconnectedFromOnDestroy.
     */
    data class Disconnect(
        val shouldReleaseTracks: Boolean,
        val isFinishing: Boolean = false,
        val disconnectedFromOnDestroy: Boolean
    ) : TransmitViewEvent()
    data class OnNewIntent(val wasSonimKeyPressed: Boolean) : TransmitViewEvent()
    object OnBackPressed : TransmitViewEvent()
    //user came back from settings screen
    object OnSettingsResult : TransmitViewEvent()
    object OnConceal : TransmitViewEvent()
    object OnHamburger : TransmitViewEvent()
    object OnShare : TransmitViewEvent()
    object OnServiceConnected : TransmitViewEvent()
    object OnExitConcealMode : TransmitViewEvent()
    object OnDeclineToRebroadcast : TransmitViewEvent()
    /**
     * shouldCapture carries the user's answer to the local recording prompt.
     */
    data class OnLocalRecordingAskPromptResponse(val shouldCapture: Boolean) : TransmitViewEvent()
    data class OnForegroundServiceNotificationRequest(val isForeground: Boolean) : TransmitViewEvent()
}
