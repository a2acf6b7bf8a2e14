/*
 * Bundles the view model, object id and FetchToken request so that the go-live call can be made
 * later from a coroutine.
 */
package com.melmeza.video_10_21.Activities.VideoBroadcasting

import arrow.core.Either
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.FetchToken
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Responses.VideoConnectionResponse
import com.melmeza.video_10_21.Utils.RequestError

class GoLiveResponseFetch(
    private val model: TransmitViewModel,
    private val objectId: String,
    private val request: FetchToken
) {

    /**
     * The session token is read from the model at call time, and the service's Either is returned
     * unchanged.
     */
    suspend fun fetch(): Either<RequestError, VideoConnectionResponse> {
        return model.videoService.goLive(model.user.sessionToken, objectId, request)
    }

}
