package com.melmeza.video_10_21.Services.SDK

import com.amplifyframework.core.Amplify
import com.amplifyframework.storage.options.StorageUploadFileOptions
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Uploads through Amplify Storage under the file's name. Progress is reported as the fraction
 * completed, from 0 to 1; a failure is thrown as MultipartUploadException.
 */
class AmplifyMultiPartUploader : MultiPartUploader {
    override suspend fun uploadFile(
        file: File,
        contentType: String,
        progressCallback: suspend (Double) -> Unit
    ) = coroutineScope {
        val progress = Channel<Double>(Channel.CONFLATED)
        val reporter = launch { for (fraction in progress) progressCallback(fraction) }
        try {
            suspendCancellableCoroutine<Unit> { continuation ->
                Amplify.Storage.uploadFile(
                    file.name,
                    file,
                    StorageUploadFileOptions.builder().contentType(contentType).build(),
                    { progress.trySend(it.fractionCompleted) },
                    { continuation.resume(Unit) },
                    { continuation.resumeWithException(MultipartUploadException(it)) }
                )
            }
        } finally {
            progress.close()
        }
        reporter.join()
    }
}
