// Stand-in for Twilio Video's RemoteAudioTrack: another participant's published audio track, as
// this participant receives it. Nothing plays it here.
package com.twilio.video;

public class RemoteAudioTrack {
    RemoteAudioTrack() {
    }
}
