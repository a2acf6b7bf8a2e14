/*
 * Holds a video's width, height, frame rate and orientation as integers.
 */
package com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording

data class VideoFormat(val width: Int, val height: Int, val frameRate: Int, val orientation: Int)
