/*
 * Holds a reply whose only field is an optional error message.
 */
package com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Responses

data class CodecUpdateResponse(
    val error: String?
)
