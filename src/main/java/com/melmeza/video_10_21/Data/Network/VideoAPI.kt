/*
 * Declares the Retrofit endpoints the app calls and adds an upload wrapper that reports progress.
 * Calls with an Authorization header take the token exactly as given, while the key, linking,
 * presigned-URL and status calls send none. The uploadFile extension wraps the given body so that
 * every write to the network is counted and passed on as a percentage before the plain uploadFile
 * sends it.
 */
package com.melmeza.video_10_21.Data.Network

import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests.FetchLicense
import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests.LocalRecordingBetaRequest
import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests.LocalRecordingProcessingPayload
import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Responses.PresignedUrlResponse
import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Responses.PublicKeyResponse
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.FetchPresignedUrl
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.FetchToken
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.LinkSession
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Responses.VideoConnectionResponse
import com.melmeza.video_10_21.Models.Licenses.License
import com.melmeza.video_10_21.Utils.ProgressCallback
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url

/**
 * The app's HTTP API, relative to Environment.getApiBase(). HTTP error codes come back in the
 * Response; network failures throw.
 */
interface VideoAPI {
    /**
     * The token is sent as the whole header value, so any scheme prefix must already be in it.
     */
    @POST("users/v2/fetch-license")
    suspend fun fetchLicense(@Header(AUTHORIZATION) token: String, @Body body: FetchLicense): Response<License>

    @POST("users/go-live")
    suspend fun goLive(@Header(AUTHORIZATION) token: String, @Body body: FetchToken): Response<VideoConnectionResponse>

    @POST("users/v2/tune-in")
    suspend fun tuneIn(@Header(AUTHORIZATION) token: String, @Body body: FetchToken): Response<VideoConnectionResponse>

    @POST("integrations/local-recording-feature-request")
    suspend fun requestAccessToLocalRecordingBeta(
        @Header(AUTHORIZATION) token: String, @Body body: LocalRecordingBetaRequest
    ): Response<Unit>

    @GET("public-key")
    suspend fun getPublicKey(): Response<PublicKeyResponse>

    @GET("local-recordings/transcoding-public-key")
    suspend fun getTranscodingPublicKey(): Response<PublicKeyResponse>

    @POST("recordings/link-to-session")
    suspend fun linkRecordingSession(@Body body: LinkSession): Response<Unit>

    @POST("local-recordings/fetch-presigned-url")
    suspend fun fetchPresignedUrl(@Body body: FetchPresignedUrl): Response<PresignedUrlResponse>

    /**
     * Takes the base payload type, so one endpoint serves every status, such as Completed.
     */
    @POST("local-recordings/recording-status")
    suspend fun localRecordingStatus(@Body body: LocalRecordingProcessingPayload): Response<Unit>

    /** The url is the whole address, in place of the base. */
    @PUT
    suspend fun uploadFile(@Url url: String, @Body file: RequestBody): Response<Unit>

    companion object {
        const val AUTHORIZATION = "Authorization"
    }
}

/**
 * Sends the file as it is, telling progressCallback the share written so far.
 */
suspend fun VideoAPI.uploadFile(url: String, file: RequestBody, progressCallback: ProgressCallback): Response<Unit> =
    uploadFile(url, object : RequestBody() {
        // Type and length come from the wrapped body, so the request headers stay the same as for
        // the plain upload.
        override fun contentType(): MediaType? = file.contentType()

        override fun contentLength(): Long = file.contentLength()

        override fun writeTo(sink: BufferedSink) {
            val total = contentLength()
            // Declared inside writeTo, so if the body is written again the count restarts at zero.
            var written = 0L
            val counting = object : ForwardingSink(sink) {
                override fun write(source: okio.Buffer, byteCount: Long) {
                    super.write(source, byteCount)
                    written += byteCount
                    // For a 200000-byte body, 50000 bytes written gives 25.0; an unknown length of
                    // -1 reports nothing.
                    if (total > 0) progressCallback.onProgress(written * 100.0 / total)
                }
            }.buffer()
            // The wrapped body writes into the counting buffer, never straight into the network
            // sink.
            file.writeTo(counting)
            // Pushes the last buffered bytes through the counting sink so the final progress is
            // reported before writeTo returns.
            counting.flush()
        }
    })
