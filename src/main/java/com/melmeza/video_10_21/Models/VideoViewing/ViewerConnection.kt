/*
 * Connects a viewer to a Twilio Video room, using the token and channel name from the connection
 * response. It acts as the room's listener and passes connection state, viewer counts and errors
 * on to the delegate. It attaches a track listener to each participant that counts as a
 * transmitter. Enhanced log messages are queued until a license is assigned. A stats logger is
 * started when enhanced logging is enabled and a room exists, either in the license setter or in
 * onConnected, and it is stopped on disconnect. The delegate must also be a Context, since it is
 * cast to one when connecting.
 */
package com.melmeza.video_10_21.Models.VideoViewing

import android.content.Context
import android.view.View

import androidx.core.os.bundleOf

import com.melmeza.video_10_21.Models.AsyncTasks.V2.Responses.VideoConnectionResponse
import com.melmeza.video_10_21.Models.Licenses.License
import com.melmeza.video_10_21.Models.Settings.RecordingSettings
import com.melmeza.video_10_21.Services.SDK.Logging.StatsScheduler
import com.melmeza.video_10_21.Utils.RemoteLogger
import com.melmeza.video_10_21.Utils.Utils
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.twilio.video.ConnectOptions
import com.twilio.video.RemoteParticipant
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video
import com.twilio.video.VideoView

import java.util.LinkedList
import java.util.Queue

