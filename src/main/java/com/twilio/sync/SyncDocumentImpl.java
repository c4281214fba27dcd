/*
 * Implements a document as a thin wrapper over a native handle: each operation checks the disposed
 * flag, wraps the caller's listener in a forwarder and calls a native method. Reads of sid, unique
 * name, data and update date go straight to native code. dispose releases the native side once;
 * later calls throw IllegalStateException.
 */
package com.twilio.sync;

import com.twilio.sync.internal.SuccessListenerForwarder;

import java.util.Date;

import org.json.JSONObject;

class SyncDocumentImpl implements SyncDocument, Disposable {
    private boolean isDisposed = false;
    private long nativeHandle;

    /**
     * The handle comes from the caller; this class never creates the native document itself.
     */
    protected SyncDocumentImpl(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    public void setData(JSONObject data, SuccessListener<JSONObject> listener) {
        checkDisposed("setData");
        // The overload without Metadata passes null arguments, so the native side sees no
        // per-write time-to-live.
        nativeSetData(data, null, new SuccessListenerForwarder<> (listener));
    }

    public void setData(JSONObject data, Metadata arguments,
                        SuccessListener<JSONObject> listener) {
        checkDisposed("setData");
        nativeSetData(data, arguments, new SuccessListenerForwarder<>(listener));
    }

    public void mutateData(SyncMutator mutator, SuccessListener<JSONObject> listener) {
        checkDisposed("mutateData");
        nativeMutateData(mutator, null, new SuccessListenerForwarder<> (listener));
    }

    public void mutateData(SyncMutator mutator, Metadata arguments, SuccessListener<JSONObject>
            listener) {
        checkDisposed("mutateData");
        nativeMutateData(mutator, arguments, new SuccessListenerForwarder<>(listener));
    }

    /**
     * Unlike setData, the time-to-live goes as a bare int rather than through Metadata.
     */
    public void setTtl(int ttl, SuccessListener<Void> listener) {
        checkDisposed("setTtl");
        nativeSetTtl(ttl, new SuccessListenerForwarder<>(listener));
    }

    public void removeDocument(SuccessListener<Void> listener) {
        checkDisposed("removeDocument");
        nativeRemoveDocument(new SuccessListenerForwarder<>(listener));
    }

    /**
     * A second dispose throws, because the disposed check runs first.
     */
    @Override
    public void dispose() {
        checkDisposed("dispose");
        nativeDispose();
        nativeHandle = 0;
        isDisposed = true;
    }

    private void checkDisposed(String methodName) {
        if (isDisposed) {
            throw new IllegalStateException("Attempt to use a disposed object in SyncDocument#"
                    + methodName);
        }
    }

    private native void nativeSetData(
            JSONObject data,
            Metadata arguments,
            SuccessListener<JSONObject> listener);

    private native void nativeMutateData(
            SyncMutator mutator,
            Metadata arguments,
            SuccessListener<JSONObject> listener);

    private native void nativeSetTtl(
            int ttl,
            SuccessListener<Void> listener);

    private native void nativeRemoveDocument(SuccessListener<Void> listener);

    private native void nativeDispose();

    public native String getSid();
    public native String getUniqueName();
    public native JSONObject getData();
    public native Date getDateUpdated();

    /**
     * Holds only the time-to-live in seconds; the private constructor forces creation through
     * withTtl.
     */
    public static class MetadataImpl implements Metadata {
        private int ttl;

        private MetadataImpl(int ttl) {
            this.ttl = ttl;
        }

        public static Metadata withTtl(final int ttl) {
            return new MetadataImpl(ttl);
        }
    }
}
