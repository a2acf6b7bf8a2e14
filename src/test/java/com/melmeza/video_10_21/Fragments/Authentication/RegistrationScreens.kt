/*
 * Gives tests a user's handle on the registration flow: it launches the app through AppStart,
 * always acts on the fragment currently in android.R.id.content, and idles the main looper after
 * each tap so posted work runs. Background work is awaited with waitUntil, which checks a
 * condition between looper idles, and passTime advances the looper clock for delayed tasks. The
 * flow helpers build on each other, signUp calling requestAccess, and assertMainScreenOpened
 * follows the hand-over to MainActivity.
 */
package com.melmeza.video_10_21.Fragments.Authentication

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.melmeza.video_10_21.Activities.Authentication.RegistrationActivity
import com.melmeza.video_10_21.Activities.Main.MainActivity
import com.melmeza.video_10_21.AppStart
import com.melmeza.video_10_21.Fragments.Main.MainFragment
import com.melmeza.video_10_21.R
import com.parse.ParseUser
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Drives the registration screens from the start, as a user's taps would. */
class RegistrationScreens {
    /**
     * Launched as soon as the test constructs this object; the cast fails if the app starts on
     * another activity.
     */
    val activity = AppStart.launch() as RegistrationActivity

    /**
     * Re-read on each access, so it follows fragment replacements; it throws if the content area
     * holds no fragment.
     */
    val screen: Fragment get() = activity.supportFragmentManager.findFragmentById(android.R.id.content)!!

    fun type(id: Int, text: String) = screen.requireView().findViewById<EditText>(id)!!.setText(text)

    fun text(id: Int): String = screen.requireView().findViewById<TextView>(id)!!.text.toString()

    fun tap(id: Int) {
        screen.requireView().findViewById<View>(id)!!.performClick()
        // Idling after the click runs what the click posted, so screen changes made on the main
        // thread can be asserted straight away.
        idle()
    }

    /** Runs the main looper until the background work has answered. */
    fun waitUntil(condition: () -> Boolean) {
        // At most 500 rounds with a 10 ms sleep each, about five seconds plus idle time, before
        // the test fails naming the screen it was stuck on.
        repeat(500) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out on screen ${screen.javaClass.simpleName}")
    }

    inline fun <reified T : Fragment> waitForScreen() = waitUntil { screen is T }

    fun waitForToast(): String {
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    fun string(id: Int): String = activity.getString(id)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * idleFor moves the looper's clock forward and runs every task due within those seconds, so
     * the confirm screen's delayed checks are reached without real waiting.
     */
    fun passTime(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    fun requestAccess(email: String) {
        type(R.id.email_field, email)
        tap(R.id.submit_button)
    }

    fun signUp(email: String, password: String) {
        requestAccess(email)
        waitForScreen<SignUpFragment>()
        type(R.id.password_field, password)
        type(R.id.password_field2, password)
        tap(R.id.continue_button)
    }

    /** The e-mail typed on request access goes over to sign in. */
    fun signIn(email: String, password: String) {
        type(R.id.email_field, email)
        tap(R.id.signin_button_green)
        assertTrue(text(R.id.email_field) == email)
        type(R.id.password_field, password)
        tap(R.id.signin_button)
    }

    /** Registration has opened MainActivity, which shows the main screen. */
    fun assertMainScreenOpened() {
        waitUntil { activity.isFinishing }
        // Robolectric records startActivity calls instead of starting the activity, so the
        // recorded intent is taken from the application's shadow and MainActivity is built from it
        // by hand.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertTrue(next.component!!.className == MainActivity::class.java.name)
        val main: Activity = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        idle()
        val fragment = (main as MainActivity).supportFragmentManager.findFragmentById(R.id.fragment_main)
        assertTrue(fragment is MainFragment)
    }

    companion object {
        /** A user that already exists on the server, signed out on this phone. */
        fun existingUser(email: String, password: String, verified: Boolean) {
            // signUp here is the blocking Parse call, so the user exists before the method goes
            // on; the address doubles as username.
            ParseUser().apply { username = email; setPassword(password); this.email = email }.signUp()
            if (verified) ParseUser.verifyEmailForTesting(email)
            ParseUser.logOutInBackground()
        }
    }
}
