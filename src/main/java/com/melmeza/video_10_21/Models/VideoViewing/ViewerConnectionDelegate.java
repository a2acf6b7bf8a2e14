/*
 * Callbacks a viewer connection reports through: connection, broadcaster departure, errors,
 * disconnect and viewer count.
 */
package com.melmeza.video_10_21.Models.VideoViewing;

import com.twilio.video.Participant;
import com.twilio.video.TwilioException;

public interface ViewerConnectionDelegate {
    void onConnected();
    void onBroadcasterDisconnect(Participant participant);
    void onBroadcastError(TwilioException e);
    void handleDisconnect(TwilioException e);
    void setViewerCount(int count);
}
