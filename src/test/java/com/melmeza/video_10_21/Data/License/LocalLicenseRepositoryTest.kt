/*
 * Tests LicenseRepository against the local ApiServer, whose licence endpoint gives no licence in
 * these tests. The repository's DataStore is cleared before each test so nothing cached carries
 * over. fetchLicense makes no request when no user is signed in and asks the server once for a
 * signed-in user. It answers from the cache when a licence is stored, and a cache entry dated 0 is
 * still returned while a refresh is sent to the server. licenceRequests narrows the server's
 * record of received calls to the licence path.
 */
package com.melmeza.video_10_21.Data.License

import com.melmeza.video_10_21.AppStart
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import apiserver.ApiServer
import arrow.core.None
import arrow.core.Some
import com.google.gson.Gson
import com.melmeza.video_10_21.Models.Licenses.License
import com.melmeza.video_10_21.environmentModule
import com.melmeza.video_10_21.licenseModule
import com.melmeza.video_10_21.userPreferencesRepositoryModule
import com.melmeza.video_10_21.utilsModule
import com.melmeza.video_10_21.videoModule
import com.parse.Parse
import com.parse.ParseUser
import java.util.Date
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalLicenseRepositoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer

    private val di by lazy {
        DI {
            bind<Context>() with instance(context)
            import(utilsModule)
            import(environmentModule)
            import(videoModule)
            import(userPreferencesRepositoryModule)
            import(licenseModule)
        }
    }
    private val repository by lazy { di.direct.instance<LicenseRepository>() }
    private val dataStore by lazy { di.direct.instance<DataStore<Preferences>>() }

    /**
     * The licence is parsed from JSON with a single channel, 4321, which the tests read back as
     * unformattedChannelNumber.
     */
    private val license = Gson().fromJson(
        """{"license":{"license_name":"enterprise"},"channels":[{"channel_name":"4321","channel_id":7}],"feature_flags":{}}""",
        License::class.java
    )

    @Before
    fun start() {
        server = ApiServer.start()
        AppStart.pointApiAt(server.baseUrl)
        // Parse is initialised here, before signIn calls signUp.
        Parse.initialize(Parse.Configuration.Builder(context).build())
        // Clearing the DataStore keeps a licence cached by one test from reaching the next.
        runBlocking { dataStore.edit { it.clear() } }
    }

    @After
    fun stop() = server.stop()

    private fun signIn() = ParseUser().apply {
        username = "alice"
        setPassword("passw0rd1")
        email = "alice@example.com"
        signUp()
    }

    private val licenceRequests get() = server.received.filter { it.path == "users/v2/fetch-license" }

    @Test
    fun withoutASignedInUserThereIsNoLicenceAndNoRequest() = runBlocking {
        assertEquals(None, repository.fetchLicense())
        assertTrue(server.received.isEmpty())
    }

    @Test
    fun signedInUsersFetchIsRefusedAndNothingIsCached() = runBlocking {
        val user = signIn()

        assertEquals(None, repository.fetchLicense())
        assertNull(repository.getUserLicense().first())
        // single() asserts that exactly one licence request was made, and its payload must carry
        // the signed-in user's objectId.
        assertEquals(user.objectId, licenceRequests.single().payload!!.userId)
    }

    @Test
    fun updatedLicenceComesFromTheCacheWithoutARequest() = runBlocking {
        signIn()
        repository.updateLicense(license)

        assertEquals("4321", (repository.fetchLicense() as Some).value.unformattedChannelNumber)
        // An updated licence is served from the cache, so the server received no request at all.
        assertTrue(server.received.isEmpty())
    }

    @Test
    fun staleLicenceIsStillReturnedAndTheRefusedRefreshChangesNothing() = runBlocking {
        signIn()
        // A LicenseCache dated at epoch 0 is written straight into the DataStore, so the stored
        // licence is old enough to need a refresh.
        dataStore.edit { it[LocalLicenseRepository.USER_LICENSE] = Gson().toJson(LicenseCache(license, Date(0))) }

        assertEquals("4321", (repository.fetchLicense() as Some).value.unformattedChannelNumber)
        // Polls every 20 ms, for up to five seconds, until the background refresh reaches the
        // server.
        withTimeout(5_000) { while (licenceRequests.isEmpty()) delay(20) }
        // drop(1) skips the current value, so a null from the 500 ms timeout shows that the
        // refused refresh produced no new licence.
        assertNull(withTimeoutOrNull(500) { repository.getUserLicense().drop(1).first() })
        assertEquals("4321", repository.getUserLicense().first()!!.unformattedChannelNumber)
    }

    @Test
    fun removedLicenceIsGone() = runBlocking {
        // This test runs with no signed-in user.
        repository.updateLicense(license)
        repository.removeLicense()

        assertNull(repository.getUserLicense().first())
    }
}
