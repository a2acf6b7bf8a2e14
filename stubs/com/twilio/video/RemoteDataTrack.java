// Stand-in for Twilio Video's RemoteDataTrack. Nothing here publishes data tracks, so none is made.
package com.twilio.video;

public class RemoteDataTrack {
    private RemoteDataTrack() {
    }
}
