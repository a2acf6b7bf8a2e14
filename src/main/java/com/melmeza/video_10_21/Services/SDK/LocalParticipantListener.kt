package com.melmeza.video_10_21.Services.SDK

import com.twilio.video.LocalParticipant
import com.twilio.video.NetworkQualityLevel

/**
 * Relays the broadcaster's network quality to the room events.
 */
class LocalParticipantListener(private val roomManager: RoomManager) : LocalParticipant.Listener {

    override fun onNetworkQualityLevelChanged(
        localParticipant: LocalParticipant,
        networkQualityLevel: NetworkQualityLevel
    ) {
        roomManager.sendRoomEvent(RoomEvent.LocalParticipantEvent.NetworkQualityLevelChange(networkQualityLevel))
    }
}
