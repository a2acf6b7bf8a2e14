/*
 * Captures RemoteConfig as a Kodein TypeReference, so it can be resolved by its full type.
 */
package com.melmeza.video_10_21.Services.LocalRecording

import com.melmeza.video_10_21.Services.RemoteConfig

import org.kodein.type.TypeReference

class RemoteConfigType : TypeReference<RemoteConfig>()
