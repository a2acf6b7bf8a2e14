// Stand-in for Twilio Video's NetworkQualityVerbosity: how much network quality is reported.
package com.twilio.video;

public enum NetworkQualityVerbosity {
    NETWORK_QUALITY_VERBOSITY_NONE,
    NETWORK_QUALITY_VERBOSITY_MINIMAL
}
