/*
 * Connects a local-recording settings screen to UserPreferencesRepository. Three repository flows
 * become LiveData, and three update methods write changes back through coroutines launched in
 * viewModelScope. Writes return at once, and observers see a new value only when the matching flow
 * emits it.
 */
package com.melmeza.video_10_21.Fragments.Settings.LocalRecording

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.melmeza.video_10_21.Data.ConnectionStatus
import com.melmeza.video_10_21.Data.LocalRecordingCaptureType
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import com.twilio.video.VideoDimensions
import com.twilio.video.VideoFormat
import kotlinx.coroutines.launch

class LocalRecordingSettingsViewModel(private val userPreferencesRepository: UserPreferencesRepository) :
    ViewModel() {

    /**
     * Each flow is collected only while observed, in a job under viewModelScope, so collection
     * ends when the ViewModel is cleared.
     */
    val connectionStatus: LiveData<ConnectionStatus> =
        userPreferencesRepository.connectionStatus.asLiveData(viewModelScope.coroutineContext)
    val videoFormatPreference: LiveData<VideoFormat> =
        userPreferencesRepository.videoFormatPreferences.asLiveData(viewModelScope.coroutineContext)
    val localRecordingCaptureType: LiveData<LocalRecordingCaptureType> =
        userPreferencesRepository.localRecordingCaptureType.asLiveData(viewModelScope.coroutineContext)

    /**
     * Always stores frame rate 30, so a choice of 1280x720 is saved as 1280x720 at 30.
     */
    fun updateResolution(videoDimensions: VideoDimensions) {
        viewModelScope.launch {
            userPreferencesRepository.updateVideoFormat(
                VideoFormat(
                    videoDimensions,
                    30
                )
            )
        }
    }

    fun updateConnectionStatus(connectionStatus: ConnectionStatus) {
        viewModelScope.launch {
            userPreferencesRepository.updateConnectionStatus(connectionStatus)
        }
    }

    fun updateLocalRecordingCaptureType(localRecordingCaptureType: LocalRecordingCaptureType) {
        viewModelScope.launch {
            userPreferencesRepository.updateLocalRecordingCaptureType(localRecordingCaptureType)
        }
    }
}
