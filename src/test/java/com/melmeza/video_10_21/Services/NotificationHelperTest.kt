/*
 * Checks, through Robolectric's NotificationManager, where NotificationHelper sends its notices.
 * An upload progress notice becomes ForegroundInfo on a low-importance channel, carrying its id
 * and its percentage in both the progress extra and the text. Failure and success notices are
 * posted on a default-importance status channel, keyed by tag. DIApplication gives the helper an
 * application whose DI holds only the androidX bindings.
 */
package com.melmeza.video_10_21.Services

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.androidXModule
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** NotificationHelper finds its NotificationManager through the application's DI, as in the app. */
class DIApplication : Application(), DIAware {
    override val di by DI.lazy { import(androidXModule(this@DIApplication)) }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = DIApplication::class)
class NotificationHelperTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * This comes from the same application context the helper gets, so the channels and
     * notifications the helper creates are visible here.
     */
    private val notificationManager = context.getSystemService(NotificationManager::class.java)!!

    @Test
    fun uploadProgressGoesToTheQuietProgressChannelWithItsPercentage() {
        val info = NotificationHelper(context).getForegroundInfo(HDUploadProgressNotification(7), progress = 40)

        val channel = notificationManager.getNotificationChannel(HDRecordingUploadProgressChannel.channelId)
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.importance)
        // The number passed to HDUploadProgressNotification becomes the notification id.
        assertEquals(7, info.notificationId)
        assertEquals(HDRecordingUploadProgressChannel.channelId, info.notification.channelId)
        assertEquals(40, info.notification.extras.getInt(Notification.EXTRA_PROGRESS))
        assertEquals("Uploading HD recording: 40%", info.notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun statusNoticesArePostedOnTheStatusChannelUnderTheirTag() {
        val helper = NotificationHelper(context)
        helper.sendNotification(HDUploadFailedNotification("recording-1"))
        helper.sendNotification(HDUploadSuccessNotification("recording-1"))

        val shadow = shadowOf(notificationManager)
        // Two entries mean the success notice did not replace the failure notice, so their tag and
        // id pairs differ.
        assertEquals(2, shadow.allNotifications.size)
        // NotificationManager keys posted notifications by tag and id, so this looks one up by
        // both.
        assertEquals(HDRecordingUploadStatusChannel.channelId, shadow.getNotification("recording-1", 13423).channelId)
        assertEquals(
            NotificationManager.IMPORTANCE_DEFAULT,
            notificationManager.getNotificationChannel(HDRecordingUploadStatusChannel.channelId).importance
        )
    }
}
