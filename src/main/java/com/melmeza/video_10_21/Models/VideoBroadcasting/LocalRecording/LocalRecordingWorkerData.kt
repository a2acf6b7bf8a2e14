/*
 * Wraps a LocalRecording uId, next to a UID string constant.
 */
package com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording

const val UID = "UID"

data class LocalRecordingWorkerData(val uId: Long)
