/*
 * Hands out the API base, the Parse credentials derived from it, and a fixed Amplify
 * configuration; only the API base is cached.
 */
package com.melmeza.video_10_21.Models.Settings

import android.content.Context
import com.amplifyframework.core.AmplifyConfiguration
import org.json.JSONObject

/**
 * Where the app's services are. The API base comes from the setting API_BASE_SETTING (a system
 * property), which the start and the tests point at the API stand-in on this machine.
 */
class Environment {

    data class ParseCredentials(val appId: String, val clientKey: String, val serverUrl: String)

    companion object {
        const val API_BASE_SETTING = "video1021.api.base"

        private var apiBase: String? = null

        /** Read once, then kept until clearCache. */
        fun getApiBase(): String =
            apiBase ?: System.getProperty(API_BASE_SETTING, "http://localhost:8080/").also { apiBase = it }

        /**
         * The server URL appends parse/ directly to the base, so a base without a trailing slash
         * is joined to it without one.
         */
        fun getParseCredentials(): ParseCredentials =
            ParseCredentials("PARSE_APP_ID_PLACEHOLDER", "PARSE_CLIENT_KEY_PLACEHOLDER", getApiBase() + "parse/")

        /** Cognito and S3 settings for Amplify: one bucket for the local recordings. */
        fun getAmplifyConfig(context: Context): AmplifyConfiguration = AmplifyConfiguration.fromJson(
            JSONObject(
                """{"auth":{"plugins":{"awsCognitoAuthPlugin":{}}},
                   "storage":{"plugins":{"awsS3StoragePlugin":{"bucket":"local-recordings","region":"us-east-1"}}}}"""
            )
        )

        /**
         * The next getApiBase reads the property again, but a Retrofit already built with the old
         * base keeps it.
         */
        fun clearCache(context: Context) {
            apiBase = null
        }
    }
}
