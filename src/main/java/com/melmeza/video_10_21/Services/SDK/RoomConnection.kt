package com.melmeza.video_10_21.Services.SDK

/**
 * Whether the screen is in a room, or waiting outside one.
 */
enum class RoomConnection {
    Connected,
    Lobby
}
