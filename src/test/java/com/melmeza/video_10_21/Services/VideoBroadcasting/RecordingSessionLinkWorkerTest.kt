/*
 * Runs RecordingSessionLinkWorker against an in-process ApiServer. A stored session with its
 * participant and room sids is sent to recordings/link-to-session. On success the session is
 * stamped with dateTimeUploaded. On an API error the worker asks for a retry and the session stays
 * unstamped. The server starts before each test and stops after it, and the database is closed
 * after each test. The worker is built directly, with hand-made parameters and a ContextWrapper
 * that carries the test's DI.
 */
package com.melmeza.video_10_21.Services.VideoBroadcasting

import com.melmeza.video_10_21.AppStart
import android.content.Context
import android.content.ContextWrapper
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import apiserver.ApiServer
import com.melmeza.video_10_21.Data.AppDatabase
import com.melmeza.video_10_21.Data.RecordingSession.RecordingSessionRepository
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.RecordingSession
import com.melmeza.video_10_21.databaseModule
import com.melmeza.video_10_21.environmentModule
import com.melmeza.video_10_21.recordingSessionModule
import com.melmeza.video_10_21.runOnMainLooper
import com.melmeza.video_10_21.utilsModule
import com.melmeza.video_10_21.videoModule
import java.util.UUID
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RecordingSessionLinkWorkerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer

    /**
     * The container is built on first use. It binds only the modules the worker and the repository
     * need.
     */
    private val di by lazy {
        DI {
            bind<Context>() with instance(context)
            import(databaseModule)
            import(utilsModule)
            import(environmentModule)
            import(videoModule)
            import(recordingSessionModule)
        }
    }
    private val repository by lazy { di.direct.instance<RecordingSessionRepository>() }

    /** The worker finds the app's DI through its context, as it would through Video1021App. */
    private class DIContext(base: Context, override val di: DI) : ContextWrapper(base), DIAware

    @Before
    fun startServer() {
        server = ApiServer.start()
    }

    @After
    fun stop() {
        // The database comes from the same container the repository came from, and it is closed
        // before the server stops.
        di.direct.instance<AppDatabase>().close()
        server.stop()
    }

    /**
     * Runs on the test thread while the main looper is idled, because the repository switches to
     * Main.
     */
    private fun linkSession(apiBase: String): ListenableWorker.Result = runOnMainLooper {
        // This must come before the worker runs so that its API calls go to apiBase.
        AppStart.pointApiAt(apiBase)
        // Stores session s1 with one pair of Twilio sids, which is what the worker links.
        repository.addRecordingSession(RecordingSession("s1"), participantSid = "PA1", roomSid = "RM1")
        // The parameters use run attempt 0 and callbacks that return futures which are never
        // completed.
        val parameters = WorkerParameters(
            UUID.randomUUID(),
            workDataOf(RecordingSessionLinkWorker.RECORDING_SESSION_ID to "s1", RecordingSessionLinkWorker.USER_ID to "u1"),
            emptyList(), WorkerParameters.RuntimeExtras(), 0, Executors.newSingleThreadExecutor(),
            WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create<Void>() }, { _, _, _ -> SettableFuture.create<Void>() }
        )
        // doWork is called directly, so the Result is returned here instead of going through
        // WorkManager's scheduling.
        RecordingSessionLinkWorker(DIContext(context, di), parameters).doWork()
    }

    @Test
    fun aLinkedSessionIsStampedUploaded() {
        assertEquals(ListenableWorker.Result.success(), linkSession(server.baseUrl))

        // The last request the server received is the link call.
        assertEquals("recordings/link-to-session", server.received.last().path)
        // A fresh read of the stored session shows that the stamp was persisted.
        assertNotNull(runOnMainLooper { repository.getRecordingSessionWithTwilioSids("s1") }!!.recordingSession.dateTimeUploaded)
    }

    @Test
    fun anApiErrorRetriesAndLeavesTheSessionUnstamped() {
        // Every path under this base is unknown to the server, which answers 404.
        assertEquals(ListenableWorker.Result.retry(), linkSession(server.baseUrl + "missing/"))

        assertNull(runOnMainLooper { repository.getRecordingSessionWithTwilioSids("s1") }!!.recordingSession.dateTimeUploaded)
    }
}
