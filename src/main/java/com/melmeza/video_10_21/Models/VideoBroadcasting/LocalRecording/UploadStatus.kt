/*
 * Upload lifecycle states, plus a helper returning one of them chosen uniformly at random.
 */
@file:JvmName("UploadStatusKt")

package com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording

import kotlin.random.Random

enum class UploadStatus {PENDING, PROCESSING, IN_PROGRESS, COMPLETED, FAILED}

fun getRandomStatus(): UploadStatus {
    val statuses = UploadStatus.values()
    // nextInt(size) yields 0 until 5, so the index is always valid.
    val randomIndex = Random.nextInt(statuses.size)

    return statuses[randomIndex]
}
