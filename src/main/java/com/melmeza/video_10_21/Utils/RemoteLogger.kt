package com.melmeza.video_10_21.Utils

import android.app.Application
import com.melmeza.video_10_21.Models.Licenses.License
import timber.log.Timber

/**
 * The app's logger front. Everything goes through Timber; enhanced entries are written only for a
 * licence whose enhanced-logging flag is on, and carry the user and device they come from.
 */
object RemoteLogger {
    private const val ENHANCED_TAG = "Enhanced"

    private var userId: String = ""
    private var deviceId: String = ""

    fun init(application: Application) {
        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())
    }

    fun setUserDevice(deviceId: String) {
        this.deviceId = deviceId
    }

    fun setUserIdentifiers(userId: String, deviceId: String) {
        this.userId = userId
        this.deviceId = deviceId
    }

    fun logEnhanced(license: License, message: String) {
        if (license.enhancedLoggingIsEnabled()) {
            Timber.tag(ENHANCED_TAG).i("[user %s, device %s] %s", userId, deviceId, message)
        }
    }

    fun logDebug(message: String) = Timber.d(message)

    fun logWarning(message: String) = Timber.w(message)

    fun logError(message: String) = Timber.e(message)
}
