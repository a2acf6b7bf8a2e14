/*
 * Callback that receives a remote participant whose track subscription failed.
 */
package com.melmeza.video_10_21.Models.VideoViewing;

import com.twilio.video.RemoteParticipant;
import com.twilio.video.TwilioException;

interface TrackSubscriptionFailed {
    void onFail(RemoteParticipant participant, TwilioException e);
}
