/*
 * Passes each RoomEvent to observeRoomEvents in order; a SharedFlow never completes, so this
 * suspends until cancelled.
 */
package com.melmeza.video_10_21.Fragments.VideoBroadcasting

import com.melmeza.video_10_21.Services.SDK.RoomEvent
import kotlinx.coroutines.flow.SharedFlow

internal suspend fun TransmitViewModel.collectRoomEvents(sharedFlow: SharedFlow<RoomEvent>) {
            sharedFlow.collect { event ->
                observeRoomEvents(event)
            }
        }
