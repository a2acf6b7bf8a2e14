/*
 * Wraps the VideoAPI endpoints and turns their responses into Either or Option results. License,
 * go-live, tune-in and beta-access calls share one path: fetch a server public key, strip its PEM
 * framing, encrypt a JSON payload of session and user id with it, then pass that token to the
 * endpoint. Any thrown exception on that path becomes an UnknownError carrying the exception
 * message. The session-linking, upload and presigned-URL methods skip the token and call VideoAPI
 * directly.
 */
package com.melmeza.video_10_21.Models.AsyncTasks.V2

import arrow.core.Either
import arrow.core.Option

import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests.FetchLicense
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.FetchPresignedUrl
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.FetchToken
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.LinkSession
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.LocalRecordingBetaRequest
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.Payload
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.TwilioSidDto
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.UploadComplete
import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Responses.PresignedUrlResponse
import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Responses.PublicKeyResponse
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Responses.VideoConnectionResponse
import com.melmeza.video_10_21.Models.Licenses.License
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.RecordingSessionWithTwilioSids
import com.melmeza.video_10_21.Services.EncryptionService
import com.melmeza.video_10_21.Services.VideoAPI
import com.melmeza.video_10_21.Utils.RequestError
import com.melmeza.video_10_21.Utils.UnknownError
import com.melmeza.video_10_21.Utils.parseApiResponse
import com.google.gson.Gson

import okhttp3.RequestBody

import retrofit2.Response

class VideoService(private val videoAPI: VideoAPI) {
    /**
     * Used only to turn the Payload into the JSON text that gets encrypted.
     */
    private val gson = Gson()

    suspend fun fetchLicense(
        session: String,
        userId: String,
        license: FetchLicense
    ): Either<RequestError, License> {
        // A failed key fetch, a failed call and a failed parse all come back as Left, so callers
        // handle one error type.
        return makeRequestWithEncryptedToken(
            keyType = KeyType.VPAR_SERVER,
            session,
            userId
        ) { encryptedToken ->
            videoAPI.fetchLicense(encryptedToken, license)
        }
    }

    suspend fun goLive(
        session: String,
        userId: String,
        fetchTokenRequest: FetchToken
    ): Either<RequestError, VideoConnectionResponse> {
        return makeRequestWithEncryptedToken(
            keyType = KeyType.VPAR_SERVER,
            session,
            userId
        ) { encryptedToken ->
            videoAPI.goLive(encryptedToken, fetchTokenRequest)
        }
    }

    suspend fun tuneIn(
        session: String,
        userId: String,
        fetchTokenRequest: FetchToken
    ): Either<RequestError, VideoConnectionResponse> {
        return makeRequestWithEncryptedToken(
            keyType = KeyType.VPAR_SERVER,
            session,
            userId
        ) { encryptedToken ->
            videoAPI.tuneIn(encryptedToken, fetchTokenRequest)
        }
    }

    suspend fun requestAccessToLocalRecordingBeta(
        deviceName: String,
        session: String,
        userId: String,
        email: String,
    ): Option<RequestError> {
        // The Either is inverted: success becomes None and a failure becomes Some(error), so the
        // Unit-like success value is dropped.
        return makeRequestWithEncryptedToken(
            keyType = KeyType.VPAR_SERVER,
            session,
            userId
        ) { encryptedToken ->
            videoAPI.requestAccessToLocalRecordingBeta(
                encryptedToken,
                LocalRecordingBetaRequest(deviceName, email)
            )
        }.swap().toOption()
    }

    //Function that makes any regular API call with an encrypted token
    private suspend fun <R : Any> makeRequestWithEncryptedToken(
        keyType: KeyType,
        session: String,
        userId: String,
        apiCall: suspend (encryptedToken: String) -> Response<R>
    ): Either<RequestError, R> {
        // A new public key is requested for every call made through this helper.
        return when (val publicKeyEither = getPublicKey(keyType)) {
            is Either.Left -> publicKeyEither
            is Either.Right -> when (val publicKey = publicKeyEither.b) {
                // A Right holding null means the response had no body or no key field; it is
                // reported as an UnknownError with a null message.
                null -> Either.left(UnknownError(null))
                else -> {
                    val encryptedToken = createEncryptedToken(session, userId, publicKey)

                    // The return inside the catch exits the whole function, so parsing is never
                    // reached when the call itself throws.
                    val response = try {
                        apiCall(encryptedToken)
                    } catch (e: Exception) {
                        return Either.left(UnknownError(e.message))
                    }
                    // Exceptions thrown while parsing are wrapped too, so this helper reports
                    // failures only through Left.
                    try {
                        parseApiResponse(response)
                    } catch (e: Exception) {
                        Either.left(UnknownError(e.message))
                    }
                }
            }
        }
    }

