/*
 * Builds an UPLOADED payload from an UploadedBody, so the body and the status always match.
 */
package com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests

class Uploaded( body: UploadedBody): LocalRecordingProcessingPayload(body, Status.UPLOADED)
