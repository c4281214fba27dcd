/*
 * Base class for receiving SyncMap events. Every callback has an empty body, so a subclass
 * overrides only those it needs, and being abstract the class can only be used through a subclass.
 * Construction creates a native counterpart, whose handle dispose releases once.
 */
package com.twilio.sync;

import com.twilio.sync.internal.LibLoader;

import org.json.JSONObject;

public abstract class SyncMapObserver implements Disposable {
    private long nativeHandle;
    private boolean isDisposed;

    public SyncMapObserver() {
        isDisposed = false;
        // The native libraries must be loaded before nativeInit runs, because calling a native
        // method before its library is loaded throws UnsatisfiedLinkError.
        LibLoader.loadNativeLibraries();
        nativeHandle = nativeInit();
    }

    public void onOpened(SyncMap syncMap) {};

    public void onErrorOccurred(ErrorInfo errorInfo) {};

    public void onCollectionRemoved(EventContext eventContext) {};

    public void onItemAdded(EventContext eventContext, SyncMap.Item item) {};

    public void onItemUpdated(EventContext eventContext, SyncMap.Item item, JSONObject prevItemData) {};

    public void onItemRemoved(EventContext eventContext, String key, JSONObject data) {};

    @Override
    public void dispose() {
        // A second dispose throws here, so the native counterpart is released only once.
        checkDisposed("dispose");
        nativeDispose();
        this.nativeHandle = 0;
        this.isDisposed = true;
    }

    private void checkDisposed(String method) {
        if (isDisposed) {
            throw new IllegalStateException("Attempt to use a disposed object in MapObserver#" + method);
        }
    }

    // native methods
    private native long nativeInit();
    private native void nativeDispose();
}
