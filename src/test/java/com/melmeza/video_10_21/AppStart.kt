/*
 * Each launch sets up the test device and starts a fresh ApiServer, kept in server for tests to
 * stop. It points the app's API setting at that server before any activity is built. It then
 * follows the chain of started activities, building each explicit one with its own intent, so the
 * returned activity is the last screen reached. screenTexts walks the view tree depth first for
 * tests that assert on what a screen shows.
 */
package com.melmeza.video_10_21

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServer
import com.melmeza.video_10_21.Activities.Main.MainActivity
import com.melmeza.video_10_21.Models.Settings.Environment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as a phone would, under Robolectric: the device's parts (AndroidKeyStore, the
 * encoders), the API stand-in on this machine, then MainActivity from the launcher, following the
 * activities it starts. Video1021App has already started with the test's application.
 */
object AppStart {

    /**
     * This is reassigned on every launch, and private set leaves tests only able to read it.
     * Reading it before the first launch throws, because it is lateinit.
     */
    lateinit var server: ApiServer
        private set

    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): Activity {
        TestDevice.setUp()
        server = ApiServer.start()
        val application = RuntimeEnvironment.getApplication()
        pointApiAt(server.baseUrl)
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java, intent.setClass(application, MainActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity hands out one started intent per call and gives null once none are
        // left, which ends the loop. Each activity built here may start more, so the chain is
        // followed to its end.
        while (true) {
            val next = shadowOf(application).nextStartedActivity ?: break
            // An implicit intent (the permission request) starts no activity of the app.
            if (next.component == null) continue
            // The component's class name is loaded by reflection, and asSubclass throws
            // ClassCastException unless it names an Activity subclass.
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
        }
        return activity
    }

    /** Points the app's API setting at baseUrl, as the start does for the API stand-in. */
    fun pointApiAt(baseUrl: String) {
        System.setProperty(Environment.API_BASE_SETTING, baseUrl)
        // The cache is cleared so that an Environment value read earlier does not keep the old
        // base URL.
        Environment.clearCache(RuntimeEnvironment.getApplication())
    }

    /** The texts that the activity shows, top to bottom. */
    fun screenTexts(activity: Activity): List<String> = texts(activity.window.decorView)

    private fun texts(view: View): List<String> = when {
        // A view that is invisible or gone drops its whole subtree from the result.
        view.visibility != View.VISIBLE -> emptyList()
        // A TextView whose text is blank falls back to its hint, and with neither, listOfNotNull
        // drops it. For example, text "  " with hint "Email" gives ["Email"].
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() } ?: view.hint?.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
