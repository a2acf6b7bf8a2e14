/*
 * Helpers that join local recording to WorkManager: a suspending check of whether any work under a
 * unique name is running, conversion of LocalRecordingWorkerData to and from WorkManager Data
 * under the UID key, and building Constraints from a ConnectionStatus.
 */
package com.melmeza.video_10_21.Utils

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.DirectExecutor
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.melmeza.video_10_21.Data.ConnectionStatus
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecordingWorkerData
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UID
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun Context.isWorkerRunning(uniqueName: String): Boolean {
    val manager = WorkManager.getInstance(this)
    val future = manager.getWorkInfosForUniqueWork(uniqueName)
    // Take the result directly when the future is done, otherwise suspend until its listener fires
    val workInfos: List<WorkInfo>? = if (future.isDone) {
        try {
            future.get()
        } catch (e: ExecutionException) {
            // Unwraps ExecutionException so the caller sees the underlying failure.
            throw e.cause ?: e
        }
    } else {
        suspendCancellableCoroutine { continuation ->
            future.addListener({
                try {
                    continuation.resume(future.get())
                } catch (e: Throwable) {
                    val cause = e.cause ?: e
                    // A cancelled future cancels the coroutine instead of failing it.
                    if (e is CancellationException) {
                        continuation.cancel(cause)
                    } else {
                        continuation.resumeWithException(cause)
                    }
                }
            }, DirectExecutor.INSTANCE)
            // Cancelling the coroutine cancels the query without interrupting it.
            continuation.invokeOnCancellation { future.cancel(false) }
        }
    }
    // With no work under the name, the result is false. Enqueued, blocked or finished work also
    // gives false.
    if (workInfos.isNullOrEmpty()) return false
    return workInfos.any { it.state == WorkInfo.State.RUNNING }
}

fun LocalRecordingWorkerData.toWorkData() =
    workDataOf(
        UID to uId,
    )

fun Data.toLocalRecordingWorkerData(): LocalRecordingWorkerData? {
    // -1 marks a missing id, so a stored id of -1 also gives null.
    val videoRecordingId: Long = getLong(UID, -1)

    return if (videoRecordingId == -1L) {
        null
    } else {
        LocalRecordingWorkerData(
            uId = videoRecordingId,
        )
    }
}

fun Constraints.Builder.applyConstraintsFromPreferences(connectionStatus: ConnectionStatus): Constraints {
    // Other statuses leave any network requirement already on the builder unchanged.
    when (connectionStatus) {
        ConnectionStatus.WIFI_ONLY -> setRequiredNetworkType(NetworkType.UNMETERED)
        ConnectionStatus.ANY -> setRequiredNetworkType(NetworkType.CONNECTED)
        else -> Unit
    }
    // Returns the built Constraints, so the builder can't be chained after this call.
    return build()
}
