/*
 * Checks how RecordingSessionManager treats a broadcaster who rejoins after setExpireTime. A
 * rejoin nine minutes later returns the same session and stores its Twilio sids only once. A
 * rejoin eleven minutes later starts a new session and queues unique link work named after the old
 * one. ShadowSystemClock moves time forward, and each test runs inside runOnMainLooper because the
 * repository works on Dispatchers.Main. The database is closed after each test.
 */
package com.melmeza.video_10_21.Services.VideoBroadcasting

import android.content.Context
import android.os.Looper
import androidx.work.WorkManager
import com.melmeza.video_10_21.Data.AppDatabase
import com.melmeza.video_10_21.Data.RecordingSession.RecordingSessionRepository
import com.melmeza.video_10_21.databaseModule
import com.melmeza.video_10_21.recordingSessionModule
import com.melmeza.video_10_21.runOnMainLooper
import com.melmeza.video_10_21.utilsModule
import com.twilio.video.ConnectOptions
import com.twilio.video.RemoteParticipant
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video
import java.time.Duration
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
// Instrumented, so that the manager reads the clock that ShadowSystemClock advances.
@Config(instrumentedPackages = ["com.melmeza.video_10_21.Services.VideoBroadcasting.RecordingSessionManager"])
class RecordingSessionManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val di = DI {
        bind<Context>() with instance(context)
        import(databaseModule)
        import(utilsModule)
        import(recordingSessionModule)
    }
    private val manager = di.direct.instance<RecordingSessionManager>()
    private val repository = di.direct.instance<RecordingSessionRepository>()

    @After
    fun closeDatabase() = di.direct.instance<AppDatabase>().close()

    /** A broadcaster's connection to a room of the Twilio stand-in. */
    private fun joinRoom(): Room {
        // The token is unpadded base64url JSON that names the room and the identity.
        val token = Base64.getUrlEncoder().withoutPadding()
            .encodeToString("""{"room":"12.34","identity":"transmitter-u1"}""".toByteArray())
        // Every listener callback is empty because the tests read the room's sids directly instead
        // of its events.
        val room = Video.connect(context, ConnectOptions.Builder(token).build(), object : Room.Listener {
            override fun onConnected(room: Room) {}
            override fun onConnectFailure(room: Room, twilioException: TwilioException) {}
            override fun onReconnecting(room: Room, twilioException: TwilioException) {}
            override fun onReconnected(room: Room) {}
            override fun onDisconnected(room: Room, twilioException: TwilioException?) {}
            override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {}
            override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {}
            override fun onRecordingStarted(room: Room) {}
            override fun onRecordingStopped(room: Room) {}
        })
        // Idling runs the work the connection posted, so the room's sids are available when it is
        // returned.
        shadowOf(Looper.getMainLooper()).idle()
        return room
    }

    @Test
    fun aRejoinWithinTenMinutesKeepsTheSessionAndStoresItsSidsOnce() = runOnMainLooper {
        val room = joinRoom()
        val session = manager.initializeRecordingSession(room, "u1")
        // Starts the expiry window from the current clock. The next initializeRecordingSession
        // compares against it.
        manager.setExpireTime()
        // Nine minutes falls inside the ten-minute window, so the session is kept.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(9))

        // The same room is passed again, so the same sids would be stored again. A stored list of
        // exactly one pair shows they were not added twice.
        assertEquals(session, manager.initializeRecordingSession(room, "u1"))
        val stored = repository.getRecordingSessionWithTwilioSids(session)!!
        assertEquals(listOf(room.localParticipant.sid to room.sid), stored.twilioSids.map { it.participantSid to it.roomSid })
    }

    @Test
    fun aRejoinAfterTenMinutesStartsANewSession() = runOnMainLooper {
        val room = joinRoom()
        val session = manager.initializeRecordingSession(room, "u1")
        manager.setExpireTime()
        // Eleven minutes falls past the ten-minute window.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11))

        // A new connection gives the broadcaster a new participant sid.
        val rejoined = joinRoom()
        val next = manager.initializeRecordingSession(rejoined, "u1")
        assertNotEquals(session, next)
        // The old session's link is queued, as unique work named after it (enqueueing is asynchronous).
        val linkWork = { WorkManager.getInstance(context).getWorkInfosForUniqueWork(session).get() }
        // Polls up to 100 times at 20 ms, about two seconds. If nothing is queued by then, the
        // assertion below fails.
        repeat(100) { if (linkWork().isEmpty()) Thread.sleep(20) }
        assertEquals(1, linkWork().size)
        // The new session holds only the rejoined participant's sid, not the old one.
        assertEquals(listOf(rejoined.localParticipant.sid), repository.getRecordingSessionWithTwilioSids(next)!!.twilioSids.map { it.participantSid })
    }
}
