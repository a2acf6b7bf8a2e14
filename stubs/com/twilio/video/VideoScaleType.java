// Stand-in for Twilio Video's VideoScaleType: how a VideoView fits the video.
package com.twilio.video;

public enum VideoScaleType {
    ASPECT_FIT,
    /**
     * Twilio's enum also has ASPECT_BALANCED.
     */
    ASPECT_FILL
}
