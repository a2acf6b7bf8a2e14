/*
 * Upload-failure notice on the status channel. Fixed id 13423 plus the caller's tag keeps separate
 * uploads apart.
 */
package com.melmeza.video_10_21.Services

import com.melmeza.video_10_21.R

class HDUploadFailedNotification(tag: String) : VideoNotificationTypes(
    notificationId = 13423,
    notificationChannel = HDRecordingUploadStatusChannel,
    notificationTextRes = R.string.hd_upload_status_failure,
    tag = tag,
)
