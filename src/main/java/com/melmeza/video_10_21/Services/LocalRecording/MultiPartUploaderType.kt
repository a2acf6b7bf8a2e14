/*
 * Captures MultiPartUploader as a Kodein TypeReference, so it can be resolved by its full type.
 */
package com.melmeza.video_10_21.Services.LocalRecording

import com.melmeza.video_10_21.Services.SDK.MultiPartUploader

import org.kodein.type.TypeReference

class MultiPartUploaderType : TypeReference<MultiPartUploader>()
