package com.melmeza.video_10_21.Services

/**
 * Logs analytics events with optional key/value parameters.
 */
interface Analytics {
    /**
     * Pass null or an empty list to log the event with no parameters.
     */
    fun logEvent(name: String, params: List<Pair<String, Any?>>?)
}
