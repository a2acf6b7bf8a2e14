package com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests

/**
 * Always sends Status.COMPLETED: the upload is done and the server may start on the file.
 */
class Completed(body: CompletedBody) : LocalRecordingProcessingPayload(body, Status.COMPLETED)
