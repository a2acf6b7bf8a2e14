/*
 * Declares the backend HTTP endpoints as a Retrofit interface. Each call is a suspend function
 * returning a Retrofit Response, so callers check the status and body themselves. The companion
 * constants are joined into relative paths resolved against the client's base URL. Only some calls
 * send an Authorization header, and uploadFile bypasses the base URL entirely.
 */
package com.melmeza.video_10_21.Services

import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests.FetchLicense
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.FetchPresignedUrl
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.FetchToken
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.LinkSession
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.LocalRecordingBetaRequest
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.UploadComplete
import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Responses.PresignedUrlResponse
import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Responses.PublicKeyResponse
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Responses.VideoConnectionResponse
import com.melmeza.video_10_21.Models.Licenses.License

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url

interface VideoAPI {
    /**
     * These constants are compile-time values, so they can be used inside the annotation path
     * strings below.
     */
    companion object {
        const val V2 = "v2"
        const val RECORDINGS = "recordings"
        const val USERS = "users"
        const val LOCAL_RECORDINGS = "local-recordings"
        const val SESSION = "link-to-session"
        const val AUTHORIZATION = "Authorization"
        const val REQUEST_ACCESS_LOCAL_RECORDING = "integrations/local-recording-feature-request"
    }

    /**
     * Resolves to "users/v2/tune-in"; the token goes into the Authorization header as given, with
     * no prefix added here.
     */
    @POST("$USERS/$V2/tune-in")
    suspend fun tuneIn(@Header(AUTHORIZATION) token: String, @Body request: FetchToken): Response<VideoConnectionResponse>

    @POST("$USERS/$V2/fetch-license")
    suspend fun fetchLicense(@Header(AUTHORIZATION) token: String, @Body request: FetchLicense): Response<License>

    /**
     * This path has no version segment ("users/go-live") but returns the same connection response
     * type as tuneIn.
     */
    @POST("$USERS/go-live")
    suspend fun goLive(@Header(AUTHORIZATION) token: String, @Body request: FetchToken): Response<VideoConnectionResponse>

    @GET("public-key")
    suspend fun getPublicKey(): Response<PublicKeyResponse>

    /**
     * The local-recording calls send no Authorization header.
     */
    @POST("$LOCAL_RECORDINGS/fetch-presigned-url")
    suspend fun fetchPresignedUrl(@Body fetchPresignedUrl: FetchPresignedUrl): Response<PresignedUrlResponse>

    @GET("$LOCAL_RECORDINGS/transcoding-public-key")
    suspend fun getTranscodingPublicKey(): Response<PublicKeyResponse>

    @PUT
    suspend fun uploadFile(@Url url: String, @Body file: RequestBody): Response<Unit>

    /**
     * Response<Unit> means the response body is not parsed; callers rely on the status alone.
     */
    @POST("$LOCAL_RECORDINGS/upload-completed")
    suspend fun uploadCompleted(@Body uploadComplete: UploadComplete): Response<Unit>

    @POST("$RECORDINGS/$SESSION")
    suspend fun linkRecordingSession(@Body request: LinkSession): Response<Unit>

    /**
     * The path is the single constant "integrations/local-recording-feature-request", not built
     * from the segment constants.
     */
    @POST(REQUEST_ACCESS_LOCAL_RECORDING)
    suspend fun requestAccessToLocalRecordingBeta(@Header(AUTHORIZATION) token: String, @Body request: LocalRecordingBetaRequest): Response<Unit>
}
