// Stand-in for Twilio Video's RemoteDataTrackPublication. Nothing here publishes data tracks, so
// none is made.
package com.twilio.video;

public class RemoteDataTrackPublication {
    private RemoteDataTrackPublication() {
    }
}
