/*
 * Robolectric test for ListenActivity. It launches the app, makes a second user go live on channel
 * 10.21 through VideoRepository and connects that broadcaster with RoomManager. It then asks
 * VideoService to tune in as the signed-in user. The tune-in response is handed to ListenActivity
 * as the string extra video_connection_response. The test waits until the primary video shows and
 * the overlay hides, checks the room name and viewer count, and finally disconnects the
 * broadcaster.
 */
package com.melmeza.video_10_21.Activities.VideoViewing

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.melmeza.video_10_21.AppStart
import com.melmeza.video_10_21.Data.Network.VideoRepository
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.SignedIn
import com.melmeza.video_10_21.Fragments.VideoBroadcasting.SignedIn.idleUntil
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.FetchToken
import com.melmeza.video_10_21.Models.AsyncTasks.V2.VideoService
import com.melmeza.video_10_21.Models.Settings.getCodecPreferencesForApi
import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.Services.SDK.RoomManager
import com.parse.ParseUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J22: the older listen screen, handed the tune-in response by an explicit intent, joins that room. */
@RunWith(RobolectricTestRunner::class)
class ListenActivityTest {

    /**
     * This is a getter rather than a stored value, so the DI container is read from the
     * application each time it is used, after AppStart.launch has run.
     */
    private val di get() = (SignedIn.application as DIAware).di

    @After
    fun stopServer() = AppStart.server.stop()

    @Test
    fun theOldListenScreenJoinsTheRoomAndShowsTheBroadcastersTrack() {
        SignedIn.user()
        AppStart.launch()
        // A broadcaster on another phone is live on 10.21.
        val live = SignedIn.await { di.direct.instance<VideoRepository>().goLive("r:broadcaster", "b1", FetchToken("10.21", "b1", getCodecPreferencesForApi())) }
            .fold({ error(it.toString()) }, { it })
        val broadcaster = di.direct.instance<RoomManager>().apply {
            onResume()
            connect(live.token, live.channelName, userId = "b1")
        }
        val user = ParseUser.getCurrentUser()
        // fold turns a Left into a test failure carrying the error's text and unwraps a Right into
        // the response. The tune-in uses the real signed-in user's session token and objectId.
        val tuneIn = SignedIn.await { di.direct.instance<VideoService>().tuneIn(user.sessionToken, user.objectId, FetchToken("10.21", user.objectId, getCodecPreferencesForApi())) }
            .fold({ error(it.toString()) }, { it })

        val activity = Robolectric.buildActivity(
            ListenActivity::class.java,
            Intent(SignedIn.application, ListenActivity::class.java).putExtra("video_connection_response", tuneIn.toString())
        ).setup().get()
        val video = activity.findViewById<View>(R.id.primary_video_view)!!
        idleUntil("the broadcaster's track") { video.visibility == View.VISIBLE && activity.findViewById<View>(R.id.overlay_view)!!.visibility == View.GONE }
        assertEquals("10.21", activity.findViewById<TextView>(R.id.room_name_textview)!!.text.toString())
        // With this listener joined to the broadcaster's room, the count label must read exactly
        // in its singular form.
        assertEquals("1 Viewer", activity.findViewById<TextView>(R.id.num_viewers_textview)!!.text.toString())
        // The broadcaster is disconnected with its tracks released and as finishing, so its room
        // connection does not outlive the test before stopServer runs.
        broadcaster.disconnect(shouldReleaseTracks = true, isFinishing = true)
    }
}
