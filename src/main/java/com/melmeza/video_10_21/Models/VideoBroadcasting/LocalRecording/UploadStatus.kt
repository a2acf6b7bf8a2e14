package com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording

/**
 * getRandomStatus picks from all entries, so adding one widens its range.
 */
enum class UploadStatus {PENDING, PROCESSING, IN_PROGRESS, COMPLETED, FAILED}
