package com.melmeza.video_10_21.Services.LocalRecording

import androidx.work.ListenableWorker

/**
 * Marks the local recording as pending upload and returns WorkManager `retry()`.
 */
suspend fun LocalRecordingFileUploadWorker.retryAfterMarkPending(): ListenableWorker.Result {
    // Pending state is recorded first, then WorkManager reschedules this work.
    markPending()
    return ListenableWorker.Result.retry()
}
