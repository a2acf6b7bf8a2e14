// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics). No
// report leaves the process: the one instance keeps its settings in memory.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    @get:Synchronized
    @set:Synchronized
    var isCrashlyticsCollectionEnabled: Boolean = true

    private var userId: String? = null

    @Synchronized
    fun setUserId(identifier: String) {
        userId = identifier
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        /**
         * Never throws here, whereas Firebase throws IllegalStateException without an initialized
         * default FirebaseApp.
         */
        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
