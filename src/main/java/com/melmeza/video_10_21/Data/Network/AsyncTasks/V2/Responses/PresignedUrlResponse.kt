/*
 * Server reply with the upload address; url stays null if absent.
 */
package com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Responses

data class PresignedUrlResponse(val url: String?)
