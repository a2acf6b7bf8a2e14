package com.melmeza.video_10_21.Activities.VideoBroadcasting

import android.content.Intent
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
        idleUntil("the licence and the service") { start.isEnabled && activity.findViewById<TextView>(R.id.room_name_textview)!!.text.isNotEmpty() }
        start.performClick()

        val status = activity.findViewById<TextView>(R.id.stream_status)!!
        idleUntil("connected") { status.text.toString() == activity.getString(R.string.transmit_status_connected) }
        assertEquals("10.21", activity.findViewById<TextView>(R.id.room_name_textview)!!.text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.stop_streaming_button)!!.visibility)
    }
}
