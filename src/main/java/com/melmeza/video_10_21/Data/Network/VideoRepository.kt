/*
 * Wraps the video API so that each call returns an Either or Option instead of a raw Retrofit
 * response. For the license, go-live, tune-in and beta-access calls, it first fetches a server
 * public key and strips its PEM framing. It then serialises the session and user id to JSON,
 * encrypts that with the key to form a token, and passes the token to the API call. The linking,
 * upload, presigned-URL and status calls go straight to the API without a token. Calls that only
 * report failure swap their Either so the resulting Option carries the error.
 */
package com.melmeza.video_10_21.Data.Network

import arrow.core.Either
import arrow.core.Option

import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests.FetchLicense
import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests.LocalRecordingBetaRequest
import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests.LocalRecordingProcessingPayload
import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests.Payload
import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Responses.PresignedUrlResponse
import com.melmeza.video_10_21.Models.AsyncTasks.V2.KeyType
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.FetchPresignedUrl
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.FetchToken
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.LinkSession
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.TwilioSidDto
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Responses.VideoConnectionResponse
import com.melmeza.video_10_21.Models.Licenses.License
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.RecordingSessionWithTwilioSids
import com.melmeza.video_10_21.Services.EncryptionService
import com.melmeza.video_10_21.Utils.CancellationError
import com.melmeza.video_10_21.Utils.ProgressCallback
import com.melmeza.video_10_21.Utils.RequestError
import com.melmeza.video_10_21.Utils.UnknownError
import com.melmeza.video_10_21.Utils.orNone
import com.melmeza.video_10_21.Utils.parseApiResponse
import com.google.gson.Gson

import java.util.concurrent.CancellationException

import okhttp3.RequestBody

import retrofit2.Response

/**
 * The Gson instance is used only to serialise the token payload before encryption.
 */