    private fun createEncryptedToken(
        session: String,
        userId: String,
        publicKey: String
    ): String {
        // The session is sent as sessionToken inside the encrypted payload, never as plain text.
        val payload = Payload(
            sessionToken = session,
            userId = userId,
        )

        val data = gson.toJson(payload)

        return EncryptionService.encryptWithKeyWrap(
            plainText = data,
            publicKey = publicKey
        )
    }

    //Get public key from server. Will return a public key
    suspend fun getPublicKey(keyType: KeyType): Either<RequestError, String?> {
        // Exceptions from either endpoint or from parsing become a Left, matching the error shape
        // of the encrypted calls.
        val publicKeyResponseEither: Either<RequestError, PublicKeyResponse?> = try {
            val response = when(keyType) {
                KeyType.TRANSCODING_SERVER -> videoAPI.getTranscodingPublicKey()
                KeyType.VPAR_SERVER -> videoAPI.getPublicKey()
            }

            parseApiResponse(response)
        }
        catch (e: Exception) {
            Either.left(UnknownError(e.message))
        }

        // A Left passes through unchanged. A null response or a null key stays null in the Right
        // and is rejected by the caller.
        return publicKeyResponseEither.map { key ->
            key?.key?.stripKey()
        }
    }

    //Links the recording session and the twilioSids
    suspend fun linkRecordingSession(
        recordingSessionWithTwilioSids: RecordingSessionWithTwilioSids,
        userId: String
    ): Option<RequestError> {
        val recordingSessionId = recordingSessionWithTwilioSids.recordingSession.recordingSessionId
        // Each session entry is copied into a TwilioSidDto of participant and room sid; an empty
        // list is sent as an empty list.
        val twilioSids = recordingSessionWithTwilioSids.twilioSids.map { TwilioSidDto(it.participantSid, it.roomSid) }

        val linkSessionRequest = LinkSession(
            recordingSessionId = recordingSessionId,
            twilioSids = twilioSids,
            userId = userId
        )

        //Link session
        val response = videoAPI.linkRecordingSession(linkSessionRequest)

        // Exceptions from the call or from parsing are not caught here and reach the caller.
        // Success maps to None and failure to Some(error).
        return parseApiResponse(response).swap().toOption()
    }

    //Tells the server the upload is completed
    suspend fun uploadCompleted(uploadComplete: UploadComplete): Response<Unit> {
        // The raw Response is returned, so the caller must check its status.
        return videoAPI.uploadCompleted(uploadComplete)
    }

    //Uploads the file to the presigned Url
    suspend fun uploadFile(
        url: String,
        file: RequestBody
    ): Response<Unit> {
        // The full presigned URL from fetchPresignedUrl is passed in, so no encrypted token is
        // attached here.
        return videoAPI.uploadFile(
            url,
            file
        )
    }

    //Gets a presigned URL for uploading the file
    suspend fun fetchPresignedUrl(fetchPresignedUrl: FetchPresignedUrl): Response<PresignedUrlResponse> {
        return videoAPI.fetchPresignedUrl(fetchPresignedUrl)
    }

    /**
     * For "-----BEGIN PUBLIC KEY-----\nABC\nDEF\n-----END PUBLIC KEY-----\n", trim drops the final
     * newline and the prefix goes, leaving "\nABC\nDEF\n" plus the footer. Removing the footer
     * leaves "\nABC\nDEF\n", and the filter gives "ABCDEF".
     */
    private fun String.stripKey(): String {
        // Surrounding white space, such as the newline that ends a PEM file, goes first, so header
        // and footer sit exactly at the start and end. Newlines are filtered afterwards.
        return trim().removePrefix(KEY_PREFIX)
            .removeSuffix(KEY_SUFFIX)
            .filter { it != '\n' }
    }

    /**
     * These markers must match the server's header and footer exactly; if they differ,
     * removePrefix and removeSuffix leave the key text unchanged.
     */
    companion object {
        private const val KEY_PREFIX = "-----BEGIN PUBLIC KEY-----"
        private const val KEY_SUFFIX = "-----END PUBLIC KEY-----"
    }
}
