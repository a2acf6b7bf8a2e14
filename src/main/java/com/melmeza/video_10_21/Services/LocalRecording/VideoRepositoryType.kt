/*
 * Captures VideoRepository as a Kodein TypeReference, so it can be resolved by its full type.
 */
package com.melmeza.video_10_21.Services.LocalRecording

import com.melmeza.video_10_21.Data.Network.VideoRepository

import org.kodein.type.TypeReference

class VideoRepositoryType : TypeReference<VideoRepository>()
