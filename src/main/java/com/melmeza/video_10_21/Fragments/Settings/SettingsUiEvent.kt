package com.melmeza.video_10_21.Fragments.Settings

/**
 * The closed set of one-off events the settings screen can emit, each a singleton.
 */
sealed class SettingsUiEvent {
    object NavigateToLocalRecording : SettingsUiEvent()
    object OnPremUserError : SettingsUiEvent()
    object BetaOverlay : SettingsUiEvent()
}
