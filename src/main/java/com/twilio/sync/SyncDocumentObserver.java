/*
 * Base class for document event callbacks: the constructor creates a native counterpart, the four
 * hook methods do nothing unless overridden, and dispose releases the native side once, with a
 * second call throwing IllegalStateException.
 */
package com.twilio.sync;

import com.twilio.sync.internal.LibLoader;

import org.json.JSONObject;

public abstract class SyncDocumentObserver implements Disposable {
    private boolean isDisposed = false;
    private long nativeHandle;

    /**
     * The native libraries must be loaded before nativeInit, otherwise its native symbol is not
     * bound.
     */
    public SyncDocumentObserver() {
        LibLoader.loadNativeLibraries();
        nativeHandle = nativeInit();
    }

    @Override
    public void dispose() {
        checkDisposed("dispose");
        nativeDispose();
        nativeHandle = 0;
        isDisposed = true;
    }

    private void checkDisposed(String methodName) {
        if (isDisposed) {
            throw new IllegalStateException(
                    "Attempt to use a disposed object in DocumentObserver#" + methodName);
        }
    }

    /**
     * Default no-op hooks let a subclass override only the events it handles.
     */
    public void onOpened(SyncDocument syncDocument) {
    }
    public void onUpdated(EventContext eventContext, JSONObject oldData, JSONObject newData) {
    }
    public void onRemoved(EventContext eventContext, JSONObject oldData) {
    }
    public void onErrorOccurred(ErrorInfo errorInfo) {
    }

    private native long nativeInit();
    private native void nativeDispose();
}
