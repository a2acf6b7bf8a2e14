/*
 * Puts a broadcasting RoomManager and a ViewerConnection into one Twilio Video room and checks
 * what each side sees, whichever side joins first. Each side collects its RoomEvents into its own
 * list. idleUntil turns the main looper until the awaited events appear. Both sides come from one
 * Kodein container that binds the Robolectric application as Context. TestDevice.setUp runs before
 * each test so the broadcaster finds cameras, encoders and storage.
 */
package com.melmeza.video_10_21.Services.SDK

import android.content.Context
import android.os.Looper
import com.melmeza.video_10_21.TestDevice
import com.melmeza.video_10_21.databaseModule
import com.melmeza.video_10_21.localRecordingModule
import com.melmeza.video_10_21.recordingSessionModule
import com.melmeza.video_10_21.sdkModule
import com.melmeza.video_10_21.userPreferencesRepositoryModule
import com.melmeza.video_10_21.utilsModule
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A broadcaster (RoomManager) and a viewer (ViewerConnection) in one room of the Twilio stand-in. */
@RunWith(RobolectricTestRunner::class)
class RoomManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own container.
     */
    private val di = DI {
        bind<Context>() with instance(context)
        import(databaseModule)
        import(utilsModule)
        import(userPreferencesRepositoryModule)
        import(recordingSessionModule)
        import(localRecordingModule)
        import(sdkModule)
    }
    /**
     * These are copy-on-write lists because collectors may append events from other threads while
     * idleUntil reads them on the test thread.
     */
    private val broadcasterEvents = CopyOnWriteArrayList<RoomEvent>()
    private val viewerEvents = CopyOnWriteArrayList<RoomEvent>()

    @Before
    fun setUpDevice() = TestDevice.setUp()

    /** The token that the API stand-in mints for the room "12.34". */
    private fun token(identity: String) = Base64.getUrlEncoder().withoutPadding()
        .encodeToString("""{"room":"12.34","identity":"$identity"}""".toByteArray())

    private fun broadcast() = di.direct.instance<RoomManager>().apply {
        // The collector is attached before connect, so the earliest events, such as Connecting,
        // are caught. Unconfined runs the collector on whichever thread emits.
        roomEvents.onEach { broadcasterEvents += it }.launchIn(CoroutineScope(Dispatchers.Unconfined))
        onResume()
        connect(token("transmitter-u1"), "12.34", userId = "u1")
    }

    /**
     * Both dependencies are resolved from the container by type. Unconfined runs the viewer's work
     * inline on the calling thread.
     */
    private fun view() = ViewerConnection(di.direct.instance(), di.direct.instance(), Dispatchers.Unconfined).apply {
        roomEvents.onEach { viewerEvents += it }.launchIn(CoroutineScope(Dispatchers.Unconfined))
        connect(token("u2"), "12.34")
    }

    /**
     * Makes up to 500 rounds of idling and then sleeping 10 ms, at least five seconds in all, then
     * fails with both event lists in the message.
     */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("broadcaster: $broadcasterEvents, viewer: $viewerEvents")
    }

    @Test
    fun broadcasterConnectsPublishesAndReportsAViewerInOrder() {
        broadcast()
        // Waiting for Connected first means the viewer arrives in a room where the broadcaster is
        // already present.
        idleUntil { broadcasterEvents.any { it is RoomEvent.Connected } }
        view()
        idleUntil {
            broadcasterEvents.any { it is RoomEvent.RemoteParticipantEvent.ParticipantConnected } &&
                viewerEvents.any { it is RoomEvent.RemoteParticipantEvent.ParticipantVideoTrackSubscribed }
        }

        val kinds = broadcasterEvents.map { it::class }
        assertEquals(RoomEvent.Connecting::class, kinds.first())
        // The wait above already saw ParticipantConnected, so its index is valid, and this
        // requires Connected to come before it.
        assertTrue(kinds.toString(), kinds.indexOf(RoomEvent.Connected::class) < kinds.indexOf(RoomEvent.RemoteParticipantEvent.ParticipantConnected::class))
        assertTrue(kinds.toString(), RoomEvent.CameraEvent.FirstFrameAvailable::class in kinds)
        assertTrue(kinds.toString(), RoomEvent.LocalParticipantEvent.NetworkQualityLevelChange::class in kinds)
        // single() fails if the viewer's arrival is reported more than once.
        val joined = broadcasterEvents.filterIsInstance<RoomEvent.RemoteParticipantEvent.ParticipantConnected>().single()
        // The room carried by the event lists only the viewer, under the identity from its token.
        assertEquals(listOf("u2"), joined.room.remoteParticipants.map { it.identity })
    }

    @Test
    fun aViewerInTheLobbySeesTheBroadcasterArriveWithItsVideo() {
        view()
        idleUntil { viewerEvents.any { it is RoomEvent.Connected } }
        // Nobody is broadcasting yet, so the viewer's room has no remote participants.
        assertTrue((viewerEvents.first { it is RoomEvent.Connected } as RoomEvent.Connected).room.remoteParticipants.isEmpty())

        broadcast()
        idleUntil { viewerEvents.any { it is RoomEvent.RemoteParticipantEvent.ParticipantVideoTrackSubscribed } }
        val arrived = viewerEvents.filterIsInstance<RoomEvent.RemoteParticipantEvent.ParticipantConnected>().single()
        // The broadcaster appears under its token identity, not under the userId passed to
        // connect.
        assertEquals(listOf("transmitter-u1"), arrived.room.remoteParticipants.map { it.identity })
    }
}
