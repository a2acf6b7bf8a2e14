package com.melmeza.video_10_21.Services

/**
 * Provides access to remote configuration values.
 */
interface RemoteConfig {
    /**
     * Keys are case-sensitive and must match the remote names exactly.
     */
    fun getBoolean(key: String): Boolean
    fun getString(key: String): String

    fun getDouble(key: String): Double
    fun getLong(key: String): Long
}
