/*
 * Stored by name and read back with valueOf; NEVER is the default.
 */
package com.melmeza.video_10_21.Data

enum class LocalRecordingCaptureType { NEVER, ASK, ALWAYS, LOST_SERVICE }
