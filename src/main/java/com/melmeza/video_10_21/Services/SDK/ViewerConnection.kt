/*
 * Wraps a Twilio video Room for a viewer. connect builds the room with this object as its
 * Room.Listener, and the callbacks turn room changes into RoomEvent values emitted on roomEvents
 * from a coroutine scope on the given dispatcher. Remote log messages go through logEnhanced,
 * which queues them until a license is set. Room stats logging starts once both a room and a
 * license with enhanced logging exist, in whichever order they arrive, and is stopped on
 * disconnect.
 */
package com.melmeza.video_10_21.Services.SDK

import com.melmeza.video_10_21.Models.Licenses.License
import com.melmeza.video_10_21.Models.Settings.getCodecPreferencesForTwilio
import com.melmeza.video_10_21.Services.SDK.Logging.StatsScheduler
import com.melmeza.video_10_21.Utils.RemoteLogger
import com.melmeza.video_10_21.Utils.Utils
import com.google.gson.Gson
import com.twilio.video.DefaultAudioDevice
import com.twilio.video.RemoteParticipant
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.ktx.Video
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import timber.log.Timber
import java.util.LinkedList
import java.util.Queue

class ViewerConnection(
        private val videoClient: VideoClient,
        private val gson: Gson,
        externalDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : Room.Listener {

    /**
     * Setting the license drains the queue in FIFO order, so two messages logged before it are
     * sent in the order they were logged. If enhanced logging is on and connect has already
     * produced a room, the stats scheduler starts here; otherwise onConnected starts it later. The
     * flag stops repeated assignments from starting a second scheduler.
     */
    var license: License? = null
        set(license) {
            field = license
            // flush messages queued while no license was available
            while (logMessages.size > 0) {
                val message = logMessages.remove()
                license?.let { RemoteLogger.logEnhanced(it, message) }
            }
            if (license?.enhancedLoggingIsEnabled() == true
                    && !roomStatsListenerIsSet
                    && room != null) {
                room?.let {
                    statsScheduler = StatsScheduler(it, gson).apply {
                        createRoomStatsLogger()
                    }
                }
                roomStatsListenerIsSet = true
            }
        }
    private var room: Room? = null

    /**
     * Set by either start path and cleared in onDisconnected.
     */
    private var roomStatsListenerIsSet = false
    private var statsScheduler: StatsScheduler? = null
    /**
     * A default MutableSharedFlow has no replay or buffer, so an event emitted while nothing
     * collects is dropped.
     */
    private val mutableRoomEvents = MutableSharedFlow<RoomEvent>()
    val roomEvents = mutableRoomEvents.asSharedFlow()

    private val roomScope = CoroutineScope(externalDispatcher)

    init {
        Video.setAudioDevice(DefaultAudioDevice())
    }

    /**
     * Each event is emitted in its own coroutine, so SDK callbacks never wait on collectors.
     */
    fun sendRoomEvent(roomEvent: RoomEvent) {
        roomScope.launch {
            mutableRoomEvents.emit(roomEvent)
        }
    }

    /**
     * The returned Room is kept for state checks, disconnect and the license setter; the builder
     * names it after channelName and applies the codec preferences from settings.
     */
    fun connect(token: String, channelName: String) {
        logEnhanced("Attempting to establish initial connection to other participants.")

        room = videoClient.connect(token, this) {
            roomName(channelName)
            preferVideoCodecs(getCodecPreferencesForTwilio())
        }
    }

    fun isConnected(): Boolean {
        return room?.state == Room.State.CONNECTED
    }

    private val logMessages: Queue<String> = LinkedList()

    /**
     * Without a license the message waits in logMessages until the setter flushes it.
     */
    fun logEnhanced(message: String) {
        if (license != null) {
            RemoteLogger.logEnhanced(license!!, message)
        } else {
            logMessages.add(message)
        }
    }

    /**
     * A null room or one in any state other than CONNECTING or CONNECTED is left alone.
     */
    fun disconnect() {
        if (isConnecting() || isConnected()) {
            room?.disconnect()
        }
    }

    override fun onConnected(room: Room) {
        Timber.i("Viewer connected to room: ${room.name}")
        val otherParticipants = room.remoteParticipants
        sendRoomEvent(RoomEvent.Connected(room, room.name))

        // Participants already present at join are wired here; later arrivals come through
        // onParticipantConnected.
        otherParticipants.forEach { participant ->
            handleParticipantConnection(participant)
        }

        // Covers a license set before the room connected; the null check skips this if the setter
        // already made a scheduler.
        if (license?.enhancedLoggingIsEnabled() == true
                && statsScheduler == null) {
            statsScheduler = StatsScheduler(room, gson).apply {
                createRoomStatsLogger()
            }
            roomStatsListenerIsSet = true
        }
    }

    override fun onConnectFailure(room: Room, twilioException: TwilioException) {
        logEnhanced("Viewer failed to connect to room with exception: ${twilioException.message}")
        sendRoomEvent(RoomEvent.ConnectFailure(twilioException))
    }

    override fun onDisconnected(room: Room, twilioException: TwilioException?) {
        sendRoomEvent(RoomEvent.Disconnected(twilioException))

        val message: String = if (twilioException == null) {
            "Disconnected from room cleanly"
        } else {
            "Disconnected from room with exception: ${twilioException.message}"
        }
        logEnhanced(message)

        // onConnected creates a new scheduler only if one is not present,
        // otherwise the scheduler is not replaced
        statsScheduler?.stop()
        statsScheduler = null
        // Clearing both lets the next connection or license assignment start a fresh scheduler.
        roomStatsListenerIsSet = false
    }

    override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {
        if (Utils.participantIsTransmitter(remoteParticipant)) {
            logEnhanced("Broadcaster connected")
        }
        sendRoomEvent(RoomEvent.RemoteParticipantEvent.ParticipantConnected(
                room,
                remoteParticipant)
        )

        handleParticipantConnection(remoteParticipant)
    }

    override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {
        if (Utils.participantIsTransmitter(remoteParticipant)) {
            logEnhanced("Broadcaster disconnected")
        }
        sendRoomEvent(RoomEvent.RemoteParticipantEvent.ParticipantDisconnected(
                room,
                remoteParticipant)
        )
    }

    override fun onReconnecting(room: Room, twilioException: TwilioException) {
        logEnhanced("Attempting to automatically reconnect")
    }

    override fun onReconnected(room: Room) {
        logEnhanced("Reconnected successfully")
    }

    override fun onRecordingStarted(room: Room) {
    }

    override fun onRecordingStopped(room: Room) {
    }

    private fun isConnecting(): Boolean {
        return room?.state == Room.State.CONNECTING
    }

    /**
     * Only transmitters get a ViewerParticipantListener, so track events from other participants
     * never reach roomEvents.
     */
    private fun handleParticipantConnection(participant: RemoteParticipant) {
        if (Utils.participantIsTransmitter(participant)) {
            participant.setListener(ViewerParticipantListener(this))
        }
    }
}
