/*
 * Builds notifications for the video notification types and registers each type's channel first on
 * Android O and later. sendNotification posts a simple titled notice through the
 * NotificationManager obtained from Kodein DI. getForegroundInfo instead returns an ongoing
 * notification, optionally with a progress bar, wrapped in ForegroundInfo for a WorkManager worker
 * to show. Both paths create the channel before building, because on O and later a notification
 * posted to an unregistered channel is not shown.
 */
package com.melmeza.video_10_21.Services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.ForegroundInfo
import com.melmeza.video_10_21.R
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.instance
import org.kodein.di.on
import org.kodein.di.android.closestDI
import timber.log.Timber

class NotificationHelper(private val context: Context) : DIAware {
    override val di: DI by closestDI(context)


    /**
     * Resolved lazily from the closest DI container on first use, so the context must reach a DI
     * container that binds NotificationManager.
     */
    private val notificationManager by on(context).instance<NotificationManager>()

    /**
     * Sends notification
     */
    fun sendNotification(notificationType: VideoNotificationTypes) {
        val notification =
            context.createNotification(notificationType)
        Timber.d("Sending notification $notification")
        // Posting again with the same tag and id replaces the shown notification instead of adding
        // another.
        notificationManager.notify(
            notificationType.tag, notificationType.notificationId, notification
        )
    }


    /**
     * Creates a ForegroundInfo object for the given notification type, optionally showing progress.
     */
    fun getForegroundInfo(
        notificationType: VideoNotificationTypes, progress: Int = -1
    ): ForegroundInfo {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(notificationType.notificationChannel, context)
        }

        // A progress of zero or more is passed as a format argument, so the text resource must
        // take one; for example, 40 fills it in with 40. The default of -1 uses the plain string
        // with no argument.
        val contentText = if (progress >= 0) {
            context.getString(notificationType.notificationTextRes, progress)
        }
        else {
            context.getString(notificationType.notificationTextRes)
        }
        val name = context.getString(notificationType.notificationChannel.channelNameRes)

        val builder =
            NotificationCompat.Builder(context, notificationType.notificationChannel.channelId)
                .setContentTitle(name)
                .setTicker(name)
                .setContentText(contentText)
                .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
                .setSmallIcon(R.drawable.ic_live_notification)
                // Set this as an ongoing notification so that it is not dismissed by the user.
                .setOngoing(true)
        // Set progress if a value is set
        if (progress >= 0) {
            // A maximum of 100 makes progress a percentage, so 40 fills 40% of a determinate bar.
            builder.setProgress(100, progress, false)
        }

        val notification = builder.build()
        return ForegroundInfo(
            notificationType.notificationId,
            // For android 12 and above, need to set the foreground service behavior.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Notification.Builder.recoverBuilder(context, notification)
                .setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE).build() else notification
        )
    }

    private fun createChannel(videoChannel: VideoNotificationChannels, context: Context) {
        val name = context.getString(videoChannel.channelNameRes)
        val description = context.getString(videoChannel.descriptionRes)
        // Creating a channel whose id already exists only updates its name and description, so
        // this can run before every notification.
        val mChannel = NotificationChannel(videoChannel.channelId, name, videoChannel.importance)
        mChannel.description = description
        notificationManager.createNotificationChannel(mChannel)
    }

    /**
     * Uses the type's text resource as the title with no format arguments, and a different small
     * icon from the foreground path.
     */
    private fun Context.createNotification(notificationType: VideoNotificationTypes): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(notificationType.notificationChannel, this)
        }
        return NotificationCompat.Builder(this, notificationType.notificationChannel.channelId)
            .setContentTitle(this.getString(notificationType.notificationTextRes))
            .setSmallIcon(R.drawable.ic_10_21_logo)
            .build()
    }
}
