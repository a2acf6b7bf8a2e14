// Stand-in for com.amplifyframework.core.AmplifyConfiguration (AWS Amplify for Android): the
// configuration JSON, kept as given. The stand-ins reach no AWS service, so nothing reads it.
package com.amplifyframework.core

import org.json.JSONObject

class AmplifyConfiguration private constructor(val json: JSONObject) {
    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): AmplifyConfiguration = AmplifyConfiguration(json)
    }
}
