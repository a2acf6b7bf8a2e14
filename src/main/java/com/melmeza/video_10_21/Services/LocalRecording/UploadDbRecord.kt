/*
 * Runs one upload attempt for a stored local recording and maps the outcome to a WorkManager
 * result. A battery check comes first. If the device is not charging and its capacity is below 10
 * percent, the record is tagged BATTERY_LOW and saved, and the worker retries or fails without
 * uploading. Otherwise the upload outcome becomes an updated record, or null when the file is
 * missing. That value then selects success, failure or retryOrFail.
 */
package com.melmeza.video_10_21.Services.LocalRecording

import android.os.BatteryManager

import androidx.work.ListenableWorker

import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecording
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadCriteria

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

import timber.log.Timber

 suspend fun CoroutineScope.uploadDbRecord(
         worker: LocalRecordingFileUploadWorker,
        dbRecord: LocalRecording
): ListenableWorker.Result {

    // These jobs should only ever run in proximity with the charger or the battery should be sufficiently high
    if (!worker.batteryManager.isCharging
            && worker.batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) < 10) {
        Timber.tag(worker.TAG).i("Insufficient battery level (<10%) and is not charging - retrying job at a later time for local recording with id: ${dbRecord.uId}")
        // BATTERY_LOW is added only when it is absent, so repeated low-battery runs don't grow the
        // list. For example, [X] becomes [BATTERY_LOW, X].
        val uploadCriteria = if (!dbRecord.uploadCriteria.contains(UploadCriteria.BATTERY_LOW)) {
            listOf(UploadCriteria.BATTERY_LOW) + dbRecord.uploadCriteria
        } else {
            dbRecord.uploadCriteria
        }

        val updatedLocalRecording = dbRecord.copy(uploadCriteria = uploadCriteria)

        // The criteria are stored before returning, so later runs see why this attempt was
        // skipped.
        worker.localRecordingRepository.update(updatedLocalRecording)

        return worker.retryOrFail()
    }

    // async followed immediately by await runs the upload as a child of this scope and suspends
    // until it finishes.
    val uploadResult = async {
        worker.uploadResult(dbRecord)
    }.await()
    val updatedLocalRecording = when (uploadResult) {
        is LocalRecordingFileUploadWorker.RecordingUploadResult.UploadSuccess -> {
            Timber.tag(worker.TAG).i(
                    "Local recording with id: ${uploadResult.localRecording.uId} and recording session: ${uploadResult.localRecording.recordingSessionId} upload successful"
            )

            worker.localRecordingRepository.uploadSuccessful(uploadResult.localRecording)
        }
        is LocalRecordingFileUploadWorker.RecordingUploadResult.FileDoesNotExist -> {
            // A missing file deletes the record and yields null, which selects the failure branch
            // below.
            worker.localRecordingRepository.deleteRecording(uploadResult.localRecording)
            null
        }
        is LocalRecordingFileUploadWorker.RecordingUploadResult.UploadFailed -> {
            Timber.tag(worker.TAG).e(uploadResult.message)
            // The record carried by the failure result is passed to the checks below.
            uploadResult.localRecording
        }
    }

    return when {
        // The predicate is checked before the null case, so it must accept a null record.
        LocalRecordingFileUploadWorker.UPLOAD_SUCCESSFUL_PREDICATE(updatedLocalRecording) -> {
            Timber.tag(worker.TAG).i("complete")
            // On success, the worker's input data is passed through as its output.
            ListenableWorker.Result.success(worker.inputData)

        }
        updatedLocalRecording == null -> {
            Timber.tag(worker.TAG).e("File for recording was not found - failing worker")

            ListenableWorker.Result.failure()
        }
        else -> worker.retryOrFail()
    }
}
