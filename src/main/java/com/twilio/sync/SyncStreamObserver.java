package com.twilio.sync;

import com.twilio.sync.internal.LibLoader;

/**
 * Observer of a Sync stream changes.
 * Use this object to define custom behavior.
 */
public abstract class SyncStreamObserver implements Disposable {
    private long nativeHandle;
    private boolean isDisposed = false;
    private native long nativeInit();
    private native void nativeDispose();

    /**
     * Initializes new observer of stream changes.
     */
    public SyncStreamObserver() {
        LibLoader.loadNativeLibraries();
        // The libraries are loaded before nativeInit so it can link. Every subclass runs this
        // through super().
        nativeHandle = nativeInit();
    }

    @Override
    public void dispose() {
        // A second dispose throws IllegalStateException.
        checkDisposed("dispose");
        nativeDispose();
        nativeHandle = 0L;
        isDisposed = true;
    }

    private void checkDisposed(String operation) {
        if (isDisposed) {
            throw new IllegalStateException("Attempt to use a disposed object in StreamObserver#" + operation);
        }
    }

    /**
     * Called when the stream is opened.
     */
    public void onOpened(SyncStream stream) { }

    /**
     * Called when the stream is removed.
     */
    public void onRemoved(EventContext context) { }

    /**
     * Called when a message is published into the stream.
     */
    public void onMessagePublished(EventContext context, SyncStream.Message message) { }

    /**
     * Called when an error occurs.
     */
    public void onErrorOccurred(ErrorInfo error) { }
}
