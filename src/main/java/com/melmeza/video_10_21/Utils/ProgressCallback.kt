package com.melmeza.video_10_21.Utils

/** Told how far an upload has come, as a percentage from 0 to 100. */
interface ProgressCallback {
    fun onProgress(progress: Double)
}
