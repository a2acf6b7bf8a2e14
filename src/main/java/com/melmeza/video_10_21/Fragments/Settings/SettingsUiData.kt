package com.melmeza.video_10_21.Fragments.Settings

data class SettingsUiData constructor(
    val isLoading: Boolean = false,
    val muted: Boolean = false,
    val uiEvent: SettingsUiEvent? = null,
    val error: Int? = null,
    val enhancedLoggingEnabled : Boolean = false,
    val themePref : String? = null
)
