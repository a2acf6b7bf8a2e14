/*
 * Forwards each typed lookup to FirebaseRemoteConfig, which answers from its last activated values
 * or its defaults. The companion object holds the toggle keys that callers pass in.
 */
package com.melmeza.video_10_21.Services

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteConfigImpl(private val firebaseRemoteConfig: FirebaseRemoteConfig) : RemoteConfig {

    override fun getBoolean(key: String): Boolean = firebaseRemoteConfig.getBoolean(key)

    override fun getString(key: String): String = firebaseRemoteConfig.getString(key)

    override fun getDouble(key: String): Double = firebaseRemoteConfig.getDouble(key)

    override fun getLong(key: String): Long = firebaseRemoteConfig.getLong(key)

    companion object {
        const val TOGGLE_MULTIPART_UPLOAD = "Toggle_MultipartUpload"
        const val TOGGLE_PICTURE_IN_PICTURE = "Toggle_PictureInPicture"
    }
}
