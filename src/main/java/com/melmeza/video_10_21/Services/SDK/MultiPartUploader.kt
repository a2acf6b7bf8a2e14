package com.melmeza.video_10_21.Services.SDK

import java.io.File

/**
 * Uploads a file in multiple parts, reporting progress through a suspending callback.
 */
interface MultiPartUploader {
    /**
     * Asynchronously upload the file object
     *
     * @param file - The file object you wish to upload
     * @param contentType - Content type for the uploaded file
     * @param progressCallback - Suspending callback used to report upload progress
     */
    suspend fun uploadFile(
        file: File,
        contentType: String,
        progressCallback: suspend (Double) -> Unit
    )
}