class ViewerConnection(private val view: VideoView,
                       private val overlay: View,
                       private val connectionResponse: VideoConnectionResponse,
                       private val delegate: ViewerConnectionDelegate) : Room.Listener {
    private var room: Room? = null
    private var statsScheduler: StatsScheduler? = null
    /**
     * Stays true while a stats scheduler is running, so the license setter does not start a second
     * one; onDisconnected resets it.
     */
    private var roomStatsListenerIsSet = false
    // Messages logged before a license is available; flushed once it is set
    private val logMessages: Queue<String> = LinkedList()

    /**
     * Assigning a license flushes the queued messages through it and may start room stats logging
     * if a room already exists.
     */
    var license: License? = null
        set(value) {
            field = value
            // The queue is drained even when value is null, in which case the queued messages are
            // discarded without being logged.
            while(logMessages.size > 0) {
                val log = logMessages.remove()
                value?.let { RemoteLogger.logEnhanced(it, log) }
            }

            if (value?.enhancedLoggingIsEnabled() == true && !roomStatsListenerIsSet) {
                // The room may be set before it reaches the connected state, so stats logging can
                // start here before onConnected runs.
                room?.let {
                    statsScheduler = StatsScheduler(it, Gson()).also { scheduler -> scheduler.createRoomStatsLogger() }
                    roomStatsListenerIsSet = true
                }
            }
        }

    fun disconnect() {
        if (isConnected()) {
            room?.disconnect()
        }
    }

    fun connect() {
        logEnhanced("Attempting to establish initial connection to other participants.")
        // Video.connect returns the room object right away, so getRoomSid and the license setter
        // can use it before the onConnected callback arrives.
        room = Video.connect(delegate as Context, getConnectionPreferences().build(), this)
    }

    fun getRoomSid(): String? {
        return room?.sid
    }

    fun isConnected(): Boolean {
        // Returns false when connect has not been called yet, so disconnect does nothing then.
        return room?.let { it.state == Room.State.CONNECTED } ?: false
    }

    private fun getConnectionPreferences(): ConnectOptions.Builder {
        val preferenceFetcher = RecordingSettings(delegate as Context)
        return ConnectOptions.Builder(connectionResponse.token)
                .roomName(connectionResponse.channelName)
                .preferVideoCodecs(preferenceFetcher.codecPreferencesForTwilio)
    }

    override fun onConnected(room: Room) {
        val participants = room.remoteParticipants
        delegate.onConnected()
        delegate.setViewerCount(getViewerCount(room))
        // Participants already in the room get their listeners here; participants who join later
        // are handled in onParticipantConnected.
        for (participant in participants) {
            handleParticipantConnection(participant)
        }

        // The null check skips this when the license setter has already started a scheduler for
        // this room.
        if (license?.enhancedLoggingIsEnabled() == true && statsScheduler == null) {
            statsScheduler = StatsScheduler(room, Gson())
            statsScheduler?.createRoomStatsLogger()
            roomStatsListenerIsSet = true
        }
    }

    override fun onConnectFailure(room: Room, twilioException: TwilioException) {
        FirebaseAnalytics.getInstance(delegate as Context).logEvent("FAILED_TO_TUNE_IN", null)
        logEnhanced("Viewer failed to connect to room with exception: " + twilioException.message)
        delegate.handleDisconnect(twilioException)
        delegate.onBroadcastError(twilioException)
    }

    override fun onReconnecting(room: Room, twilioException: TwilioException) {
        logEnhanced("Attempting to automatically reconnect")
    }

    override fun onReconnected(room: Room) {
        logEnhanced("Reconnected successfully")
    }

    override fun onDisconnected(room: Room, twilioException: TwilioException?) {
        delegate.setViewerCount(getViewerCount(room))
        // The same exception, or null after a clean disconnect, is passed to both delegate
        // callbacks.
        delegate.handleDisconnect(twilioException)
        delegate.onBroadcastError(twilioException)
        logEnhanced(if (twilioException == null) "Disconnected from room cleanly" else "Disconnected from room with exception: " + twilioException.message)
        // The scheduler is cleared and the flag reset so that a later license assignment or
        // connection can start a new one.
        statsScheduler?.stop()
        statsScheduler = null
        roomStatsListenerIsSet = false
    }

    override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {
        if (Utils.participantIsTransmitter(remoteParticipant)) {
            // The video view is made visible only when a transmitter joins, not when another
            // viewer does.
            view.visibility = View.VISIBLE
            logEnhanced("Broadcaster connected")
        }

        delegate.setViewerCount(getViewerCount(room))
        handleParticipantConnection(remoteParticipant)
    }

    override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {
        delegate.setViewerCount(getViewerCount(room))
        if (Utils.participantIsTransmitter(remoteParticipant)) {
            delegate.onBroadcasterDisconnect(remoteParticipant)
            logEnhanced("Broadcaster disconnected")
        }
    }

    override fun onRecordingStarted(room: Room) {

    }

    override fun onRecordingStopped(room: Room) {

    }

    private fun handleParticipantConnection(participant: RemoteParticipant) {
        if (Utils.participantIsTransmitter(participant)) {
            // The callback reports a transmitter's failure to share tracks to analytics; identity,
            // error message and sid may be null in the bundle.
            participant.setListener(ViewerParticipantListener(view, overlay) { remoteParticipant, error ->
                logEnhanced("participant ${remoteParticipant?.identity}")
                FirebaseAnalytics.getInstance(delegate as Context).logEvent(
                        "BROADCASTER_FAILED_TO_SHARE_TRACKS",
                        bundleOf(
                                "IDENTITY" to remoteParticipant?.identity,
                                "ERROR_MESSAGE" to error?.message,
                                "PARTICIPANT_SID" to remoteParticipant?.sid
                        )
                )
            })
        }
    }

    // The local viewer counts as one; every non-transmitter participant adds one
    private fun getViewerCount(room: Room): Int {
        // For example, a room with one transmitter and two other remote participants gives 1 + 2 =
        // 3.
        var viewers = 1
        for (participant in room.remoteParticipants) {
            if (!Utils.participantIsTransmitter(participant)) {
                viewers += 1
            }
        }

        return viewers
    }

    private fun logEnhanced(message: String) {
        // When no license is set yet, the message is queued and logged later by the license
        // setter.
        license?.let { RemoteLogger.logEnhanced(it, message) } ?: logMessages.add(message)
    }

    fun broadcasterIsConnected(): Boolean {
        return room?.let { room ->
            for(participant in room.remoteParticipants) {
                // This matches the literal substring "transmitter" in the identity instead of
                // calling Utils.participantIsTransmitter; returns false when there is no room.
                participant.identity.let { identity -> if (identity.contains("transmitter")) return true }
            }

            false
        } ?: false
    }
}
