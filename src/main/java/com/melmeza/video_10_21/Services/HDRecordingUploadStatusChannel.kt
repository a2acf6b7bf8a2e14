package com.melmeza.video_10_21.Services

import android.app.NotificationManager.IMPORTANCE_DEFAULT
import com.melmeza.video_10_21.R

/**
 * Notification channel for reporting the status of uploading HD recordings.
 */
object HDRecordingUploadStatusChannel : VideoNotificationChannels(
    channelId = "hd_recording_upload_status_notification_channel_id",
    channelNameRes = R.string.file_upload_status_channel_name,
    descriptionRes = R.string.local_recording_uploaded_status_channel_description,
    importance = IMPORTANCE_DEFAULT,
)
