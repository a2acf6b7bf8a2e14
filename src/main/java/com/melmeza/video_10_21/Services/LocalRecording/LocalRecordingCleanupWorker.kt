/*
 * WorkManager job that removes orphaned videos: doWork runs the cleanup, which looks up each mp4
 * in the app's files directory in the local recording repository (obtained through Kodein) and
 * deletes the file when no recording matches.
 */
package com.melmeza.video_10_21.Services.LocalRecording

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.melmeza.video_10_21.Data.LocalRecording.LocalRecordingRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.supervisorScope
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance
import timber.log.Timber

class LocalRecordingCleanupWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams),
    DIAware {

    /**
     * The DI container comes from the context, and the repository below is resolved from it by
     * type.
     */
    override val di by closestDI(context)
    private val localRecordingRepository: LocalRecordingRepository by instance()

    override suspend fun doWork(): Result {
        return if (removeTerminatedJobs()) Result.success()
        else Result.retry()
    }

    // Deletes mp4 files in filesDir that no longer have a matching local recording.
    private suspend fun removeTerminatedJobs(): Boolean = supervisorScope {
        // listFiles returns null when the directory cannot be read, which counts as nothing to
        // clean.
        val files = context.filesDir.listFiles() ?: return@supervisorScope true
        // The match is case-sensitive, so "clip.mp4" is included but "clip.MP4" is not.
        val onlyMp4Files = files.filter { it.extension == "mp4" }

        // Lookups run concurrently, and awaitAll waits for every one; an exception in any of them
        // propagates out of supervisorScope.
        onlyMp4Files
            .map { file ->
                this.async {
                    // Recordings are keyed by their whole file name, so "abc.mp4" is kept only if
                    // "abc.mp4" is found.
                    val isLocalRecordingExist = localRecordingRepository.findByFilepath(file.name)
                    if (isLocalRecordingExist == null) {
                        file.delete().also {
                            Timber.d("$file: $it")
                        }
                    } else {
                        false
                    }
                }
            }
            .awaitAll()

        // Returned even when individual deletes failed.
        true
    }
}
