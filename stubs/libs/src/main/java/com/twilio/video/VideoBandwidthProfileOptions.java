/*
 * Stand-in for VideoBandwidthProfileOptions of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * The video bandwidth profile: the highest total bitrate of subscribed tracks.
 */
package com.twilio.video;

public class VideoBandwidthProfileOptions {
    public final Long maxSubscriptionBitrate;

    private VideoBandwidthProfileOptions(Builder builder) {
        maxSubscriptionBitrate = builder.maxSubscriptionBitrate;
    }

    public static class Builder {
        private Long maxSubscriptionBitrate;

        public Builder maxSubscriptionBitrate(Long maxSubscriptionBitrate) {
            this.maxSubscriptionBitrate = maxSubscriptionBitrate;
            return this;
        }

        public VideoBandwidthProfileOptions build() {
            return new VideoBandwidthProfileOptions(this);
        }
    }
}
