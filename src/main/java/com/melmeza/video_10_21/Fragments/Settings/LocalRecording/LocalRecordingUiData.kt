package com.melmeza.video_10_21.Fragments.Settings.LocalRecording

/**
 * fileSize is -1 unless a size is given. A null long-click handler means none is attached.
 */
data class LocalRecordingUiData(
    val uId: Long,
    val uploadStatusRes: Int,
    val fileSize: Long = -1,
    val showUploadProgress: Boolean = false,
    val onLocalRecordingLongClick: (() -> Unit)?,
    val onForcePush: () -> Unit,
    val showForcePush: Boolean = false,
    val showPendingUploadInfo: Boolean = false,
    val pendingUploadInfo: List<Int>,
    val recordingDateTimeCreated: String
)
