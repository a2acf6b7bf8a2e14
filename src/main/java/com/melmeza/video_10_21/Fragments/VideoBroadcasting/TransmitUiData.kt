package com.melmeza.video_10_21.Fragments.VideoBroadcasting

import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.Services.SDK.RoomState
import com.twilio.video.LocalVideoTrack

/**
 * Immutable screen state. Every field has a default, so TransmitUiData() is an unmuted,
 * disconnected screen. streamStatusText holds a string resource id, not text.
 */
data class TransmitUiData(
    val isLoading: Boolean = false,
    val channelNumber: String? = null,
    val roomState: RoomState = RoomState(),

    val isMuted: Boolean = false,
    val isLocalRecording: Boolean = false,
    val isConcealed: Boolean = false,
    val canConceal: Boolean = false,
    val isCameraReady: Boolean = false,
    val streamStatusText: Int = R.string.transmit_status_disconnected,

    val transmitUiEvent: TransmitUiEvent? = null,
    val shouldShowShareTooltip: Boolean = false,
    val isMirrored: Boolean = false,
    val videoTrack: LocalVideoTrack? = null
)
