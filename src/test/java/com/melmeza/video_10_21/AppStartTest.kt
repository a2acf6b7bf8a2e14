/*
 * Launch tests that start signed out, against the ApiServer that AppStart starts and stopServer
 * stops. The first test follows the started activities to RegistrationActivity and expects
 * RequestAccessFragment in the content container, with some text on screen. The second calls
 * handleReachedMainScreen after launch and passes as long as idling the main looper throws
 * nothing.
 */
package com.melmeza.video_10_21

import com.melmeza.video_10_21.Activities.Authentication.RegistrationActivity
import com.melmeza.video_10_21.Fragments.Authentication.RequestAccessFragment
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.SignedIn
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @After
    fun stopServer() = AppStart.server.stop()

    @Test
    fun signedOutUserLandsOnRequestAccess() {
        val activity = AppStart.launch()
        assertTrue(activity is RegistrationActivity)
        // The fragment is looked up by android.R.id.content, so it must have been added to the
        // activity's content view itself.
        val screen = (activity as RegistrationActivity).supportFragmentManager.findFragmentById(android.R.id.content)
        assertTrue(screen is RequestAccessFragment)
        assertTrue(AppStart.screenTexts(activity).isNotEmpty())
    }

    /** The main screen's installation fields are set once the installation ID arrives, by when the user may have signed out. */
    @Test
    fun theMainScreensInstallationFieldsCopeWithNoUserLeft() {
        AppStart.launch()
        (SignedIn.application as Video1021App).handleReachedMainScreen()
        // The installation ID arrives on the main looper; with no user left, nothing fails there.
        SignedIn.idle()
    }
}
