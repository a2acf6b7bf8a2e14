/*
 * Wraps a failure from a multipart upload with a fixed message.
 */
package com.melmeza.video_10_21.Services.SDK

class MultipartUploadException(cause: Throwable) : Exception("Multipart Upload Exception", cause)
