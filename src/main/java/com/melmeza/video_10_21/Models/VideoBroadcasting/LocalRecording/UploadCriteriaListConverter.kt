package com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class UploadCriteriaListConverter(private val gson: Gson) {

    // Convert a list of UploadCriteria to JSON string
    fun uploadCriteriaToJsonString(value: List<UploadCriteria>): String = gson.toJson(value)

    // Convert JSON string back to a list of UploadCriteria objects
    fun jsonStringToUploadCriteria(value: String): List<UploadCriteria> {
        // Gson cannot see List's element type at runtime because of type erasure, so the full
        // generic type is captured here.
        val listType = object : TypeToken<List<UploadCriteria>>() {}.type

        // Gson yields null for JSON null input, so callers get an empty list instead.
        return gson.fromJson(value, listType) ?: emptyList()
    }
}