class VideoRepository(
    private val videoAPI: VideoAPI,
    private val gson: Gson
) {

    /**
     * This call, goLive, tuneIn and the beta request all encrypt their token with the VPAR_SERVER
     * key, never the transcoding key.
     */
    suspend fun fetchLicense(session: String, userId: String, license: FetchLicense): Either<RequestError, License> =
        makeRequestWithEncryptedToken(KeyType.VPAR_SERVER, session, userId) { token ->
            videoAPI.fetchLicense(
                token = token, body = license
            )
        }

    suspend fun goLive(
        session: String, userId: String, fetchTokenRequest: FetchToken
    ): Either<RequestError, VideoConnectionResponse> =
        makeRequestWithEncryptedToken(KeyType.VPAR_SERVER, session, userId) { token ->
            videoAPI.goLive(
                token = token, body = fetchTokenRequest
            )
        }

    suspend fun tuneIn(
        session: String, userId: String, fetchTokenRequest: FetchToken
    ): Either<RequestError, VideoConnectionResponse> =
        makeRequestWithEncryptedToken(KeyType.VPAR_SERVER, session, userId) { token ->
            videoAPI.tuneIn(
                token = token, body = fetchTokenRequest
            )
        }

    /**
     * The token-wrapped Either is swapped so the error sits on the Right before orNone, leaving
     * the Option to hold a failure rather than the unused success value.
     */
    suspend fun requestAccessToLocalRecordingBeta(
        deviceName: String, session: String, userId: String, email: String, request_enabled: Boolean = true
    ): Option<RequestError> = makeRequestWithEncryptedToken(KeyType.VPAR_SERVER, session, userId) { token ->
        val requestBody = LocalRecordingBetaRequest(deviceName, email, request_enabled)
        videoAPI.requestAccessToLocalRecordingBeta(token, requestBody)
    }.swap().orNone()

    private suspend fun <R> makeRequestWithEncryptedToken(
        keyType: KeyType, session: String, userId: String, apiCall: suspend (String) -> Response<R>
    ): Either<RequestError, R> {
        // The return inside ifLeft leaves the whole function, so a failed key fetch is passed on
        // unchanged. A successful response that has no key gives null and becomes
        // UnknownError(null).
        val publicKey = getPublicKey(keyType).fold(
            ifLeft = { return@makeRequestWithEncryptedToken Either.Left(it) },
            ifRight = { it }) ?: return Either.Left(UnknownError(null))

        // Only the API call and its parsing sit inside the try below; the token is built before
        // it.
        val token = createEncryptedToken(session, userId, publicKey)
        return try {
            parseApiResponse(apiCall(token))
        } catch (err: CancellationException) {
            Either.Left(CancellationError)
        } catch (err: Exception) {
            Either.Left(UnknownError(err.message))
        }
    }

    private fun createEncryptedToken(session: String, userId: String, publicKey: String): String {
        // The payload holds just the session and user id, so the server can recover both by
        // decrypting the token.
        val payload = Payload(session, userId)
        val payloadJson = gson.toJson(payload)
        return EncryptionService.encryptWithKeyWrap(payloadJson, publicKey)
    }

    /**
     * The key type chooses the endpoint. Failures, whether thrown or parsed, become a Left;
     * otherwise the key text is stripped, and a missing response or key stays null.
     */
    suspend fun getPublicKey(keyType: KeyType): Either<RequestError, String?> = try {
        parseApiResponse(
            when (keyType) {

                KeyType.VPAR_SERVER -> {
                    videoAPI.getPublicKey()
                }

                KeyType.TRANSCODING_SERVER -> {
                    videoAPI.getTranscodingPublicKey()
                }
            }
        )
    } catch (err: Exception) {
        Either.Left(UnknownError(err.message))
    }.map { it?.key?.let { stripKey(it) } }

    /**
     * Each session's Twilio participant and room sid pair is copied into a DTO. This request
     * carries no encrypted token and has no try around it.
     */
    suspend fun linkRecordingSession(
        recordingSessionWithTwilioSids: RecordingSessionWithTwilioSids, userId: String
    ): Option<RequestError> =
        parseApiResponse(
            videoAPI.linkRecordingSession(
                LinkSession(
                    recordingSessionId = recordingSessionWithTwilioSids.recordingSession.recordingSessionId,
                    twilioSids = recordingSessionWithTwilioSids.twilioSids.map {
                        TwilioSidDto(participantSid = it.participantSid, roomSid = it.roomSid)
                    },
                    userId = userId
                )
            )
        ).swap().orNone()

    /**
     * The progress callback is handed to the API layer unchanged and reports the upload of the
     * request body.
     */
    suspend fun uploadFile(
        url: String, file: RequestBody, progressCallback: ProgressCallback
    ): Option<RequestError> = parseApiResponse(
        videoAPI.uploadFile(url, file, progressCallback)
    ).swap().orNone()

    /**
     * Unlike the other calls, this one keeps the success value and discards the error, so a
     * failure simply gives an empty Option.
     */
    suspend fun fetchPresignedUrl(url: FetchPresignedUrl): Option<PresignedUrlResponse> =
        parseApiResponse(videoAPI.fetchPresignedUrl(url)).orNone()

    suspend fun localRecordingStatus(localRecordingProcessingPayload: LocalRecordingProcessingPayload): Option<RequestError> =
        parseApiResponse(
            videoAPI.localRecordingStatus(
                localRecordingProcessingPayload
            )
        ).swap().orNone()

    private fun stripKey(key: String): String {
        // Leaves only the PEM body, e.g. "-----BEGIN PUBLIC KEY-----\nAB\nCD\n-----END PUBLIC
        // KEY-----\n" becomes "ABCD". Surrounding white space goes first; the prefix and suffix
        // are then removed only when the text starts and ends exactly with them.
        return key.trim().removePrefix(KEY_PREFIX).removeSuffix(KEY_SUFFIX).filter { char -> char != '\n' }
    }

    companion object {
        /**
         * These must match the key text exactly. Otherwise stripKey leaves them in place and only
         * removes the line breaks.
         */
        private const val KEY_PREFIX = "-----BEGIN PUBLIC KEY-----"
        private const val KEY_SUFFIX = "-----END PUBLIC KEY-----"
    }

}
