/*
 * Caches the user's license as JSON in a preferences DataStore and refreshes it from the network
 * through VideoRepository. Stored values decode to a LicenseCache that pairs the license with its
 * write time. fetchLicense serves a cached license unless forced, starting a background refresh
 * when it is over a minute old. Successful network results are saved through updateLicense, so
 * collectors of getUserLicense receive them.
 */
package com.melmeza.video_10_21.Data.License

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import arrow.core.Either
import arrow.core.Option
import arrow.core.none

import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests.FetchLicense
import com.melmeza.video_10_21.Data.Network.VideoRepository
import com.melmeza.video_10_21.Data.catchCollector
import com.melmeza.video_10_21.Models.Licenses.License
import com.melmeza.video_10_21.Utils.orNone
import com.google.gson.Gson
import com.parse.ParseUser

import java.util.Date

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Local data source for license.
 *
 * Will update the data in a background thread when getting fresh data if the cache stale.
 */
class LocalLicenseRepository(
    private val dataStore: DataStore<Preferences>,
    private val videoRepository: VideoRepository,
    internal val gson: Gson,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.IO
) : LicenseRepository {

    /**
     * When the key is absent Gson gets null and returns null, so this flow emits null while
     * nothing is cached.
     */
    private val userLicenseCache: Flow<LicenseCache?> = dataStore.data.catch(catchCollector)
        .map { prefs: Preferences ->
            return@map gson.fromJson(prefs[USER_LICENSE], LicenseCache::class.java)
        }

    private val userLicense: Flow<License?> =
        userLicenseCache.map { return@map it?.license }

    /**
     * Requests a new license using Network in the event the current one is not available or expired
     */
    private val networkLicenseRequest: suspend (ParseUser) -> Option<License> = { currentUser: ParseUser ->
        videoRepository.fetchLicense(
            currentUser.sessionToken,
            currentUser.objectId,
            FetchLicense(currentUser.email)
        ).apply {
            // Failures are only logged; a successful response with a null body writes nothing,
            // while a non-null license is persisted before the result is converted.
            if (this is Either.Left) {
                Timber.e(this.value.developerMessage)
            } else if (this is Either.Right) {
                this.value?.let {
                    updateLicense(it)
                }
            }
        }.orNone()
    }

    override fun getUserLicense(): Flow<License?> {
        return userLicense
    }

    override suspend fun fetchLicense(forceUpdate: Boolean): Option<License> {
        // Takes only the current snapshot rather than following later emissions.
        val cache = userLicenseCache.firstOrNull()
        if (cache?.license != null && !forceUpdate) {
            // Example: written at 10:00:00 it expires at 10:01:00, so a call at 10:01:30 starts a
            // refresh yet still returns the old license at once.
            val cacheExpiration = Date(cache.lastUpdatedAt.time + CACHE_EXPIRATION)
            if (cacheExpiration.before(Date())) {
                // The refresh is detached on defaultDispatcher; this call does not wait for it.
                GlobalScope.launch(defaultDispatcher) {
                    val currentUser = ParseUser.getCurrentUser()
                    networkLicenseRequest(currentUser)
                }
            }
            return Option(cache.license)
        }

        // Reached with no cached license or when forceUpdate is set; no signed-in user gives none.
        val currentUser = ParseUser.getCurrentUser() ?: return none()
        val remoteResult = networkLicenseRequest(currentUser)
        return remoteResult
    }

    override suspend fun removeLicense() {
        // With the key gone, getUserLicense emits null.
        dataStore.edit { prefs: MutablePreferences ->
            prefs.remove(USER_LICENSE)
        }
    }

    override suspend fun updateLicense(license: License) {
        // Stamping the current time restarts the one-minute expiry.
        dataStore.edit { prefs: MutablePreferences ->
            prefs[USER_LICENSE] = gson.toJson(
                LicenseCache(
                    license,
                    Date()
                )
            )
        }
    }

    companion object {

        /**
         * Milliseconds, added to lastUpdatedAt.
         */
        private const val CACHE_EXPIRATION = 60 * 1000L // 1 min

        val USER_LICENSE = stringPreferencesKey("USER_LICENSE")
    }
}
