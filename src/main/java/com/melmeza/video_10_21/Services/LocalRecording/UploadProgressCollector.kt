package com.melmeza.video_10_21.Services.LocalRecording

import androidx.work.workDataOf

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

/**
 * Collects progress values from a flow. For each one, it updates the worker's foreground
 * notification, logs the value and publishes it as WorkManager progress.
 */
class UploadProgressCollector(val worker: LocalRecordingFileUploadWorker) : FlowCollector<Double>{
    override suspend fun emit(value: Double) {
        worker.setForeground(worker.updateForegroundInfoProgress(value))
        Timber.tag(worker.TAG).d("File upload progress $value")
        // Values are published as received, without the scaling by 100 that
        // publishMultipartProgress applies.
        worker.setProgress(workDataOf(LocalRecordingFileUploadWorker.PROGRESS to value))
    }
}
