package com.melmeza.video_10_21.Services.SDK.Logging

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.twilio.video.Room
import timber.log.Timber

/**
 * Logs a snapshot of the room (its sid, state and participants) as JSON, once when started and then
 * every STATS_INTERVAL_MS, until stopped.
 */
class StatsScheduler(private val room: Room, private val gson: Gson) {

    private val handler = Handler(Looper.getMainLooper())

    private val logRoomStats = object : Runnable {
        override fun run() {
            Timber.i("Room stats: %s", gson.toJson(
                mapOf(
                    "room" to room.name,
                    "roomSid" to room.sid,
                    "state" to room.state.name,
                    "localParticipantSid" to room.localParticipant?.sid,
                    "remoteParticipants" to room.remoteParticipants.map { it.identity }
                )
            ))
            handler.postDelayed(this, STATS_INTERVAL_MS)
        }
    }

    fun createRoomStatsLogger() {
        handler.removeCallbacks(logRoomStats)
        handler.post(logRoomStats)
    }

    fun stop() {
        handler.removeCallbacks(logRoomStats)
    }

    companion object {
        const val STATS_INTERVAL_MS = 10_000L
    }
}
