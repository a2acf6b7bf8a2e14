// Stand-in for Twilio Video's NetworkQualityConfiguration: verbosity for the local and the remote
// participants.
package com.twilio.video;

public class NetworkQualityConfiguration {
    final NetworkQualityVerbosity local;
    final NetworkQualityVerbosity remote;

    public NetworkQualityConfiguration(NetworkQualityVerbosity local, NetworkQualityVerbosity remote) {
        this.local = local;
        this.remote = remote;
    }
}
