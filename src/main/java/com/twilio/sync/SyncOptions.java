package com.twilio.sync;

/**
 * Options used to customize the creation or opening of a document, map or list.
 */
public interface SyncOptions {
    /**
     * Strategy for synchronizing to the remote Sync cloud
     */
    enum SynchronizationStrategy {
        /**
         * fromInt looks constants up by these numbers, so each must stay distinct. With a
         * duplicate, only the first constant in declaration order could be found.
         */
        DEFAULT(0),
        AGGRESSIVE(1);

        private final int value;

        SynchronizationStrategy(int value) {
            this.value = value;
        }
        int getValue() {
            return value;
        }

        /**
         * This is a linear scan over values(). An unknown number throws instead of returning null,
         * so fromInt(1) gives AGGRESSIVE and fromInt(2) throws.
         */
        static SynchronizationStrategy fromInt(int value) {
            for (SynchronizationStrategy v : values()) {
                if (v.getValue() == value) {
                    return v;
                }
            }
            throw new IllegalStateException("Invalid value " + value + " for SynchronizationStrategy");
        }
    }

    /**
     * OpenMode determines what should happen when opening an object with the given options
     */
    enum OpenMode {
        /**
         * Same lookup rule as SynchronizationStrategy: fromInt(2) gives CREATE_NEW and fromInt(3)
         * throws IllegalStateException.
         */
        OPEN_OR_CREATE(0), // Open the object if it exists, otherwise create it
        OPEN_EXISTING(1), // Open the object only if it exists
        CREATE_NEW(2); // Create the object only if it does *not* exist

        private final int value;

        OpenMode(int value) {
            this.value = value;
        }
        int getValue() {
            return value;
        }

        static OpenMode fromInt(int value) {
            for (OpenMode v : values()) {
                if (v.getValue() == value) {
                    return v;
                }
            }
            throw new IllegalStateException("Invalid value " + value + " for OpenMode");
        }
    }

    /**
     * Special value for {@link #getTtl} and {@link #withTtl} that stands for an infinite time to live.
     */
    int INFINITE_DURATION = 0;

    /**
     * Creates a new Options instance.
     */
    static SyncOptions create() {
        // The returned object is a SyncOptionsImpl, whose constructor loads the native libraries
        // and allocates a native handle. That handle is released by its dispose(), which this
        // interface does not declare.
        return SyncOptionsImpl.create();
    }

    /**
     * Retrieves the time to live.
     */
    int getTtl();

    /**
     * Returns an instance of the options with the given TTL.
     *
     * @param ttl Time to live.
     * @return Options instance with a custom TTL
     */
    SyncOptions withTtl(int ttl);

    /**
     * Retrieves the strategy defining how to synchronize the data to the cloud.
     */
    SynchronizationStrategy getSynchronizationStrategy();

    /**
     * Returns an instance of the options with the given synchronization strategy.
     *
     * @param strategy Strategy of synchronization to the cloud.
     * @return Options instance with a custom synchronization strategy
     */
    SyncOptions withStrategy(SynchronizationStrategy strategy);

    /**
     * Returns an instance of the options with the given unique name.
     */
    SyncOptions withUniqueName(String uniqueName);

    /**
     * Returns an instance of the options with the given unique name or SID and open mode.
     */
    SyncOptions withUniqueName(String uniqueOrSid, OpenMode openMode);

    /**
     * Returns the SID or unique name of the object described by these options.
     */
    String getSidOrUniqueName();

    /**
     * Returns the open mode setting.
     */
    OpenMode getOpenMode();

    /**
     * Returns an instance of the options for opening the object with the given SID or unique name.
     */
    SyncOptions openWithSidOrUniqueName(String uniqueOrSid);

    /**
     * Returns an instance of the options for creating a new object with the given unique name.
     */
    SyncOptions createWithUniqueName(String uniqueName);
}
