/*
 * Holds a device name, an email and an enabled flag for Gson to serialize; Gson reads the private
 * fields directly.
 */
package com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests

import com.google.gson.annotations.SerializedName

data class LocalRecordingBetaRequest(@SerializedName("device_name") private val deviceName: String,
                                     private val email: String,
                                     private val request_enabled :Boolean)
