/*
 * A Runnable that, once given a non-null license, launches a coroutine that hides the channel
 * tooltip if its flag is set, then goes live and clears sonimYellowKeyIntent.
 */
package com.melmeza.video_10_21.Activities.VideoBroadcasting

import android.os.Handler
import androidx.lifecycle.lifecycleScope
import com.melmeza.video_10_21.Models.Licenses.License
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class LicenseWaiter(
    private val license: License?,
    private val activity: TransmitActivity,
    private val handler: Handler
) : Runnable {

    override fun run() {
        when (license) {
            // No license yet: check again shortly.
            null -> handler.postDelayed(this, 100)

            else -> {
                // The coroutine runs in the activity's lifecycleScope, so it is cancelled if the
                // activity is destroyed before goLive runs.
                activity.lifecycleScope.launch {
                    val shouldShowChannelTooltip =
                        activity.transmitViewModel.shouldShowChannelTooltip.first()
                    when {
                        shouldShowChannelTooltip -> {
                            activity.hideAndSetToolTipVisibilityPreference()
                        }
                    }
                    activity.goLive()
                    activity.sonimYellowKeyIntent = null
                }
            }
        }
    }

}
