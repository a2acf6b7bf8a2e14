/*
 * Upload-progress notice on the low-importance progress channel, with a caller-chosen id and no
 * tag.
 */
package com.melmeza.video_10_21.Services

import com.melmeza.video_10_21.R

class HDUploadProgressNotification(notificationId: Int) : VideoNotificationTypes(
    notificationId = notificationId,
    notificationChannel = HDRecordingUploadProgressChannel,
    notificationTextRes = R.string.file_upload_in_progress,
)
