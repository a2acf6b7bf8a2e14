package com.melmeza.video_10_21.Fragments.VideoBroadcasting

import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.Services.SDK.RoomState
import com.twilio.video.LocalVideoTrack

/**
 * Immutable screen state. Every field has a default, so TransmitUiData() is an unmuted,
 * disconnected screen. statusMessageRes holds a string resource id, not text.
 */
data class TransmitUiData(
    val isLoading: Boolean = false,
    val channelNumber: String? = null,
    val roomState: RoomState = RoomState(),

    val isMuted: Boolean = false,
    val isRecording: Boolean = false,
    val isConcealed: Boolean = false,
    val canConceal: Boolean = false,
    val isCameraReady: Boolean = false,
    val statusMessageRes: Int = R.string.transmit_status_disconnected,

    val uiEvent: TransmitUiEvent? = null,
    val shouldShowShareTooltip: Boolean = false,
    val isMirrored: Boolean = false,
    val videoTrack: LocalVideoTrack? = null
)
