/*
 * Checks that applyTheme maps stored theme values to AppCompat's default night mode: light to no,
 * dark to yes, and both default and an empty string to following the system.
 */
package com.melmeza.video_10_21.Utils

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApplyThemeTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun storedThemeValueSetsTheNightMode() {
        // Each value is applied in turn and the mode is read right after it, because applyTheme
        // sets a single default for the whole process.
        val modes = listOf("light", "dark", "default", "").map { value ->
            context.applyTheme(value)
            AppCompatDelegate.getDefaultNightMode()
        }
        assertEquals(
            listOf(
                AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES,
                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            ),
            modes
        )
    }
}
