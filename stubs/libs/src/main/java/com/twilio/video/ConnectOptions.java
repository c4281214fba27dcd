/*
 * Stand-in for ConnectOptions of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * What a connection asks for: token, room name, local tracks, codecs and profile.
 */
package com.twilio.video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConnectOptions {
    public final String accessToken;
    public final String roomName;
    public final List<LocalAudioTrack> audioTracks;
    public final List<LocalVideoTrack> videoTracks;
    public final List<AudioCodec> preferredAudioCodecs;
    public final List<VideoCodec> preferredVideoCodecs;
    public final EncodingParameters encodingParameters;
    public final BandwidthProfileOptions bandwidthProfile;
    public final boolean networkQualityEnabled;
    public final NetworkQualityConfiguration networkQualityConfiguration;
    public final boolean automaticSubscription;

    private ConnectOptions(Builder b) {
        accessToken = b.accessToken;
        roomName = b.roomName;
        audioTracks = Collections.unmodifiableList(new ArrayList<>(b.audioTracks));
        videoTracks = Collections.unmodifiableList(new ArrayList<>(b.videoTracks));
        preferredAudioCodecs = Collections.unmodifiableList(new ArrayList<>(b.audioCodecs));
        preferredVideoCodecs = Collections.unmodifiableList(new ArrayList<>(b.videoCodecs));
        encodingParameters = b.encodingParameters;
        bandwidthProfile = b.bandwidthProfile;
        networkQualityEnabled = b.networkQuality;
        networkQualityConfiguration = b.networkQualityConfiguration;
        automaticSubscription = b.automaticSubscription;
    }

    public static class Builder {
        private final String accessToken;
        private String roomName;
        private List<LocalAudioTrack> audioTracks = Collections.emptyList();
        private List<LocalVideoTrack> videoTracks = Collections.emptyList();
        private List<AudioCodec> audioCodecs = Collections.emptyList();
        private List<VideoCodec> videoCodecs = Collections.emptyList();
        private EncodingParameters encodingParameters;
        private BandwidthProfileOptions bandwidthProfile;
        private boolean networkQuality;
        private NetworkQualityConfiguration networkQualityConfiguration;
        private boolean automaticSubscription = true;

        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder roomName(String roomName) {
            this.roomName = roomName;
            return this;
        }

        public Builder audioTracks(List<LocalAudioTrack> audioTracks) {
            this.audioTracks = audioTracks;
            return this;
        }

        public Builder videoTracks(List<LocalVideoTrack> videoTracks) {
            this.videoTracks = videoTracks;
            return this;
        }

        public Builder preferAudioCodecs(List<AudioCodec> codecs) {
            this.audioCodecs = codecs;
            return this;
        }

        public Builder preferVideoCodecs(List<VideoCodec> codecs) {
            this.videoCodecs = codecs;
            return this;
        }

        public Builder encodingParameters(EncodingParameters encodingParameters) {
            this.encodingParameters = encodingParameters;
            return this;
        }

        public Builder bandwidthProfile(BandwidthProfileOptions bandwidthProfile) {
            this.bandwidthProfile = bandwidthProfile;
            return this;
        }

        public Builder enableNetworkQuality(boolean enable) {
            this.networkQuality = enable;
            return this;
        }

        public Builder networkQualityConfiguration(NetworkQualityConfiguration configuration) {
            this.networkQualityConfiguration = configuration;
            return this;
        }

        public Builder enableAutomaticSubscription(boolean enable) {
            this.automaticSubscription = enable;
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
