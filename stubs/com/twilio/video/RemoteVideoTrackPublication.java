// Stand-in for Twilio Video's RemoteVideoTrackPublication: another participant's video track
// publication.
package com.twilio.video;

public class RemoteVideoTrackPublication {
    RemoteVideoTrackPublication() {
    }
}
