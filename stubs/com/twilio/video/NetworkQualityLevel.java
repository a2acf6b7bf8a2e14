// Stand-in for Twilio Video's NetworkQualityLevel. Rooms here are in-process, so the link is
// always at its best level, the only one reported.
package com.twilio.video;

public enum NetworkQualityLevel {
    NETWORK_QUALITY_LEVEL_FIVE
}
