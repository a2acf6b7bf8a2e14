/*
 * Distinguishes two server targets: the transcoding server and the VPAR server.
 */
package com.melmeza.video_10_21.Models.AsyncTasks.V2

enum class KeyType {
    TRANSCODING_SERVER,

    VPAR_SERVER
}
