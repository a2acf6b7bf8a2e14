/*
 * Gson payload describing a finished upload, with property names that already match their JSON
 * keys; only symmetric_key and hmac_key may be null.
 */
package com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests

data class UploadComplete(
    val symmetric_key: String?,
    val hmac_key: String?,
    val iv: String,
    val algorithm: String,
    val file_hash: String,
    val user_id: String,
    val date_time_started: String,
    val date_time_ended: String
)
