/*
 * Immutable pair of a session token and a user ID.
 */
package com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests

data class Payload(
    val sessionToken: String,
    val userId: String
)
