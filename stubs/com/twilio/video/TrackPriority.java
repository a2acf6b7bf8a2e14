// Stand-in for Twilio Video's TrackPriority.
package com.twilio.video;

public enum TrackPriority {
    /**
     * Only HIGH exists here; Twilio's enum also has LOW and STANDARD.
     */
    HIGH
}
