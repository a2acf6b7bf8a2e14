package com.melmeza.video_10_21.Services.LocalRecording

import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.SignedIn
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DIAware
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartCleanupTest {

    /**
     * The start's WorkManager counts as another process's here (Robolectric's ApplicationInfo names
     * no process) and runs nothing: SignedIn sets WorkManager up in the app's process, which then
     * schedules what is pending, as WorkManager does when its process starts again.
     */
    @Test
    fun theStartRemovesOnlyTheMp4FilesThatNoRecordingNames() {
        val app = SignedIn.application
        val cleanup = { WorkManager.getInstance(app).getWorkInfosForUniqueWork(LocalRecordingCleanupWorker::class.java.name).get() }
        assertEquals(1, cleanup().size)
        val stray = File(app.filesDir, "stray.mp4").apply { writeBytes(byteArrayOf(1)) }
        val kept = File(app.filesDir, "kept.mp4").apply { writeBytes(byteArrayOf(1)) }
        (app as DIAware).insert(recording(kept.name))

        SignedIn.user()
        SignedIn.await { (WorkManager.getInstance(app) as WorkManagerImpl).rescheduleEligibleWork() }
        SignedIn.idleUntil("the cleanup") { cleanup().single().state.isFinished }
        assertFalse(stray.exists())
        assertTrue(kept.exists())
    }
}
