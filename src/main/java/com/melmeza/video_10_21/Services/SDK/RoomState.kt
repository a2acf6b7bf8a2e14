package com.melmeza.video_10_21.Services.SDK

/**
 * The room as the screens show it. participantCount is the number shown as viewers.
 */
data class RoomState(
    val roomConnection: RoomConnection = RoomConnection.Lobby,
    val participantCount: Int = 0,
    val broadcasterPresent: Boolean = false
)
