package com.twilio.sync;

import com.twilio.sync.internal.LibLoader;

import org.json.JSONObject;

/**
 * Callback used to mutate a value; subclasses override {@link #onApplied}.
 */
public abstract class SyncMutator implements Disposable {

    private long nativeHandle;
    private boolean isDisposed = false;

    private native long nativeInit();
    private native void nativeDispose();

    public SyncMutator() {
        // The native libraries are loaded before nativeInit because a native method cannot link
        // until its library is loaded.
        LibLoader.loadNativeLibraries();
        nativeHandle = nativeInit();
    }

    @Override
    public void dispose() {
        // Disposing twice throws IllegalStateException rather than releasing the handle again.
        checkDisposed("dispose");
        nativeDispose();
        nativeHandle = 0L;
        isDisposed = true;
    }

    private void checkDisposed(String operation) {
        if (isDisposed) {
            throw new IllegalStateException("Attempt to use a disposed object in Mutator#" + operation);
        }
    }

    /**
     * Returns the mutated value for the given input; the default implementation returns null.
     */
    public JSONObject onApplied(JSONObject inputValue) {
        return null;
    }
}
