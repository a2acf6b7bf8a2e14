// Stand-in for com.google.firebase.installations.FirebaseInstallations (Firebase Installations):
// the installation ID is made in this process, once, and served as a completed Task of the real
// play-services-tasks.
package com.google.firebase.installations

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.SecureRandom
import java.util.Base64

class FirebaseInstallations private constructor() {
    private val installationId: String by lazy {
        val bytes = ByteArray(16).also { SecureRandom().nextBytes(it) }
        Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    val id: Task<String>
        get() = Tasks.forResult(installationId)

    companion object {
        private val instance = FirebaseInstallations()

        // Never throws here, whereas Firebase throws IllegalStateException without an initialized
        // default FirebaseApp.
        @JvmStatic
        fun getInstance(): FirebaseInstallations = instance
    }
}
