/*
 * Sends analytics events to Firebase Analytics by turning the optional key/value list into a
 * Bundle. The companion object holds shared string constants for event names and parameter keys,
 * so callers do not repeat literals.
 */
package com.melmeza.video_10_21.Services

import android.content.Context
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsImpl(context: Context) : Analytics {
    /**
     * getInstance returns the process-wide Firebase Analytics instance for this context.
     */
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    override fun logEvent(name: String, params: List<Pair<String, Any?>>?) {
        // A null or empty list logs the event with no parameters. Otherwise each pair becomes one
        // Bundle entry, so [PHONE_MODEL to "x", SDK_INT to 33] gives a two-key Bundle. Each value
        // must be a type bundleOf accepts, or it throws.
        val bundle = if (params.isNullOrEmpty()) null else bundleOf(*params.toTypedArray())
        firebaseAnalytics.logEvent(name, bundle)
    }

    companion object {
        const val VIEWER_AUTO_DISCONNECT_NO_RECONNECT = "VIEWER_AUTO_DISCONNECT_NO_RECONNECT"
        const val PARTICIPANT_SID = "PARTICIPANT_SID"
        const val CHANNEL_NUMBER = "getChannelNumber"
        const val IDENTITY = "IDENTITY"
        const val NULL_LICENSE = "License was null"
        const val GO_LIVE = "GO_LIVE"
        const val GO_LIVE_SHARE = "GO_LIVE_SHARE"
        const val LICENSE_ISSUE = "LICENSE_ISSUE"
        const val TRANSMIT_SHARE = "TRANSMIT_SHARE"
        const val TUNE_IN = "TUNE_IN"
        const val FAILED_TO_TUNE_IN = "FAILED_TO_TUNE_IN"
        const val ILLEGAL_STATE_EX = "ILLEGAL_STATE_EX"
        const val BROADCASTER_FAILED_TO_SHARE_TRACKS = "BROADCASTER_FAILED_TO_SHARE_TRACKS"
        const val PHONE_MODEL = "PHONE_MODEL"
        const val SDK_INT = "SDK_INT"
        const val CONCEAL = "CONCEAL"
        const val ISSUE = "Issue"
        const val CAUSED = "Caused"
        const val ERROR_CODE = "ERROR_CODE"
        const val ERROR_MESSAGE = "ERROR_MESSAGE"
    }
}
