/*
 * A Robolectric lifecycle hook that, before each test's application is created, clears the
 * process-wide WorkManager and the preferences DataStore delegate, so the new application builds
 * both afresh.
 */
package com.melmeza.video_10_21

import com.melmeza.video_10_21.Fragments.VideoBroadcasting.SignedIn
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Each test starts the app as a phone starts a new process: the last test's WorkManager (its
 * static instance and constraint trackers) and its preferences DataStore are forgotten before
 * Robolectric creates this test's application, so Video1021App's start sets up a WorkManager of its
 * own and the app opens a DataStore in this test's files. (The last test's DataStore could be left
 * waiting for a main-looper task that the reset between tests dropped, and then would never write
 * again.) Robolectric finds this plugin through META-INF/services.
 */
class NewProcessPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        SignedIn.forgetWorkManager()
        // ModulesKt's static field userPreferences$delegate is read by reflection; get(null) works
        // because the field is static.
        val delegate = Class.forName("com.melmeza.video_10_21.ModulesKt").getDeclaredField("userPreferences\$delegate")
            .apply { isAccessible = true }.get(null)
        // Setting the delegate's INSTANCE field to null makes the next read open a new DataStore.
        // The class is reached through the delegate's own javaClass.
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
    }
}
