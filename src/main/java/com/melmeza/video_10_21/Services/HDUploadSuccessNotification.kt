/*
 * Upload-success notice on the status channel. Fixed id 13422 plus the caller's tag keeps separate
 * uploads apart.
 */
package com.melmeza.video_10_21.Services

import com.melmeza.video_10_21.R

class HDUploadSuccessNotification(tag: String) : VideoNotificationTypes(
    notificationId = 13422,
    notificationChannel = HDRecordingUploadStatusChannel,
    notificationTextRes = R.string.hd_upload_status_success,
    tag = tag,
)
