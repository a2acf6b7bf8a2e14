/*
 * Robolectric tests for TransmitActivity, driven through the SignedIn helpers and a full
 * AppStart.launch so the app talks to the local ApiServer, which stopServer shuts down after each
 * test. The first test grants camera and microphone, registers the transmit service and a licence,
 * then waits for the screen to be ready. It clicks start and polls until the status reads
 * connected. The second test starts the screen from the key extra without those grants, destroys
 * it, and checks that nothing is left scheduled on the main looper.
 */
package com.melmeza.video_10_21.Activities.VideoBroadcasting

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.melmeza.video_10_21.AppStart
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.SignedIn
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.SignedIn.idleUntil
import com.melmeza.video_10_21.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** J22: the older go-live screen, started by an explicit intent, goes live behind the licence. */
@RunWith(RobolectricTestRunner::class)
class TransmitActivityTest {

    @After
    fun stopServer() {
        AppStart.server.stop()
    }

    @Test
    fun withALicenceTheOldTransmitScreenConnects() {
        SignedIn.user()
        SignedIn.grantCameraAndMicrophone()
        SignedIn.transmitService()
        AppStart.launch()
        SignedIn.license()

        val activity = Robolectric.buildActivity(
            TransmitActivity::class.java, Intent(SignedIn.application, TransmitActivity::class.java)
        ).setup().get()
        val start = activity.findViewById<View>(R.id.start_streaming_button)!!
        // idleUntil keeps idling until both hold: the enabled button shows the service is ready
        // and a non-empty room name shows the licence has arrived. The click is made only then.
        idleUntil("the licence and the service") { start.isEnabled && activity.findViewById<TextView>(R.id.room_name_textview)!!.text.isNotEmpty() }
        start.performClick()

        val status = activity.findViewById<TextView>(R.id.stream_status)!!
        idleUntil("connected") { status.text.toString() == activity.getString(R.string.transmit_status_connected) }
        // The room name must match the channel the licence set up, and the stop button must now be
        // visible in place of start.
        assertEquals("10.21", activity.findViewById<TextView>(R.id.room_name_textview)!!.text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.stop_streaming_button)!!.visibility)
    }

    /** Started by the key without the camera, the screen waits for the service it never binds, until it is closed. */
    @Test
    fun theKeysScreenStopsWaitingForTheServiceOnceClosed() {
        SignedIn.user()
        AppStart.launch()
        SignedIn.license()
        val controller = Robolectric.buildActivity(
            TransmitActivity::class.java,
            Intent(SignedIn.application, TransmitActivity::class.java).putExtra(TransmitActivity.SONIM_YELLOW_KEY_BROADCAST_SWITCH, true)
        ).setup()
        idleUntil("the licence") { controller.get().findViewById<TextView>(R.id.room_name_textview)!!.text.isNotEmpty() }
        // The controller goes through pause, stop and destroy in that order, as closing the screen
        // would.
        controller.pause().stop().destroy()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofSeconds(10))
        // After ten seconds of idling, a next task time of zero means the main looper has nothing
        // queued, so the screen's wait for the service ended when it was destroyed.
        assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)
    }
}
