package com.melmeza.video_10_21.Fragments.Settings

/**
 * Holds the settings screen state as one immutable value, and every field defaults to false or
 * null.
 */
data class SettingsUiData(
    val canNavigate: Boolean = false,
    val micMuted: Boolean = false,
    val uiEvent: SettingsUiEvent? = null,
    val displayMessage: Int? = null,
    val enhancedLoggingIsEnabled : Boolean = false,
    val themePref : String? = null
)
