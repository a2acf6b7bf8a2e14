/*
 * Describes one notification: its id, its text resource, the channel it posts on, and an optional
 * tag.
 */
package com.melmeza.video_10_21.Services

import androidx.annotation.StringRes

sealed class VideoNotificationTypes(
    val notificationId: Int,
    @StringRes val notificationTextRes: Int,
    val notificationChannel: VideoNotificationChannels,
    val tag: String? = null
)
