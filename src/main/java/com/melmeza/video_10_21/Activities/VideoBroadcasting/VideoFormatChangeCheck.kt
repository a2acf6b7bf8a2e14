/*
 * Compares the first stored video format preference with the room manager's current format and, if
 * they differ, pauses and then resumes the room manager.
 */
package com.melmeza.video_10_21.Activities.VideoBroadcasting

import kotlinx.coroutines.flow.first

class VideoFormatChangeCheck(val model: TransmitViewModel) {

    suspend fun check() {
        if (model.userPreferencesRepository.videoFormatPreferences.first() !=
            model.roomManager.currentVideoFormat()
        ) {
            model.roomManager.onPause()
            model.roomManager.onResume()
        }
    }

}
