/*
 * Stand-in for RemoteParticipant of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * The other side of the call (the performer): it joins with one video track, which is
 * subscribed after it joins, and its listener hears of the subscription.
 */
package com.twilio.video;

import java.util.Collections;
import java.util.List;

public class RemoteParticipant {
    private final String identity;
    private final RemoteVideoTrackPublication videoPublication = new RemoteVideoTrackPublication(new RemoteVideoTrack());
    private volatile Listener listener;

    RemoteParticipant(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }

    /**
     * This stub always reports exactly one video publication, subscribed or not, whereas in the
     * Twilio Video SDK the list holds only the video tracks the participant has actually
     * published, so it can be empty or hold several.
     */
    public List<RemoteVideoTrackPublication> getRemoteVideoTracks() {
        return Collections.singletonList(videoPublication);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    void subscribeVideo() {
        videoPublication.setSubscribed(true);
        Listener l = listener;
        if (l != null) {
            l.onVideoTrackSubscribed(this, videoPublication, videoPublication.getRemoteVideoTrack());
        }
    }

    public interface Listener {
        void onAudioTrackPublished(RemoteParticipant p, RemoteAudioTrackPublication publication);

        void onAudioTrackSubscribed(RemoteParticipant p, RemoteAudioTrackPublication publication, RemoteAudioTrack track);

        void onAudioTrackSubscriptionFailed(RemoteParticipant p, RemoteAudioTrackPublication publication, TwilioException e);

        void onAudioTrackUnpublished(RemoteParticipant p, RemoteAudioTrackPublication publication);

        void onAudioTrackUnsubscribed(RemoteParticipant p, RemoteAudioTrackPublication publication, RemoteAudioTrack track);

        void onDataTrackPublished(RemoteParticipant p, RemoteDataTrackPublication publication);

        void onDataTrackSubscribed(RemoteParticipant p, RemoteDataTrackPublication publication, RemoteDataTrack track);

        void onDataTrackSubscriptionFailed(RemoteParticipant p, RemoteDataTrackPublication publication, TwilioException e);

        void onDataTrackUnpublished(RemoteParticipant p, RemoteDataTrackPublication publication);

        void onDataTrackUnsubscribed(RemoteParticipant p, RemoteDataTrackPublication publication, RemoteDataTrack track);

        void onNetworkQualityLevelChanged(RemoteParticipant p, NetworkQualityLevel level);

        void onVideoTrackPublished(RemoteParticipant p, RemoteVideoTrackPublication publication);

        void onVideoTrackSubscribed(RemoteParticipant p, RemoteVideoTrackPublication publication, RemoteVideoTrack track);

        void onVideoTrackSubscriptionFailed(RemoteParticipant p, RemoteVideoTrackPublication publication, TwilioException e);

        void onVideoTrackUnpublished(RemoteParticipant p, RemoteVideoTrackPublication publication);

        void onVideoTrackUnsubscribed(RemoteParticipant p, RemoteVideoTrackPublication publication, RemoteVideoTrack track);

        void onAudioTrackDisabled(RemoteParticipant p, RemoteAudioTrackPublication publication);

        void onAudioTrackEnabled(RemoteParticipant p, RemoteAudioTrackPublication publication);

        void onVideoTrackDisabled(RemoteParticipant p, RemoteVideoTrackPublication publication);

        void onVideoTrackEnabled(RemoteParticipant p, RemoteVideoTrackPublication publication);
    }
}
