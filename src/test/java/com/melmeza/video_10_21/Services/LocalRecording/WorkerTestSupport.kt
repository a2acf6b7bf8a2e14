/*
 * Helpers for the local-recording worker tests. An application wires the app's Kodein modules and
 * supplies a default WorkManager configuration. A factory builds a worker by reflection from
 * hand-made WorkerParameters. A fixture builds a recording, and insert stores a recording together
 * with its session. await and insert are called from the test thread. They run the suspending work
 * on Dispatchers.Default while idling the main looper, so repositories that switch to Main can
 * finish.
 */
package com.melmeza.video_10_21.Services.LocalRecording

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.melmeza.video_10_21.Data.LocalRecording.LocalRecordingRepository
import com.melmeza.video_10_21.Data.RecordingSession.RecordingSessionRepository
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecording
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.RecordingSession
import org.kodein.di.direct
import org.kodein.di.instance
import com.melmeza.video_10_21.databaseModule
import com.melmeza.video_10_21.environmentModule
import com.melmeza.video_10_21.licenseModule
import com.melmeza.video_10_21.localRecordingModule
import com.melmeza.video_10_21.recordingSessionModule
import com.melmeza.video_10_21.userPreferencesRepositoryModule
import com.melmeza.video_10_21.utilsModule
import com.melmeza.video_10_21.videoModule
import com.melmeza.video_10_21.viewModelModule
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.androidXModule

/**
 * The workers find their dependencies through the application's DI, as they do in the app.
 * Robolectric runs no start-up provider, so WorkManager takes its configuration from here.
 */
class LocalRecordingTestApp : Application(), DIAware, Configuration.Provider {
    override fun getWorkManagerConfiguration() = Configuration.Builder().build()

    /**
     * DI.lazy builds the container on the first access to di, so androidXModule receives a
     * finished application instance.
     */
    override val di by DI.lazy {
        import(androidXModule(this@LocalRecordingTestApp))
        import(databaseModule)
        import(environmentModule)
        import(localRecordingModule)
        import(licenseModule)
        import(videoModule)
        import(utilsModule)
        import(userPreferencesRepositoryModule)
        import(recordingSessionModule)
        import(viewModelModule)
    }
}

/** A worker as WorkManager's default factory makes it, on its given attempt. */
inline fun <reified W : ListenableWorker> worker(context: Context, input: Data = Data.EMPTY, runAttemptCount: Int = 0): W {
    // Both the progress and the foreground callbacks return a future that is already completed, so
    // a worker that reports progress or asks to run in the foreground never waits.
    val done = { SettableFuture.create<Void>().apply { set(null) } }
    val executor = Executors.newSingleThreadExecutor()
    // runAttemptCount lets a test build a worker as WorkManager would on a retry. The id is random
    // on every call.
    val params = WorkerParameters(
        UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), runAttemptCount, executor,
        WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
        { _, _, _ -> done() }, { _, _, _ -> done() }
    )
    // W must have a public (Context, WorkerParameters) constructor. If it has none, getConstructor
    // throws NoSuchMethodException.
    return W::class.java.getConstructor(Context::class.java, WorkerParameters::class.java).newInstance(context, params)
}

/**
 * The dates are fixed at 1000, 2000 and 3000 ms after the epoch, so the recording starts, then
 * ends, then is created. userId can be null for a recording with no owner.
 */
fun recording(filePath: String, userId: String? = "user") = LocalRecording(
    filePath = filePath, env = "test", fileHash = "hash", dateTimeRecordingStarted = Date(1000),
    dateTimeRecordingEnded = Date(2000), dateTimeCreated = Date(3000), userId = userId, recordingSessionId = "session"
)

/** Runs [block] off the main thread while the main looper turns: the app's repositories switch to Main. */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> await(block: suspend () -> T): T {
    // Dispatchers.Default keeps block off the test thread, which is the main looper's thread, so
    // this thread stays free to idle the looper while block waits on Main.
    val result = CoroutineScope(Dispatchers.Default).async { block() }
    // Each turn runs whatever block has posted to the main looper, then sleeps 5 ms. There is no
    // time limit.
    while (!result.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    // getCompleted rethrows the block's exception, so a failure inside block fails the test.
    return result.getCompleted()
}

/** Stores [recording] under its recording session, as the creator worker does; gives its id. */
fun DIAware.insert(recording: LocalRecording): Long = await {
    // The session is added only if it is missing, so several recordings of one session add it
    // once. It is stored before the recording because the recording names it by id.
    di.direct.instance<RecordingSessionRepository>().run {
        if (getRecordingSession(recording.recordingSessionId) == null) addRecordingSession(RecordingSession(recording.recordingSessionId))
    }
    di.direct.instance<LocalRecordingRepository>().insert(recording)
}
