/*
 * Holds a notification channel's id, importance, and name and description string resources.
 */
package com.melmeza.video_10_21.Services

import androidx.annotation.StringRes

sealed class VideoNotificationChannels(
    val channelId: String,
    @StringRes val channelNameRes: Int,
    val importance: Int,
    @StringRes val descriptionRes: Int
)
