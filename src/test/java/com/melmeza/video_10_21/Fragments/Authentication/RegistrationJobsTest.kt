/*
 * Runs the registration jobs end to end on Robolectric, each test building a fresh
 * RegistrationScreens that launches the app and then types and taps through the real fragments.
 * Checks read what the screens show, the current ParseUser or the latest toast, and AppStart's
 * server is stopped after every test.
 */
package com.melmeza.video_10_21.Fragments.Authentication

import com.melmeza.video_10_21.AppStart
import com.melmeza.video_10_21.R
import com.parse.ParseUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs J2–J7, each from the start through the app's own screens. */
@RunWith(RobolectricTestRunner::class)
class RegistrationJobsTest {

    @After
    fun stopServer() = AppStart.server.stop()

    @Test
    fun requestAccessLeadsToSignUpForTheEmail() {
        val app = RegistrationScreens()
        app.requestAccess("New.User@Example.com")
        app.waitForScreen<SignUpFragment>()
        assertEquals("new.user@example.com", app.text(R.id.email_text))
    }

    @Test
    fun signUpLeadsToConfirmEmail() {
        val app = RegistrationScreens()
        app.signUp("new.user@example.com", "secret123")
        app.waitForScreen<ConfirmEmailFragment>()
        assertEquals("new.user@example.com", ParseUser.getCurrentUser().email)
        assertEquals("new.user@example.com", app.text(R.id.email_text))
    }

    @Test
    fun confirmedEmailOpensTheMainScreen() {
        val app = RegistrationScreens()
        app.signUp("new.user@example.com", "secret123")
        app.waitForScreen<ConfirmEmailFragment>()
        ParseUser.verifyEmailForTesting("new.user@example.com")
        // Three seconds of looper time let the confirm screen's next check run after verification,
        // so the main screen opens without any tap.
        app.passTime(3)
        app.assertMainScreenOpened()
    }

    @Test
    fun verifiedUserSignsInToTheMainScreen() {
        // The user is created, verified and signed out before launch, so the app starts on request
        // access.
        RegistrationScreens.existingUser("old.user@example.com", "secret123", verified = true)
        val app = RegistrationScreens()
        app.signIn("old.user@example.com", "secret123")
        app.assertMainScreenOpened()
    }

    @Test
    fun forgotPasswordSendsTheResetEmail() {
        RegistrationScreens.existingUser("old.user@example.com", "secret123", verified = true)
        val app = RegistrationScreens()
        app.tap(R.id.signin_button_green)
        app.tap(R.id.forgot_password_button)
        app.type(R.id.email_field, "old.user@example.com")
        app.tap(R.id.reset_password_button)
        // waitForToast returns once any toast exists, and no earlier toast appears in this test,
        // so the first one is the reset result.
        assertEquals(app.string(R.string.password_reset_success), app.waitForToast())
    }

    @Test
    fun unknownDomainWaitsThenCancelGoesBack() {
        val app = RegistrationScreens()
        app.requestAccess("someone@pending.example")
        app.waitForScreen<DomainUnknownFragment>()
        // The unknown domain is shown with its leading at sign.
        assertEquals("@pending.example", app.text(R.id.domain_text))
        // tap idles the looper, so the screen check right after needs no wait.
        app.tap(R.id.cancel_button)
        assertTrue(app.screen is RequestAccessFragment)
    }
}
