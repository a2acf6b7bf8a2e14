/*
 * Holds one nullable error string, which Gson leaves null when the JSON lacks that key.
 */
package com.melmeza.video_10_21.Models.AsyncTasks.V2.Responses

data class CodecUpdateResponse(
    val error: String?
)
