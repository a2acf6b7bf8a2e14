/*
 * Checks the yellow hardware key: the receiver gets a key-down intent and, once the key has been
 * held about a second, starts MainActivity with a switch extra that the transmit screen acts on.
 * longPress plays one such press and returns the intent it started, or null. The tests cover
 * opening the screen, going live and then stopping from a second press, and the stored setting
 * that turns the key off.
 */
package com.melmeza.video_10_21.Fragments.VideoBroadcasting

import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.widget.TextView
import com.melmeza.video_10_21.Activities.Main.MainActivity
import com.melmeza.video_10_21.AppStart
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.Services.SonimYellowKeyReceiver
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SonimKeyTest {
    private val app = SignedIn.application

    @Before
    fun signIn() {
        // The returned service is not needed here; only the sign-in, the permissions and the
        // bindable service matter.
        SignedIn.readyToTransmit()
    }

    @After
    fun stopServer() {
        AppStart.server.stop()
    }

    /** The yellow key held for a second. */
    private fun longPress(): Intent? {
        // Only the key-down intent is sent and no release follows, so the key counts as held.
        SonimYellowKeyReceiver().onReceive(app, Intent("com.sonim.intent.action.YELLOW_KEY_DOWN"))
        SignedIn.idle()
        // Moves the looper clock 1100 ms ahead, just past the second the key is held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // Gives the next activity intent started from the application, or null if the press
        // started none.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun aLongPressOpensTheTransmitScreenWithTheKeySwitch() {
        AppStart.launch()
        SignedIn.license()
        val started = longPress()!!
        // The key's intent carries the switch extra set to true.
        assertTrue(started.getBooleanExtra("SONIM_YELLOW_KEY_BROADCAST_SWITCH", false))

        // The activity is built from the intent the key started, as the platform would start it.
        val activity = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        // The extra reaches the transmit fragment as an argument under
        // TransmitFragment.SONIM_YELLOW_KEY_BROADCAST_SWITCH.
        SignedIn.idleUntil("the transmit screen from the key") {
            activity.supportFragmentManager.findFragmentByTag(TransmitFragment.TRANSMIT_FRAGMENT_TAG)
                ?.arguments?.getBoolean(TransmitFragment.SONIM_YELLOW_KEY_BROADCAST_SWITCH) == true
        }
    }

    /**
     * The licence comes in after the key's screen has opened, as a slow first read of the cache
     * would. The conceal flag keeps the broadcast through the pause that delivers the second
     * press, so that press is what stops it.
     */
    @Test
    fun onTheTransmitScreenTheKeyGoesLiveOnceTheLicenceIsInAndThenStops() {
        AppStart.launch()
        val main = Robolectric.buildActivity(MainActivity::class.java, longPress()!!).setup()
        // A lambda that gives null until the fragment and its view exist, then the status text.
        val status = {
            main.get().supportFragmentManager.findFragmentByTag(TransmitFragment.TRANSMIT_FRAGMENT_TAG)
                ?.view?.findViewById<TextView>(R.id.stream_status)?.text?.toString()
        }
        // The screen is open before the licence is in, so going live has to wait for the licence.
        SignedIn.idleUntil("the transmit screen") { status() != null }
        SignedIn.license(""""conceal_mode":true""")
        SignedIn.idleUntil("live from the key") { status() == app.getString(R.string.transmit_status_connected) }
        // Going live from the key sets the same communication audio mode as going live by tap.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, app.getSystemService(AudioManager::class.java)!!.mode)

        // The running activity gets the key's intent as a phone delivers it: paused, new intent, resumed.
        main.pause().newIntent(longPress()!!).resume().postResume()
        // The second press stops the broadcast and does not start it again.
        SignedIn.idleUntil("stopped by the key") { status() == app.getString(R.string.transmit_status_disconnected) }
    }

    @Test
    fun theKeyDoesNothingWhenTheSonimSettingIsOff() {
        AppStart.launch()
        // The setting is turned off before the press, so the receiver ignores the key.
        SignedIn.await { (app as DIAware).di.direct.instance<UserPreferencesRepository>().updateSonimEnabled(false) }
        // No activity is started, so nextStartedActivity gives null.
        assertNull(longPress())
    }
}
