// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config).
// There is no config server: the values are the defaults parsed from the XML resource the app
// passes to setDefaultsAsync (<defaultsMap><entry><key/><value/></entry>...</defaultsMap>), read
// through the application's Resources, and a fetch changes nothing. A key with no value gives
// false, "", 0 or 0.0, and the strings are read as Firebase reads them.
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {
    private var settings: FirebaseRemoteConfigSettings? = null
    private var defaults: Map<String, String> = emptyMap()

    @Synchronized
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult<Void>(null)
    }

    /**
     * The returned Task is already complete and the defaults can be read at once, whereas Firebase
     * completes its Task only after storing them in the background.
     */
    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        val parsed = parseDefaults(applicationContext(), resourceId)
        synchronized(this) { defaults = parsed }
        return Tasks.forResult<Void>(null)
    }

    // Nothing new is ever fetched, so nothing is activated: the result is false.
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getBoolean(key: String): Boolean = value(key)?.trim()?.lowercase()?.let { it in TRUE_STRINGS } ?: false

    fun getString(key: String): String = value(key) ?: ""

    fun getDouble(key: String): Double = value(key)?.trim()?.toDoubleOrNull() ?: 0.0

    fun getLong(key: String): Long = value(key)?.trim()?.toLongOrNull() ?: 0L

    @Synchronized
    private fun value(key: String): String? = defaults[key]

    private fun parseDefaults(context: Context, resourceId: Int): Map<String, String> {
        val parsed = mutableMapOf<String, String>()
        val parser = context.resources.getXml(resourceId)
        try {
            var tag: String? = null
            var key: String? = null
            var value: String? = null
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_TAG -> tag = parser.name
                    XmlPullParser.TEXT -> when (tag) {
                        "key" -> key = parser.text.trim()
                        "value" -> value = parser.text
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "entry") {
                            key?.let { parsed[it] = value ?: "" }
                            key = null
                            value = null
                        }
                        tag = null
                    }
                }
                event = parser.next()
            }
        } finally {
            parser.close()
        }
        return parsed
    }

    // Firebase takes the application from its own start-up provider; the stand-in asks the
    // process for it.
    private fun applicationContext(): Context =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context

    companion object {
        private val TRUE_STRINGS = setOf("1", "true", "t", "yes", "y", "on")
        private val instance = FirebaseRemoteConfig()

        /**
         * Never throws here, whereas Firebase throws IllegalStateException when the default
         * FirebaseApp has not been initialized.
         */
        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
