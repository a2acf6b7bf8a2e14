/*
 * Launches the app through AppStart, prints the started activity's class name and each text on its
 * screen, then stops the server that AppStart started.
 */
package com.melmeza.video_10_21

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command runs this: it starts the app and prints the texts of the screen it
 * shows. Its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = AppStart.launch()
        println("${activity.javaClass.simpleName}:")
        AppStart.screenTexts(activity).forEach { println("  $it") }
        AppStart.server.stop()
    }
}
