/*
 * Typed DataStore keys that UserPreferencesRepository reads and writes. The string in each key is
 * the name it is stored under, so renaming one leaves earlier values unread.
 */
package com.melmeza.video_10_21.Data

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

object PreferenceKeys {
    /**
     * Holds an enum name as text rather than the enum itself.
     */
    val CONNECTION_STATUS_KEY = stringPreferencesKey("CONNECTION_STATUS")
    val VIDEO_DIMENSIONS_WIDTH_KEY = intPreferencesKey("VIDEO_DIMENSIONS_WIDTH_KEY")
    val VIDEO_DIMENSIONS_HEIGHT_KEY = intPreferencesKey("VIDEO_DIMENSIONS_HEIGHT_KEY")
    val SONIM_ENABLED = booleanPreferencesKey("SONIM_ENABLED")
    val MICROPHONE_ACTIVE = booleanPreferencesKey("microphone_active")
    val LOCAL_RECORDING_CAPTURE_TYPE = stringPreferencesKey("LOCAL_RECORDING_CAPTURE_TYPE")
    /**
     * The stored name "shouldShowToolReveal" does not match this property name.
     */
    val CONCEAL_TOOL_REVEAL = booleanPreferencesKey("shouldShowToolReveal")
    val SHOW_SHARE_CHANNEL_SHARE_TOOL = booleanPreferencesKey("shouldShowToolTipShare")
    val SHOW_CHANNEL_TOOL = booleanPreferencesKey("shouldShowToolTipChannel")
    val THEME = stringPreferencesKey("theme")
    /**
     * This key shares its name with one of the SharedPreferences files that are migrated into
     * DataStore.
     */
    val unformattedChannelNumber = stringPreferencesKey("UnformattedChannelNumber")
}
