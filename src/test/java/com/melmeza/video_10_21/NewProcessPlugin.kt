package com.melmeza.video_10_21

import com.melmeza.video_10_21.Fragments.VideoBroadcasting.SignedIn
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Each test starts the app as a phone starts a new process: the last test's WorkManager (its
 * static instance and constraint trackers) is forgotten before Robolectric creates this test's
 * application, so Video1021App's start sets up a WorkManager of its own. Robolectric finds this
 * plugin through META-INF/services.
 */
class NewProcessPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() = SignedIn.forgetWorkManager()
}
