/*
 * Checks the rules behind registration, each test walking one screen through several cases in a
 * row, so later cases start from the state earlier ones left. It covers password length, match and
 * policy on sign-up, routing by e-mail domain and format, sign-in for unverified and
 * wrong-password users, sign-up with a taken address, reset-password errors, confirm-screen
 * polling and resend, and signing out from the confirm screen. Screens are driven through
 * RegistrationScreens, and AppStart's server is stopped after each test.
 */
package com.melmeza.video_10_21.Fragments.Authentication

import androidx.appcompat.app.AlertDialog
import com.melmeza.video_10_21.AppStart
import com.melmeza.video_10_21.Models.Authentication.RegistrationManager
import com.melmeza.video_10_21.R
import com.parse.ParseUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The rules the registration jobs rest on, related cases grouped. */
@RunWith(RobolectricTestRunner::class)
class RegistrationRulesTest {

    @After
    fun stopServer() = AppStart.server.stop()

    @Test
    fun passwordNeedsEightCharactersTwiceAndThePolicy() {
        val app = RegistrationScreens()
        app.requestAccess("new.user@example.com")
        app.waitForScreen<SignUpFragment>()

        // "short12" has seven characters, one under the eight the test's name requires, so the
        // too-short hint shows even though both fields match.
        app.type(R.id.password_field, "short12")
        app.type(R.id.password_field2, "short12")
        app.tap(R.id.continue_button)
        assertEquals(app.string(R.string.password_too_short_text), app.text(R.id.hint_text))

        // Long enough but differing in the last character, the pair gives the mismatch hint, and
        // no ParseUser has been created yet.
        app.type(R.id.password_field, "secret123")
        app.type(R.id.password_field2, "secret124")
        app.tap(R.id.continue_button)
        assertEquals(app.string(R.string.password_mismatch_text), app.text(R.id.hint_text))
        assertNull(ParseUser.getCurrentUser())

        // Eleven letters pass the length and match checks but not the policy, which the test
        // expects to raise a dialog while the sign-up screen stays.
        app.type(R.id.password_field, "lettersonly")
        app.type(R.id.password_field2, "lettersonly")
        app.tap(R.id.continue_button)
        // The start's Play services dialog (android.app's) is up already; the requirements dialog is AppCompat's.
        app.waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertTrue(app.screen is SignUpFragment)
    }

    @Test
    fun domainStatusAndBadEmailRoutes() {
        val app = RegistrationScreens()
        // A public mail domain opens the blacklisted screen, and back returns to request access,
        // so the next requestAccess types into it again.
        app.requestAccess("someone@gmail.com")
        app.waitForScreen<DomainBlacklistedFragment>()
        app.tap(R.id.back_button)

        // A near miss of a known domain routes to the misspelled screen, which echoes the domain
        // as typed.
        app.requestAccess("someone@exmaple.com")
        app.waitForScreen<DomainMisspelledFragment>()
        assertEquals("@exmaple.com", app.text(R.id.domain_text))
        app.tap(R.id.back_button)

        app.requestAccess("not-an-email")
        // Without an at sign the address fails the format check before any screen change: a toast
        // appears and request access stays.
        assertEquals(app.string(R.string.error_bad_email_format), ShadowToast.getTextOfLatestToast())
        assertTrue(app.screen is RequestAccessFragment)
    }

    @Test
    fun signInRoutesAwaitingAndBadUsers() {
        RegistrationScreens.existingUser("waiting@example.com", "secret123", verified = false)
        val app = RegistrationScreens()
        // The hint changes only once the server has answered, hence waitUntil rather than a direct
        // read.
        app.signIn("waiting@example.com", "wrong1234")
        app.waitUntil { app.text(R.id.hint_text) == app.string(R.string.error_bad_login) }

        app.type(R.id.password_field, "secret123")
        app.tap(R.id.signin_button)
        // With the right password an unverified user lands on the confirm screen rather than the
        // main one, and back leaves it for request access once the looper idles.
        app.waitForScreen<ConfirmEmailFragment>()
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.idle()
        assertTrue(app.screen is RequestAccessFragment)
    }

    @Test
    fun signUpWithATakenEmailSignsInOrFails() {
        RegistrationScreens.existingUser("old.user@example.com", "secret123", verified = true)
        val app = RegistrationScreens()
        app.signUp("old.user@example.com", "other1234")
        // A taken address with another password gives the existing-signup hint; retyping the
        // stored password on the same screen then signs in to the main screen.
        app.waitUntil { app.text(R.id.hint_text) == app.string(R.string.error_bad_existing_signup) }

        app.type(R.id.password_field, "secret123")
        app.type(R.id.password_field2, "secret123")
        app.tap(R.id.continue_button)
        app.assertMainScreenOpened()
    }

    @Test
    fun forgotPasswordErrors() {
        val app = RegistrationScreens()
        app.tap(R.id.signin_button_green)
        app.tap(R.id.forgot_password_button)
        app.type(R.id.email_field, "nobody@example.com")
        app.tap(R.id.reset_password_button)
        assertEquals(app.string(R.string.password_reset_email_error), app.waitForToast())

        app.type(R.id.email_field, "nobody-at-example")
        app.tap(R.id.reset_password_button)
        // The text is compared because an earlier toast already exists, and waitForToast would
        // return that one at once.
        app.waitUntil { ShadowToast.getTextOfLatestToast() == app.string(R.string.error_bad_email_format) }
    }

    @Test
    fun confirmScreenPollsAndResends() {
        val app = RegistrationScreens()
        app.signUp("new.user@example.com", "secret123")
        app.waitForScreen<ConfirmEmailFragment>()
        // Six seconds of looper time without verification leave the confirm screen in place.
        app.passTime(6)
        assertTrue(app.screen is ConfirmEmailFragment)

        app.tap(R.id.resend_button)
        // Resending shows no toast at all here, since the latest toast is still null.
        assertNull(ShadowToast.getTextOfLatestToast())
        ParseUser.verifyEmailForTesting("new.user@example.com")
        app.passTime(3)
        assertTrue("resend keeps the e-mail, so the link still verifies it", app.activity.isFinishing)
    }

    @Test
    fun wrongEmailSignsOutAndGoesBackToTheStart() {
        val app = RegistrationScreens()
        app.signUp("new.user@example.com", "secret123")
        app.waitForScreen<ConfirmEmailFragment>()
        app.tap(R.id.wrong_email_button)
        assertTrue(app.screen is RequestAccessFragment)
        assertNull(ParseUser.getCurrentUser())
        // The verification it waited for is cancelled too: the same user back is not awaiting it.
        ParseUser.logIn("new.user@example.com", "secret123")
        assertEquals(RegistrationManager.UserStatus.BadUser, RegistrationManager.getInstance().userStatus)
    }
}
