// Stand-in for Twilio Video's Participant: what local and remote participants have in common.
package com.twilio.video;

public interface Participant {
    String getIdentity();

    String getSid();
}
