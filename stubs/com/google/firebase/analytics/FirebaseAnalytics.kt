// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics). No event
// leaves the process: the one instance keeps what it is given in memory.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    private var collectionEnabled = true
    private val events = mutableListOf<Pair<String, Bundle?>>()

    @Synchronized
    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    @Synchronized
    fun logEvent(name: String, params: Bundle?) {
        if (collectionEnabled) {
            events.add(name to params?.let { Bundle(it) })
        }
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
