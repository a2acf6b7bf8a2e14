/*
 * Checks that the signed-in start deletes the mp4 files in the app's files directory that no
 * stored recording names, and keeps the files that a stored recording does name.
 */
package com.melmeza.video_10_21.Services.LocalRecording

import com.melmeza.video_10_21.Fragments.VideoBroadcasting.SignedIn
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DIAware
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartCleanupTest {

    /** SignedIn runs the start's work in the app's process (see there). */
    @Test
    fun theStartRemovesOnlyTheMp4FilesThatNoRecordingNames() {
        val app = SignedIn.application
        // Expects startCleanup to report exactly one entry before any files are written.
        assertEquals(1, SignedIn.startCleanup().size)
        // Both files hold one byte, so each one exists on disk, but only kept.mp4 gets a stored
        // recording that names it.
        val stray = File(app.filesDir, "stray.mp4").apply { writeBytes(byteArrayOf(1)) }
        val kept = File(app.filesDir, "kept.mp4").apply { writeBytes(byteArrayOf(1)) }
        (app as DIAware).insert(recording(kept.name))

        // The checks below expect the cleanup to have finished by the time this returns.
        SignedIn.user()
        assertFalse(stray.exists())
        assertTrue(kept.exists())
    }
}
