/*
 * Lists the conditions a LocalRecording can hold in its uploadCriteria.
 */
package com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording

enum class UploadCriteria {
    NEED_WIFI,
    BATTERY_LOW,
}
