/*
 * Defines a closed set of settings entry kinds, each with a fixed title and a nullable description
 * that can be changed after creation.
 */
package com.melmeza.video_10_21.Fragments.Settings.LocalRecording

/**
 * Represents an individual setting item.
 */
sealed class SettingsItem(
    val title: String,
    var description: String?
) {
    /**
     * None of the four subclasses adds state, so code can tell them apart only by type; each
     * defaults its description to null.
     */
    class LocalRecordingsTable(title: String, description: String? = null) :
        SettingsItem(title, description)

    class VideoResolutionSetting(title: String, description: String? = null) :
        SettingsItem(title, description)

    class CaptureTypeSetting(title: String, description: String? = null) :
        SettingsItem(title, description)

    class ConnectionTypeSetting(title: String,description: String? = null) :
        SettingsItem(title, description)
}
