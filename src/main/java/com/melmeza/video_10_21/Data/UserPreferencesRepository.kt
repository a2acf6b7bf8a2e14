/*
 * Exposes each stored user setting as a Flow read from one Preferences DataStore, using a default
 * for any key that was never written. Each setter writes its key in an edit transaction. Every
 * read flow passes through catchCollector before map, so an IOException on read produces the
 * defaults instead of an error. Any other failure, including one thrown inside map, reaches the
 * collector. A write from any setter makes every flow that reads the same DataStore emit again.
 */
package com.melmeza.video_10_21.Data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import com.melmeza.video_10_21.Data.PreferenceKeys.CONCEAL_TOOL_REVEAL
import com.melmeza.video_10_21.Data.PreferenceKeys.CONNECTION_STATUS_KEY
import com.melmeza.video_10_21.Data.PreferenceKeys.LOCAL_RECORDING_CAPTURE_TYPE
import com.melmeza.video_10_21.Data.PreferenceKeys.MICROPHONE_ACTIVE
import com.melmeza.video_10_21.Data.PreferenceKeys.SHOW_CHANNEL_TOOL
import com.melmeza.video_10_21.Data.PreferenceKeys.SHOW_SHARE_CHANNEL_SHARE_TOOL
import com.melmeza.video_10_21.Data.PreferenceKeys.SONIM_ENABLED
import com.melmeza.video_10_21.Data.PreferenceKeys.THEME
import com.melmeza.video_10_21.Data.PreferenceKeys.VIDEO_DIMENSIONS_HEIGHT_KEY
import com.melmeza.video_10_21.Data.PreferenceKeys.VIDEO_DIMENSIONS_WIDTH_KEY
import com.twilio.video.VideoDimensions
import com.twilio.video.VideoFormat
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import timber.log.Timber

/**
 * An IOException is replaced by a single empty Preferences, which each map step turns into its
 * defaults. After that emission the flow completes, so later writes are not observed.
 */
val catchCollector: suspend (FlowCollector<Preferences>, Throwable) -> Unit =
    { collector, throwable ->
        if (throwable is IOException) {
            collector.emit(emptyPreferences())
        } else
            throw throwable
    }

/**
 * All flows and setters share this one DataStore instance.
 */
class UserPreferencesRepository(private val dataStore: DataStore<Preferences>) {

    /**
     * The audio enabled status of the local media.
     */
    val microphoneActive: Flow<Boolean> = dataStore.data
        .catch(catchCollector)
        .map { it[MICROPHONE_ACTIVE] ?: true }

    /**
     * Defaults to true when the key is absent.
     */
    val sonimEnabled: Flow<Boolean> = dataStore.data
        .catch(catchCollector)
        .map { it[SONIM_ENABLED] ?: true }


    /** The saved connection status for understanding whether or not to wait to Video. */
    val connectionStatus: Flow<ConnectionStatus> = dataStore.data
        .catch(catchCollector)
        .map {
            // valueOf throws IllegalArgumentException for text that is not a ConnectionStatus
            // name. Because map runs after catch, that exception is not caught here.
            // updateConnectionStatus writes .name, so values it stores parse.
            ConnectionStatus.valueOf(it[CONNECTION_STATUS_KEY]?: "WIFI_ONLY")
        }

    /**
     * The video format preferences for recording video.
     * Defaults to 1280x720 at 30 fps when nothing is saved.
     * @see VideoFormat
     */
    val videoFormatPreferences: Flow<VideoFormat> = dataStore.data
        .catch(catchCollector)
        .map {
            // Width and height default independently. A stored width of 1920 with no height gives
            // 1920x720.
            val width = it[VIDEO_DIMENSIONS_WIDTH_KEY] ?: 1280
            val height = it[VIDEO_DIMENSIONS_HEIGHT_KEY] ?: 720
            // The frame rate is not stored, so a saved 15 fps format reads back as 30 fps.
            VideoFormat(VideoDimensions(width, height), 30)
        }

    /** Whether we should forcibly be recording or forcibly not recording locally. */
    val localRecordingCaptureType: Flow<LocalRecordingCaptureType> = dataStore.data
        .catch(catchCollector)
        .map {
            // Fails in the same way as connectionStatus on a name it does not recognise; the
            // default is NEVER.
            LocalRecordingCaptureType.valueOf(it[LOCAL_RECORDING_CAPTURE_TYPE] ?: "NEVER")
        }

