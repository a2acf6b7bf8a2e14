package com.melmeza.video_10_21.Services

import android.app.NotificationManager.IMPORTANCE_LOW
import com.melmeza.video_10_21.R

/**
 * Notification channel for reporting the progress of uploading HD recordings.
 */
object HDRecordingUploadProgressChannel : VideoNotificationChannels(
    channelId = "hd_recording_upload_notification_channel_id",
    channelNameRes = R.string.file_upload_channel_name,
    descriptionRes = R.string.local_recording_uploaded_channel_description,
    importance = IMPORTANCE_LOW,
)
