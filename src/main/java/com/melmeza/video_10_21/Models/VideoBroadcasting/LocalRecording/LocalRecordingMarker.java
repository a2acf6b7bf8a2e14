/*
 * Empty class with no fields or methods.
 */
package com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording;

public class LocalRecordingMarker {
}
