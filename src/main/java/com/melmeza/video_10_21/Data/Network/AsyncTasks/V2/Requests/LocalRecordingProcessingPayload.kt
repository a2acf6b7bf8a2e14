/*
 * Sealed base that pairs a Data body with its Status; each subclass fixes the status.
 */
package com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests

sealed class LocalRecordingProcessingPayload(
    val data: Data,
    val status: Status, )
