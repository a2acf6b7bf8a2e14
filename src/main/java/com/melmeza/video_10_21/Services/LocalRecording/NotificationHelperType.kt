/*
 * Captures NotificationHelper as a Kodein TypeReference, so it can be resolved by its full type.
 */
package com.melmeza.video_10_21.Services.LocalRecording

import com.melmeza.video_10_21.Services.NotificationHelper

import org.kodein.type.TypeReference

class NotificationHelperType : TypeReference<NotificationHelper>()
