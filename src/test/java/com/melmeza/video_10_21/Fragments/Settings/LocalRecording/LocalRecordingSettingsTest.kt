/*
 * Tests the local-recording settings view models against LocalRecordingTestApp, whose DI container
 * supplies the view models and repositories. Preference writes are checked by waiting on the
 * preference flows, upload restarts by reading WorkManager's unique work, and clearing by reading
 * the repository back; rows come from the recording and insert helpers.
 */
package com.melmeza.video_10_21.Fragments.Settings.LocalRecording

import androidx.work.WorkManager
import com.melmeza.video_10_21.Data.ConnectionStatus
import com.melmeza.video_10_21.Data.LocalRecording.LocalRecordingRepository
import com.melmeza.video_10_21.Data.LocalRecordingCaptureType
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadStatus
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingDeletionWorker
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingFileUploadWorker
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingNotifyServerForProcessingWorker
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingTestApp
import com.melmeza.video_10_21.Services.LocalRecording.insert
import com.melmeza.video_10_21.Services.LocalRecording.recording
import com.twilio.video.VideoDimensions
import kotlinx.coroutines.flow.first
import com.melmeza.video_10_21.Services.LocalRecording.await
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = LocalRecordingTestApp::class)
class LocalRecordingSettingsTest {
    private val app = RuntimeEnvironment.getApplication() as LocalRecordingTestApp
    /**
     * Lazy, so the container is asked only by the test that reads it.
     */
    private val repository by lazy { app.di.direct.instance<LocalRecordingRepository>() }

    @Test
    fun resolutionCaptureTypeAndConnectionTypeAreStored() {
        val viewModel = app.di.direct.instance<LocalRecordingSettingsViewModel>()
        viewModel.updateResolution(VideoDimensions(1920, 1080))
        viewModel.updateLocalRecordingCaptureType(LocalRecordingCaptureType.ALWAYS)
        viewModel.updateConnectionStatus(ConnectionStatus.ANY)

        val preferences = app.di.direct.instance<UserPreferencesRepository>()
        // Each first call suspends until its flow emits a matching value, so the asynchronous
        // writes are awaited in turn; the shared five-second timeout fails the test if any never
        // arrives.
        await {
            withTimeout(5_000) {
                preferences.videoFormatPreferences.first { it.dimensions == VideoDimensions(1920, 1080) }
                preferences.localRecordingCaptureType.first { it == LocalRecordingCaptureType.ALWAYS }
                preferences.connectionStatus.first { it == ConnectionStatus.ANY }
            }
        }
    }

    @Test
    fun startOrRetryEnqueuesUploadThenNotifyThenDelete() {
        val id = app.insert(recording("clip_1.mp4").copy(uploadStatus = UploadStatus.FAILED))

        // Restarting the failed row's upload is expected to enqueue unique work named after its id
        // followed by "-worker".
        app.di.direct.instance<LocalRecordingPagingViewModel>().restartUploadJob(id)

        // WorkManager tags each request with its worker's class name, and the "com." filter keeps
        // those tags and drops others; the comparison is by set, so it checks that all three
        // workers are present, not their order.
        val chain = WorkManager.getInstance(app).getWorkInfosForUniqueWork("$id-worker").get().flatMap { it.tags }
        assertEquals(
            setOf(LocalRecordingFileUploadWorker::class, LocalRecordingNotifyServerForProcessingWorker::class, LocalRecordingDeletionWorker::class)
                .map { it.java.name }.toSet(),
            chain.filter { it.startsWith("com.") }.toSet()
        )
    }

    @Test
    fun clearUploadedDeletesOnlyTheCompletedRows() {
        app.insert(recording("done_1.mp4").copy(uploadStatus = UploadStatus.COMPLETED))
        app.insert(recording("waiting_2.mp4").copy(uploadStatus = UploadStatus.PENDING))

        // clearAllUploaded returns a job, and joining it inside await makes the deletion finish
        // before the repository is read.
        app.di.direct.instance<LocalRecordingPagingViewModel>().clearAllUploaded().let { await { it.join() } }

        // Of the two rows only the COMPLETED one goes, so the pending file is all that remains.
        assertEquals(listOf("waiting_2.mp4"), await { repository.getAll() }.map { it.filePath })
    }
}
