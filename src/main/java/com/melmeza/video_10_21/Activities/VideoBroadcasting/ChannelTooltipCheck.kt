/*
 * Waits for the first value of the channel tooltip flow and, only when it is true, calls the
 * activity's hideAndSetToolTipVisibilityPreference.
 */
package com.melmeza.video_10_21.Activities.VideoBroadcasting

import kotlinx.coroutines.flow.first

class ChannelTooltipCheck(private val activity: TransmitActivity) {

    suspend fun check() {
        val shouldShowChannelTooltip = activity.transmitViewModel.shouldShowChannelTooltip.first()
        if (shouldShowChannelTooltip) {
            activity.hideAndSetToolTipVisibilityPreference()
        }
    }

}
