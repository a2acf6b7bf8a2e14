/*
 * Backs the local recording settings screen. It turns the user's connection status, video format
 * and capture type preferences, plus the list of completed uploads, into LiveData collected in
 * viewModelScope. It also pages completed recordings for the current Parse user. The update
 * methods write through UserPreferencesRepository, and the matching LiveData picks up the change
 * when the repository flow emits. clearAllUploaded deletes completed recordings on the given
 * dispatcher.
 */
package com.melmeza.video_10_21.Fragments.Settings.LocalRecording

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.melmeza.video_10_21.Data.ConnectionStatus
import com.melmeza.video_10_21.Data.LocalRecording.LocalRecordingRepository
import com.melmeza.video_10_21.Data.LocalRecordingCaptureType
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecording
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadStatus
import com.parse.ParseUser
import com.twilio.video.VideoDimensions
import com.twilio.video.VideoFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class LocalRecordingViewModel(
    app: Application,
    private val localRecordingRepository: LocalRecordingRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.IO,
): AndroidViewModel(app) {


    val connectionStatus: LiveData<ConnectionStatus> = userPreferencesRepository.connectionStatus.asLiveData(
            viewModelScope.coroutineContext)

    val videoFormatPreference: LiveData<VideoFormat> = userPreferencesRepository.videoFormatPreferences.asLiveData(viewModelScope.coroutineContext)
    val localRecordingCaptureType: LiveData<LocalRecordingCaptureType> = userPreferencesRepository.localRecordingCaptureType.asLiveData(viewModelScope.coroutineContext)
    /**
     * Holds every recording whose upload status is COMPLETED as one list, separate from the paged
     * stream below.
     */
    val uploadCompletedFlow: LiveData<List<LocalRecording>> = localRecordingRepository.findByUploadStatus(
            UploadStatus.COMPLETED).asLiveData(viewModelScope.coroutineContext)

    val localRecordingPagingFlow: Flow<PagingData<LocalRecording>>

    init {

        // The factory runs for each new PagingSource, so the user id is read again on every
        // refresh. cachedIn keeps loaded pages for new collectors while viewModelScope lives. With
        // placeholders off, the list holds only loaded items, fetched 20 per page.
        localRecordingPagingFlow = Pager(
                config = PagingConfig(
                        pageSize = 20
                        ,enablePlaceholders = false
                ),
                pagingSourceFactory = {
                    localRecordingRepository.observeCompletedRecordings(ParseUser.getCurrentUser()?.objectId.orEmpty())
                }
        )
                .flow
                .cachedIn(viewModelScope)

    }
    /**
     * For example, 1280x720 dimensions become VideoFormat(1280x720, 30) before they are saved.
     */
    fun updateResolution(videoDimensions: VideoDimensions) = viewModelScope.launch {
        // Frame rate is fixed at 30 fps
        val videoFormat =  VideoFormat(
                videoDimensions
                , 30
        )
        userPreferencesRepository.updateVideoFormat(videoFormat)
    }

    fun updateConnectionStatus(connectionStatus: ConnectionStatus)= viewModelScope.launch {
        userPreferencesRepository.updateConnectionStatus(connectionStatus)
    }

    fun updateLocalRecordingCaptureType(localRecordingCaptureType: LocalRecordingCaptureType)= viewModelScope.launch {
        userPreferencesRepository.updateLocalRecordingCaptureType(localRecordingCaptureType)
    }

    /**
     * Uses defaultDispatcher, IO by default, while the preference updates above run on
     * viewModelScope's own dispatcher.
     */
    fun clearAllUploaded() = viewModelScope.launch (defaultDispatcher){
        localRecordingRepository.deleteAllCompletedRecordings()
    }

}
