/*
 * Stand-in for ConnectOptions of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * What a connection asks for: token, room name, local tracks and their encoding, automatic subscription
 * (the codecs, bandwidth profile and network-quality settings it is given are not kept: nothing here uses them).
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
    public final EncodingParameters encodingParameters;
    public final boolean automaticSubscription;

    private ConnectOptions(Builder b) {
        accessToken = b.accessToken;
        roomName = b.roomName;
        audioTracks = Collections.unmodifiableList(new ArrayList<>(b.audioTracks));
        videoTracks = Collections.unmodifiableList(new ArrayList<>(b.videoTracks));
        encodingParameters = b.encodingParameters;
        automaticSubscription = b.automaticSubscription;
    }

    public static class Builder {
        private final String accessToken;
        private String roomName;
        private List<LocalAudioTrack> audioTracks = Collections.emptyList();
        private List<LocalVideoTrack> videoTracks = Collections.emptyList();
        private EncodingParameters encodingParameters;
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
            return this;
        }

        public Builder preferVideoCodecs(List<VideoCodec> codecs) {
            return this;
        }

        public Builder encodingParameters(EncodingParameters encodingParameters) {
            this.encodingParameters = encodingParameters;
            return this;
        }

        public Builder bandwidthProfile(BandwidthProfileOptions bandwidthProfile) {
            return this;
        }

        public Builder enableNetworkQuality(boolean enable) {
            return this;
        }

        public Builder networkQualityConfiguration(NetworkQualityConfiguration configuration) {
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
