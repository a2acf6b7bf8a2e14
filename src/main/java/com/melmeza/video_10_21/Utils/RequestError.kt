package com.melmeza.video_10_21.Utils

import arrow.core.Either
import retrofit2.Response

/**
 * Why a request gave no result. developerMessage is for the logs, not for users.
 */
sealed class RequestError(val developerMessage: String?)

/** An exception, an HTTP error status, or a missing key. */
class UnknownError(message: String?) : RequestError(message)

/** The coroutine that made the request was cancelled. */
object CancellationError : RequestError("The request was cancelled")

/** The server answered, but with an error in the response body. */
class ConnectionResponseError(val message: String?) : RequestError(message)

/**
 * A successful status gives Right with the body, which may be null; any other status gives Left
 * with the status and the error body.
 */
@Suppress("UNCHECKED_CAST")
fun <R> parseApiResponse(response: Response<R>): Either<RequestError, R> =
    if (response.isSuccessful) {
        Either.Right(response.body() as R)
    } else {
        Either.Left(UnknownError("HTTP ${response.code()}: ${response.errorBody()?.string()}"))
    }
