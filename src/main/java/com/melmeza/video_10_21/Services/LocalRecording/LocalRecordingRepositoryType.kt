/*
 * Captures LocalRecordingRepository as a Kodein TypeReference, so dependency lookup can resolve it
 * by type.
 */
package com.melmeza.video_10_21.Services.LocalRecording

import com.melmeza.video_10_21.Data.LocalRecording.LocalRecordingRepository

import org.kodein.type.TypeReference

class LocalRecordingRepositoryType : TypeReference<LocalRecordingRepository>()
