package com.melmeza.video_10_21.Fragments.VideoBroadcasting

/**
 * Events the screen reacts to, delivered through TransmitUiData.uiEvent. Sealed, so a when
 * over them can be exhaustive without an else branch.
 */
sealed class TransmitUiEvent {
    object Share : TransmitUiEvent()
    object PauseStream : TransmitUiEvent()
    object ResumeStream : TransmitUiEvent()
    object StopStream : TransmitUiEvent()
    object LocalRecording : TransmitUiEvent()
    object BackPressed : TransmitUiEvent()
    object PermissionsDenied : TransmitUiEvent()
    object Settings : TransmitUiEvent()
    object MuteConfirmation : TransmitUiEvent()
    object Conceal : TransmitUiEvent()
    object ExitConceal : TransmitUiEvent()
    object ConcealUpgrade : TransmitUiEvent()
    object ForegroundNotification : TransmitUiEvent()
    object DisconnectedFromBroadcastError : TransmitUiEvent()
    data class BroadcastError(val messageRes: Int? = null) : TransmitUiEvent()
    data class Finish(val shouldTuneIn: Boolean = false) : TransmitUiEvent()
}
