/*
 * Turns the repository's paged stream of completed local recordings into display rows, and lets
 * the user start or retry uploads, clear uploaded recordings and write diagnostics to the log.
 * Each row is built from one LocalRecording and carries callbacks that lead back into
 * restartUploadJob. restartUploadJob queues an upload, notify and delete chain as unique work
 * named after the recording id. sendSupportLogs looks up that same unique work name, plus tags
 * built from the file path, so it can report on the workers behind each recording.
 */
package com.melmeza.video_10_21.Fragments.Settings.LocalRecording

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import androidx.paging.map
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.await
import com.melmeza.video_10_21.Data.LocalRecording.LocalRecordingRepository
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecording
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecordingWorkerData
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadCriteria
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadStatus
import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingDeletionWorker
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingFileUploadWorker
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingNotifyServerForProcessingWorker
import com.melmeza.video_10_21.Utils.toWorkData
import com.parse.ParseUser
import java.io.File
import java.text.DateFormat
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import timber.log.Timber

class LocalRecordingPagingViewModel(
    internal val application: Application,
    private val localRecordingRepository: LocalRecordingRepository
) :
    ViewModel() {

    /**
     * The factory runs for each new PagingSource, so the current user is read again after every
     * invalidation; with no signed-in user an empty id is passed, which lists only the recordings
     * that have no user. cachedIn keeps loaded pages for the life of viewModelScope.
     */
    val localRecordingPagingFlow = Pager(
        config = PagingConfig(pageSize = 20),
        pagingSourceFactory = {
            // No signed-in user gives an empty id.
            localRecordingRepository.observeCompletedRecordings(
                ParseUser.getCurrentUser()?.objectId.orEmpty()
            )
        }
    ).flow
        .map { flowLocalRecording ->
            flowLocalRecording.map { localRecording ->
                val uploadStatusStringRes = when (localRecording.uploadStatus) {
                    // The when is used as an expression, so it must cover every UploadStatus and
                    // needs a new branch for any new status.
                    UploadStatus.PENDING -> R.string.local_recording_upload_status_pending
                    UploadStatus.IN_PROGRESS -> R.string.local_recording_upload_status_in_progress
                    UploadStatus.COMPLETED -> R.string.local_recording_upload_status_complete
                    UploadStatus.FAILED -> R.string.local_recording_upload_status_failed
                    UploadStatus.PROCESSING -> R.string.local_recording_upload_status_processing
                }

                // Each stored criterion becomes one string resource, kept in the same order; a
                // recording with no criteria gets an empty list.
                val uploadCriteria = localRecording.uploadCriteria.map {
                    when (it) {
                        UploadCriteria.BATTERY_LOW ->
                            R.string.upload_criteria_low_power

                        UploadCriteria.NEED_WIFI ->
                            R.string.upload_criteria_data_requirement
                    }
                }

                // filePath is resolved relative to the app's private files directory.
                val recording = File(application.filesDir, localRecording.filePath)
                // The size is shown only while a file is expected to exist; -1 marks "no size".
                // For PENDING the length is read without an exists check, and File.length()
                // returns 0 for a missing file.
                val recordingSize = if (localRecording.uploadStatus == UploadStatus.PENDING
                    || (localRecording.uploadStatus == UploadStatus.IN_PROGRESS && recording.exists())
                ) {
                    recording.length()
                } else {
                    -1L
                }
                // A new formatter is made for each row, using short date and short time styles in
                // the default locale.
                val formatter = DateFormat.getDateTimeInstance(
                    DateFormat.SHORT,
                    DateFormat.SHORT
                )
                val dateCreated = localRecording.dateTimeCreated
                // One lambda, capturing this row's uId, backs both the start and the retry
                // callbacks.
                val restartWorker: () -> Unit = { restartUploadJob(localRecording.uId) }
                // startUploadWorker is non-null only for PENDING rows. retryUploadWorker is always
                // set, and showRetryWorkerButton decides whether the UI offers it.
                LocalRecordingUiData(
                    localRecordingId = localRecording.uId,
                    recordingStatusStringRes = uploadStatusStringRes,
                    recordingSize = recordingSize,
                    isUploading = localRecording.uploadStatus == UploadStatus.IN_PROGRESS,
                    startUploadWorker = if (localRecording.uploadStatus == UploadStatus.PENDING) {
                        restartWorker
                    } else {
                        null
                    },
                    retryUploadWorker = restartWorker,
                    showRetryWorkerButton = localRecording.uploadStatus == UploadStatus.FAILED,
                    showUploadWorkerButton = localRecording.uploadStatus == UploadStatus.PENDING,
                    uploadCriteria = uploadCriteria,
                    formattedStartDate = formatter.format(dateCreated)
                )
            }
        }
        .cachedIn(viewModelScope)

    /**
     * Runs on viewModelScope, and the returned Job can be ignored by callers.
     */
    fun clearAllUploaded() = viewModelScope.launch {
        localRecordingRepository.deleteAllCompletedRecordings()
    }

    /**
     * clearUploadCriteria launches its own coroutine, so the criteria update is not awaited and
     * may finish after the work below is enqueued.
     */
    internal fun restartUploadJob(localRecordingId: Long) {
        clearUploadCriteria(localRecordingId)

        Timber.i("User manually restarting upload job for local recording $localRecordingId")
        // Add work to queue to upload the video and then delete it when done
        val workManager = WorkManager.getInstance(application)
        val uploadJobData =
            LocalRecordingWorkerData(localRecordingId).toWorkData()

        // The upload needs only some network connection, not an unmetered one. It receives the
        // recording id as input and is tagged "<id>-upload".
        val uploadWorker =
            OneTimeWorkRequestBuilder<LocalRecordingFileUploadWorker>()
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setInputData(uploadJobData)
                .addTag("$localRecordingId-upload")
                .build()

        // Notify and delete are given no input data of their own. In a WorkManager chain, each
        // step receives the output of the step before it.
        val notifyServerWorker =
            OneTimeWorkRequestBuilder<LocalRecordingNotifyServerForProcessingWorker>().build()

        // Worker for deleting the file
        val deleteFileWorker = OneTimeWorkRequestBuilder<LocalRecordingDeletionWorker>().build()

        // REPLACE cancels any unfinished chain under the same "<id>-worker" name, so tapping again
        // restarts the chain instead of adding a second one. In a WorkManager chain, a failed
        // upload marks the later steps failed, so the delete step does not run.
        workManager.beginUniqueWork(
            "$localRecordingId-worker",
            ExistingWorkPolicy.REPLACE,
            uploadWorker
        )
            .then(notifyServerWorker)
            .then(deleteFileWorker)
            .enqueue()
    }

    /**
     * If no row matches the id, nothing happens. Otherwise copy keeps every field except
     * uploadCriteria.
     */
    private fun clearUploadCriteria(localRecordingId: Long) {
        viewModelScope.launch {
            localRecordingRepository.findById(localRecordingId)?.apply {
                localRecordingRepository.update(copy(uploadCriteria = emptyList()))
            }
        }
    }

    /**
     * Logs the video files first, then each stored recording followed by its workers. All of this
     * runs in viewModelScope, so it stops if the ViewModel is cleared.
     */
    fun sendSupportLogs() {
        viewModelScope.launch {
            logAppFiles()
            val localRecordings = localRecordingRepository.getAll()
            localRecordings.forEach { localRecording ->
                Timber.i(localRecording.toString())
                val workerManager = WorkManager.getInstance(application)
                logCreatorAndEncryptorWorkers(workerManager, localRecording)
                logUploadNotifyAndDeleteWorkers(workerManager, localRecording)
            }
            if (localRecordings.isEmpty()) {
                Timber.i("No local recordings found")
            }
        }
    }

    private suspend fun logUploadNotifyAndDeleteWorkers(
        workManager: WorkManager,
        localRecording: LocalRecording
    ) {
        // This name matches the unique work name used by restartUploadJob, so it lists the upload,
        // notify and delete workers for the recording.
        val workers = workManager.getWorkInfosForUniqueWork("${localRecording.uId}-worker")
            .await()
        workers.forEach { worker ->
            Timber.i(worker.toString())
        }
        if (workers.isEmpty()) {
            Timber.i("No Upload, Notify, or Delete workers found")
        }
    }

    private suspend fun logCreatorAndEncryptorWorkers(
        workManager: WorkManager,
        localRecording: LocalRecording
    ) {
        val encryptorTag = workTagForRecording(
            "10-21-local-recording-encryptor",
            localRecording
        )
        val creatorTag = workTagForRecording(
            "10-21-local-recording-creator",
            localRecording
        )
        // fromTags matches work that carries any one of the two tags.
        val workQuery = WorkQuery.Builder.fromTags(listOf(encryptorTag, creatorTag)).build()

        val workers = workManager.getWorkInfos(workQuery).await()
        workers.forEach { worker ->
            Timber.i(worker.toString())
        }
        if (workers.isEmpty()) {
            Timber.i("No Creator or Encryptor workers found")
        }
    }

    private fun logAppFiles() {
        // listFiles returns null when the directory cannot be read, and that case is treated as no
        // files.
        val recordings =
            application.filesDir.listFiles()?.filter(::filterCurrentLocalRecordingFiles) ?: listOf()
        recordings.forEach { recording ->
            Timber.i(recording.toString())
        }
        if (recordings.isEmpty()) {
            Timber.i("No video files on device")
        }
    }

    private fun filterCurrentLocalRecordingFiles(file: File): Boolean {
        // The match is on a substring of the extension, so "clip.mp4" passes and so does any
        // extension containing "mp4"; directories never pass.
        return file.isFile && file.extension.contains("mp4")
    }

    private fun workTagForRecording(
        tag: String,
        localRecording: LocalRecording
    ): String {
        // Only the part before the first underscore is kept. For example, "rec_part.mp4" becomes
        // "rec.mp4", which gives the tag "10-21-local-recording-encryptor-rec.mp4". A path with no
        // underscore is used unchanged.
        val fileName =
            if (localRecording.filePath.contains("_")) {
                localRecording.filePath.substringBefore("_") + ".mp4"
            } else {
                localRecording.filePath
            }
        return "$tag-$fileName"
    }
}
