/*
 * Declares license storage operations: observe the license as a flow, replace or remove it, and
 * fetch it, optionally forcing an update.
 */
package com.melmeza.video_10_21.Data.License

import arrow.core.Option
import com.melmeza.video_10_21.Models.Licenses.License
import kotlinx.coroutines.flow.Flow

interface LicenseRepository {
    fun getUserLicense(): Flow<License?>
    suspend fun updateLicense(license: License)
    suspend fun removeLicense()
    suspend fun fetchLicense(forceUpdate: Boolean = false): Option<License>
}
