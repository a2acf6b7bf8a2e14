package com.melmeza.video_10_21.Fragments.Settings.LocalRecording

/**
 * recordingSize is -1 unless a size is given. A null startUploadWorker means the row offers no
 * start.
 */
data class LocalRecordingUiData(
    val localRecordingId: Long,
    val recordingStatusStringRes: Int,
    val recordingSize: Long = -1,
    val isUploading: Boolean = false,
    val startUploadWorker: (() -> Unit)?,
    val retryUploadWorker: () -> Unit,
    val showRetryWorkerButton: Boolean = false,
    val showUploadWorkerButton: Boolean = false,
    val uploadCriteria: List<Int>,
    val formattedStartDate: String
)
