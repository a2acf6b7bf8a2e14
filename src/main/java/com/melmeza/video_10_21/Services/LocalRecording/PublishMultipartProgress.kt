/*
 * Turns an upload fraction into a percentage and publishes it to the worker's foreground
 * notification and to WorkManager progress data.
 */
package com.melmeza.video_10_21.Services.LocalRecording

import androidx.work.workDataOf

import timber.log.Timber

public suspend fun LocalRecordingFileUploadWorker.publishMultipartProgress(fraction: Double) {
    // A fraction of 0.42 becomes 42.0.
    val progressPercent = fraction * 100
    Timber.tag(TAG).d("File upload progress: $progressPercent%")
    setForeground(updateForegroundInfoProgress(progressPercent))
    setProgress(workDataOf(LocalRecordingFileUploadWorker.PROGRESS to progressPercent))
}
