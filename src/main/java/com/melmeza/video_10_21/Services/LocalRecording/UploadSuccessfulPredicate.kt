package com.melmeza.video_10_21.Services.LocalRecording

import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecording
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadStatus

/** Returns true if the recording has been uploaded successfully */
internal object UploadSuccessfulPredicate : Function1<LocalRecording?, Boolean> {
    /**
     * A null recording yields false, because null never equals COMPLETED.
     */
    override fun invoke(target: LocalRecording?) =
        target?.uploadStatus == UploadStatus.COMPLETED
}
