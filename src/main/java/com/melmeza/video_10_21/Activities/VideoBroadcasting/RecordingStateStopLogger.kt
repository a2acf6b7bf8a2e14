/*
 * Sends the given throwable to the remote debug log, with a fixed note about stopped listening.
 */
package com.melmeza.video_10_21.Activities.VideoBroadcasting

import com.melmeza.video_10_21.Utils.RemoteLogger

class RecordingStateStopLogger {
    fun log(e: Throwable) {
        RemoteLogger.logDebug("Stopped listening to media handler state! $e")
    }
}
