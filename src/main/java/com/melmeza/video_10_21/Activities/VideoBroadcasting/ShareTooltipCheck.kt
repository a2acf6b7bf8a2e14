/*
 * Waits for the first value of the share-channel tooltip flow and, only when it is true, has the
 * activity show the share tooltip.
 */
package com.melmeza.video_10_21.Activities.VideoBroadcasting

import kotlinx.coroutines.flow.first

class ShareTooltipCheck(private val activity: TransmitActivity) {

    suspend fun check() {
        val shouldShowShareChannelTooltip =
            activity.transmitViewModel.shouldShowShareChannelTooltip.first()
        if (shouldShowShareChannelTooltip) {
            activity.showShareTooltip()
        }
    }

}
