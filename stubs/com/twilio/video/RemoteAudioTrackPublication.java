// Stand-in for Twilio Video's RemoteAudioTrackPublication: another participant's audio track
// publication.
package com.twilio.video;

public class RemoteAudioTrackPublication {
    RemoteAudioTrackPublication() {
    }
}
