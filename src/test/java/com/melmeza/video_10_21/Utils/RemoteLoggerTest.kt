/*
 * Checks that RemoteLogger.logEnhanced writes through Timber only when the License's
 * enhanced_logging_enabled flag is true, prefixing the user and device identifiers.
 */
package com.melmeza.video_10_21.Utils

import com.google.gson.Gson
import com.melmeza.video_10_21.Models.Licenses.License
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class RemoteLoggerTest {

    private val logged = mutableListOf<String>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            logged.add(message)
        }
    }

    /**
     * Timber's planted trees are global to the process, so this tree is removed after each test to
     * keep it from collecting other tests' logs.
     */
    @After
    fun uproot() = Timber.uproot(tree)

    private fun license(enhancedLogging: Boolean): License = Gson().fromJson(
        """{"license":{"license_name":"pro"},"feature_flags":{"enhanced_logging_enabled":$enhancedLogging}}""",
        License::class.java
    )

    @Test
    fun enhancedEntriesAreWrittenOnlyWhenTheLicenceAsksForThem() {
        Timber.plant(tree)
        RemoteLogger.setUserIdentifiers(userId = "user-1", deviceId = "device-1")

        RemoteLogger.logEnhanced(license(enhancedLogging = false), "not written")
        RemoteLogger.logEnhanced(license(enhancedLogging = true), "written")

        // Only one entry: the call with the flag off wrote nothing, and the written one carries
        // the identifiers set above.
        assertEquals(listOf("[user user-1, device device-1] written"), logged)
    }
}
