package com.melmeza.video_10_21.Utils

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Checks on every resume that the user is still signed in with a verified e-mail; otherwise the
 * screen closes and the user goes back to registration.
 */
class SessionValidator(private val context: Activity) : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) {
        if (Utils.isFullyLoggedIn().not()) {
            context.finish()
            Utils.signOutAndReturnToRegistration(context)
        }
    }
}
