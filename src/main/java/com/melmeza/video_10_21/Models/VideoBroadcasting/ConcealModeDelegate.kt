/*
 * A single no-argument callback; the call itself is the whole signal.
 */
package com.melmeza.video_10_21.Models.VideoBroadcasting

/** Told when the user leaves conceal mode by revealing the screen. */
interface ConcealModeDelegate {
    fun didExitConcealMode()
}
