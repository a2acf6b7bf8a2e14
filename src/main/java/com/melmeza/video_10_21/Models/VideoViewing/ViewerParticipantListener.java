/*
 * Reacts to one remote participant's track events for a viewer screen. Most callbacks only log
 * their name. Video subscription and unsubscription from a participant that
 * Utils.participantIsTransmitter accepts switch between the VideoView and the overlay. A video
 * subscription failure is passed to the TrackSubscriptionFailed callback, while audio and data
 * failures are only logged. The view, overlay and callback are supplied by the constructor's
 * caller and are never replaced.
 */
package com.melmeza.video_10_21.Models.VideoViewing;

import static com.melmeza.video_10_21.Services.LoggerKt.logD;

import android.view.View;

import com.melmeza.video_10_21.Utils.Utils;
import com.twilio.video.RemoteAudioTrack;
import com.twilio.video.RemoteAudioTrackPublication;
import com.twilio.video.RemoteDataTrack;
import com.twilio.video.RemoteDataTrackPublication;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.RemoteVideoTrack;
import com.twilio.video.RemoteVideoTrackPublication;
import com.twilio.video.TwilioException;
import com.twilio.video.VideoView;

class ViewerParticipantListener implements RemoteParticipant.Listener {
    /**
     * Receives the accepted participant's video frames once its track is subscribed.
     */
    private VideoView videoView;
    /**
     * Shown whenever no video is being displayed, and hidden while it is.
     */
    private View overlay;
    /**
     * Receives video subscription failures only.
     */
    private TrackSubscriptionFailed errorInterface;

    ViewerParticipantListener(VideoView videoView, View overlay, TrackSubscriptionFailed errorInterface) {
        this.videoView = videoView;
        this.overlay = overlay;
        this.errorInterface = errorInterface;
    }

    @Override
    public void onAudioTrackPublished(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {
        logD("xxx","onAudioTrackPublished");
    }

    @Override
    public void onAudioTrackUnpublished(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {
        logD("xxx","onAudioTrackUnpublished");
    }

    @Override
    public void onAudioTrackSubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack) {
        logD("xxx","onAudioTrackSubscribed");
    }

    @Override
    public void onAudioTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack) {
        logD("xxx","onAudioTrackUnsubscribed");
    }

    @Override
    public void onAudioTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, TwilioException twilioException) {
        // Audio subscription failures are only logged and never reach errorInterface.
        logD("xxx","onAudioTrackSubscriptionFailed");
    }

    @Override
    public void onVideoTrackPublished(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {
        logD("xxx","onVideoTrackPublished");
    }

    @Override
    public void onVideoTrackUnpublished(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {
        logD("xxx","onVideoTrackUnpublished");
    }

    @Override
    public void onVideoTrackSubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack) {
        logD("xxx","onVideoTrackSubscribed");
        // Tracks from any participant this check rejects are ignored, so the view only ever gets
        // the accepted participant's video.
        if(Utils.participantIsTransmitter(remoteParticipant)){
            // Adding the view as a sink makes the track render its frames into it.
            remoteVideoTrack.addSink(videoView);
            // The view is made visible and the overlay hidden in one step, so only one of the two
            // shows at a time.
            videoView.setVisibility(View.VISIBLE);
            overlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, TwilioException twilioException) {
        // Forwards every video subscription failure, whatever the participant; errorInterface must
        // be non-null here.
        errorInterface.onFail(remoteParticipant, twilioException);
    }

    @Override
    public void onVideoTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack) {
        logD("xxx","onVideoTrackUnsubscribed");
        // Same check as on subscribe, so only the accepted participant's departure brings back the
        // overlay.
        if(Utils.participantIsTransmitter(remoteParticipant)){
            // Only visibility changes here; the track's sink added on subscribe is left as it is.
            videoView.setVisibility(View.GONE);
            overlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAudioTrackEnabled(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {
        logD("xxx","onAudioTrackEnabled");
    }

    @Override
    public void onAudioTrackDisabled(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {
        logD("xxx","onAudioTrackDisabled");
    }

    @Override
    public void onVideoTrackEnabled(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {
        logD("xxx","onVideoTrackEnabled");
    }

    @Override
    public void onVideoTrackDisabled(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {
        logD("xxx","onVideoTrackDisabled");
    }

    @Override
    public void onDataTrackPublished(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication) {
        logD("xxx","onDataTrackPublished");
    }

    @Override
    public void onDataTrackUnpublished(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication) {
        logD("xxx","onDataTrackUnpublished");
    }

    @Override
    public void onDataTrackSubscribed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack) {
        logD("xxx","onDataTrackSubscribed");
    }

    @Override
    public void onDataTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack) {
        logD("xxx","onDataTrackUnsubscribed");
    }

    @Override
    public void onDataTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, TwilioException twilioException) {
        // Data track failures, like audio ones, are logged without notifying errorInterface.
        logD("xxx","onDataTrackSubscriptionFailed");
    }
}