    /** Whether or not to display the tool reveal drawer */
    val shouldShowToolReveal: Flow<Boolean> = dataStore.data
        .catch(catchCollector)
        .map {it[CONCEAL_TOOL_REVEAL] ?: true }

    /** Whether or not to display the reveal drawer for created channels from the share fragment */
    val shouldShowChannelShareToolReveal: Flow<Boolean> = dataStore.data
        .catch(catchCollector)
        .map { it[SHOW_SHARE_CHANNEL_SHARE_TOOL] ?: true }

    /** Whether or not to display the channel number tooltip of the older go-live screen */
    val shouldShowChannelToolReveal: Flow<Boolean> = dataStore.data
        .catch(catchCollector)
        .map { it[SHOW_CHANNEL_TOOL] ?: true }

    /**
     * Empty when no theme has been saved.
     */
    val theme: Flow<String> = dataStore.data
        .catch(catchCollector).map { it[PreferenceKeys.THEME] ?: ""}

    /** The channel number that has not been formatted. */
    val unformattedChannelNumber: Flow<String> = dataStore.data
        .catch(catchCollector)
        .map { it[PreferenceKeys.unformattedChannelNumber] ?: "" }

    /** Save the video format resolution. */
    suspend fun updateVideoFormat(videoFormat: VideoFormat) {
        Timber.i("Video format changed to {${videoFormat.dimensions}}")
        // Both dimensions are written in one transaction, so a reader never sees the new width
        // with the old height.
        dataStore.edit {
            it[VIDEO_DIMENSIONS_WIDTH_KEY] = videoFormat.dimensions.width
            it[VIDEO_DIMENSIONS_HEIGHT_KEY] = videoFormat.dimensions.height
        }
    }

    suspend fun updateConnectionStatus(connectionStatus: ConnectionStatus) {
        Timber.i("Local recording connection status changed to $connectionStatus")
        dataStore.edit {
            it[CONNECTION_STATUS_KEY] = connectionStatus.name
        }
    }

    suspend fun updateSonimEnabled(sonimEnabled: Boolean) {
        dataStore.edit {
            it[SONIM_ENABLED] = sonimEnabled
        }
    }

    /**
     * Save whether the local microphone is active.
     */
    suspend fun updateMicrophoneActive(micActive: Boolean) {
        // The log shows the mute state, which is the inverse of micActive.
        Timber.i("Mute changed to ${!micActive}")
        dataStore.edit {
            it[MICROPHONE_ACTIVE] = micActive
        }
    }

    suspend fun updateLocalRecordingCaptureType(localRecordingCaptureType: LocalRecordingCaptureType) {
        Timber.i("Local recording capture type changed to $localRecordingCaptureType")
        dataStore.edit {
            it[LOCAL_RECORDING_CAPTURE_TYPE] = localRecordingCaptureType.name
        }
    }

    suspend fun updateShouldShowToolReveal(shouldShow: Boolean) {
        dataStore.edit {
            it[CONCEAL_TOOL_REVEAL] = shouldShow
        }
    }

    suspend fun updateShouldShowShareChannelReveal(shouldShow: Boolean) {
        dataStore.edit {
            it[SHOW_SHARE_CHANNEL_SHARE_TOOL] = shouldShow
        }
    }

    suspend fun updateShouldShowChannelReveal(shouldShow: Boolean) {
        dataStore.edit {
            it[SHOW_CHANNEL_TOOL] = shouldShow
        }
    }

    /**
     * Any string is stored as given; there is no validation.
     */
    suspend fun updateThemePreference(themePreference: String) {
        dataStore.edit {
            it[THEME] = themePreference
        }
    }

    /**
     * The number is stored as given; no formatting is applied here.
     */
    suspend fun updateUnformattedChannelNumber(channelNumber: String) {
        dataStore.edit {
            it[PreferenceKeys.unformattedChannelNumber] = channelNumber
        }
    }

    /**
     * Removes every key, so each flow falls back to its default: for example, microphoneActive
     * becomes true and connectionStatus becomes WIFI_ONLY.
     */
    suspend fun clearPreferences(){
        dataStore.edit { it.clear() }
    }

}
