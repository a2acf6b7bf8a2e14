package com.melmeza.video_10_21.Fragments.VideoViewing

import androidx.annotation.StringRes
import com.melmeza.video_10_21.Services.SDK.RoomState
import com.twilio.video.RemoteVideoTrack

/**
 * What the listen screen and its channel dialog show. The two events are one-shot: the screen
 * clears each after acting on it.
 */
data class ListenUiData(
    val roomState: RoomState = RoomState(),
    val isLoading: Boolean = false,
    val channelNumber: String? = null,
    @StringRes val errorStringRes: Int? = null,
    val remoteVideoTrack: RemoteVideoTrack? = null,
    val listenUiEvent: ListenUiEvent? = null,
    val channelUiEvent: ChannelUiEvent? = null
)
