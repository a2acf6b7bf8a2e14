/*
 * Gson writes and reads these constants as the lowercase strings uploaded and completed.
 */
package com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests

import com.google.gson.annotations.SerializedName

enum class Status{@SerializedName("uploaded") UPLOADED, @SerializedName("completed") COMPLETED}
