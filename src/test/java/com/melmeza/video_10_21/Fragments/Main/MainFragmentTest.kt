package com.melmeza.video_10_21.Fragments.Main

import android.content.Intent
import android.net.Uri
import android.view.View
import com.melmeza.video_10_21.Activities.Main.MainActivity
import com.melmeza.video_10_21.AppStart
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.SignedIn
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.TransmitFragment
import com.melmeza.video_10_21.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {

    @Before
    fun signIn() {
        SignedIn.user()
        SignedIn.grantCameraAndMicrophone()
        SignedIn.transmitService()
    }

    @After
    fun stopServer() {
        SignedIn.removeLicense()
        AppStart.server.stop()
    }

    @Test
    fun aVerifiedUserReachesTheMainScreenAndGoLivePutsTheTransmitScreenOnTheStack() {
        val activity = AppStart.launch() as MainActivity
        val main = activity.supportFragmentManager.findFragmentById(R.id.fragment_main)
        assertTrue(main is MainFragment)
        activity.findViewById<View>(R.id.transmit_button)!!.performClick()
        SignedIn.idleUntil("the transmit screen") { activity.supportFragmentManager.findFragmentByTag(TransmitFragment.TRANSMIT_FRAGMENT_TAG) != null }
        assertEquals(MainActivity.TRANSMIT_FRAGMENT_STACK_NAME, activity.supportFragmentManager.getBackStackEntryAt(0).name)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.indeterminate_progress)!!.visibility)
    }

    @Test
    fun aGoLiveDeepLinkOpensTheTransmitScreen() {
        val activity = AppStart.launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/go-live"))) as MainActivity
        SignedIn.idleUntil("the transmit screen") { activity.supportFragmentManager.findFragmentByTag(TransmitFragment.TRANSMIT_FRAGMENT_TAG) != null }
    }
}
