/*
 * Tests Utils.isFullyLoggedIn against a Parse user who is signed up, then verified and logged in
 * through RegistrationManager, and tests the value NetworkLiveData gives on a Robolectric device.
 */
package com.melmeza.video_10_21.Utils

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import androidkeystore.AndroidKeyStoreProvider
import com.melmeza.video_10_21.Models.Authentication.RegistrationManager
import com.parse.Parse
import com.parse.ParseUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    private val app: Context = RuntimeEnvironment.getApplication()

    @Test
    fun onlyASignedInUserWithAVerifiedEmailIsFullyLoggedIn() {
        AndroidKeyStoreProvider.install()
        Parse.initialize(
            Parse.Configuration.Builder(app).applicationId("app").clientKey("key").server("http://127.0.0.1/").build()
        )
        val registration = RegistrationManager.getInstance().apply {
            setContext(app)
            initEncryptedPreferences()
        }

        registration.signUpUser("ann@example.com", "secret123")
        // The user is signed up but the email is not yet verified, so the user is not fully logged
        // in.
        assertFalse(Utils.isFullyLoggedIn())

        ParseUser.verifyEmailForTesting("ann@example.com")
        registration.loginUser("ann@example.com", "secret123")
        assertTrue(Utils.isFullyLoggedIn())
        registration.logoutUser()
    }

    @Test
    fun aDeviceWithNoNetworkIsReportedOffline() {
        val online = NetworkLiveData(app.getSystemService(ConnectivityManager::class.java)!!)
        // The observer makes the LiveData active, and idling the main looper runs any pending
        // main-thread work, so value is expected to be false rather than still null.
        online.observeForever { }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, online.value)
    }
}
