package com.twilio.sync;

import android.content.Context;

/**
 * Public client API. Instances are built only through create, which delegates to SyncClientImpl;
 * every instance method throws IllegalStateException once the client has been shut down.
 */
public interface SyncClient {

    /**
     * A null or empty token throws IllegalArgumentException. The disposal check runs first, so a
     * shut-down client reports IllegalStateException instead.
     */
    void updateToken(final String token, final SuccessListener<Void> listener);

    /**
     * Disposes the client, so a second call throws IllegalStateException.
     */
    void shutdown();

    void openDocument(final SyncOptions syncOptions, final SyncDocumentObserver syncDocumentObserver,
                      final SuccessListener<SyncDocument> listener);

    void openList(final SyncOptions syncOptions, final SyncListObserver syncListObserver,
                  final SuccessListener<SyncList> listener);

    void openMap(final SyncOptions syncOptions, final SyncMapObserver syncMapObserver,
                 final SuccessListener<SyncMap> listener);

    void openStream(final SyncOptions syncOptions, final SyncStreamObserver syncStreamObserver,
                    final SuccessListener<SyncStream> listener);

    ConnectionState getConnectionState();

    void setListener(final SyncClientListener syncClientListener);

    /**
     * Returns nothing. The new client can reach the caller only through the listener. A null
     * context, token, properties or listener throws IllegalStateException, and so does a failed
     * native init.
     */
    static void create(final Context context, final String token, final Properties properties,
                       final SuccessListener<SyncClient> listener) {
        SyncClientImpl.create(context, token, properties, listener);
    }

    static String getSdkVersion() {
        return SyncClientImpl.getSdkVersion();
    }

    /**
     * Takes one of the LogLevel values. VERBOSE through ASSERT match the android.util.Log
     * priorities 2 to 7. SILENT is 8, above all of them.
     */
    static void setLogLevel(final int level) {
        SyncClientImpl.setLogLevel(level);
    }

    /**
     * Every callback defaults to a no-op, so implementers override only what they need.
     */
    interface SyncClientListener {
        default void onConnectionStateChanged(final ConnectionState newState) {}
        default void onTokenAboutToExpire() {}
        default void onTokenExpired() {}
    }

    final class LogLevel {
        public static final int VERBOSE = 2;
        public static final int DEBUG = 3;
        public static final int INFO = 4;
        public static final int WARN = 5;
        public static final int ERROR = 6;
        public static final int ASSERT = 7;
        public static final int SILENT = 8;
    }

    /**
     * Each constant has an explicit number, and fromInt matches on that number, not on ordinal().
     * Reordering the constants therefore leaves the mapping unchanged, but renumbering one changes
     * it.
     */
    enum ConnectionState {
        CONNECTING(0),
        CONNECTED(1),
        DISCONNECTED(2),
        DENIED(3),
        ERROR(4),
        FATAL_ERROR(5);

        private final int value;
        ConnectionState(int value) { this.value = value; }
        public int getValue() { return value; }
        /**
         * Linear scan over six values. An unknown number returns null rather than throwing, so
         * callers must handle null.
         */
        public static ConnectionState fromInt(int value) {
            for (ConnectionState state: ConnectionState.values()) {
                if (state.getValue() == value) {
                    return state;
                }
            }

            return null;  // Invalid/unsupported option
        }
    }

    interface Properties {
        String getRegion();

        /**
         * If true, certificate trust in Sync is deferred to the CA store of the Android
         * platform instead of the bundled root certificate.
         *
         * <p>Default value is false.</p>
         *
         * @return boolean
         */
        boolean getDeferCA();

        /**
         * Get a builder used to build Properties instance used to configure the Client.
         *
         * @return Builder instance.
         */
        static Builder builder() {
            return SyncClientImpl.PropertiesImpl.builder();
        }

        /**
         * Gets default properties.
         * See {@link Builder#createProperties()} for detailed description of
         * default property values.
         *
         * @return {@link Properties} instance.
         */
        static Properties defaultProperties() {
            return SyncClientImpl.PropertiesImpl.defaultProperties();
        }

        interface Builder {
            /**
             * Set the Twilio region that client should connect to.
             *
             * @param region data center region
             * @return {@link Builder} instance used to set properties values.
             */
            Builder setRegion(final String region);

            /**
             * If true, certificate trust in Sync is deferred to the CA store of the Android
             * platform instead of the bundled root certificate. Default value is false.
             *
             * @param deferCA boolean value.
             * @return {@link Builder} instance used to set properties values.
             */
            Builder setDeferCertificateTrustToPlatform(boolean deferCA);

            /**
             * Creates {@link Properties} instance with configuration defined in the Builder.
             *
             * <p>Default values</p>
             * <ul>
             *   <li>region - us1</li>
             *   <li>defer certificate trust to platform - false</li>
             * </ul>
             *
             * @return {@link Properties} instance.
             */
            Properties createProperties();
        }
    }
}
