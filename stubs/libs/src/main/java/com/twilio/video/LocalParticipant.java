/*
 * Stand-in for LocalParticipant of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * This side of the room: it keeps the tracks it publishes and its encoding limits.
 */
package com.twilio.video;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalParticipant {
    private final List<LocalVideoTrack> videoTracks = new CopyOnWriteArrayList<>();
    private final List<LocalAudioTrack> audioTracks = new CopyOnWriteArrayList<>();
    private EncodingParameters encodingParameters;
    private Listener listener;

    LocalParticipant(List<LocalAudioTrack> audioTracks, List<LocalVideoTrack> videoTracks,
                     EncodingParameters encodingParameters) {
        this.audioTracks.addAll(audioTracks);
        this.videoTracks.addAll(videoTracks);
        this.encodingParameters = encodingParameters;
    }

    public boolean publishTrack(LocalVideoTrack track) {
        if (videoTracks.contains(track)) {
            return false;
        }
        return videoTracks.add(track);
    }

    public boolean unpublishTrack(LocalVideoTrack track) {
        return videoTracks.remove(track);
    }

    public void setEncodingParameters(EncodingParameters encodingParameters) {
        this.encodingParameters = encodingParameters;
    }

    /** Kept for publication reports; the stand-in publishes every track, so it has no failure to tell. */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onAudioTrackPublished(LocalParticipant localParticipant, LocalAudioTrackPublication publication);

        void onAudioTrackPublicationFailed(LocalParticipant localParticipant, LocalAudioTrack track, TwilioException e);

        void onDataTrackPublished(LocalParticipant localParticipant, LocalDataTrackPublication publication);

        void onDataTrackPublicationFailed(LocalParticipant localParticipant, LocalDataTrack track, TwilioException e);

        void onNetworkQualityLevelChanged(LocalParticipant localParticipant, NetworkQualityLevel level);

        void onVideoTrackPublished(LocalParticipant localParticipant, LocalVideoTrackPublication publication);

        void onVideoTrackPublicationFailed(LocalParticipant localParticipant, LocalVideoTrack track, TwilioException e);
    }
}
