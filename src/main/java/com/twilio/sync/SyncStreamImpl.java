/*
 * Java side of a Sync stream, held through a native handle supplied by the caller. Publishing, TTL
 * changes and removal first check that the object is not disposed. They then pass the request to
 * native code with the listener wrapped in a SuccessListenerForwarder, so completion reaches the
 * caller through that forwarder's handler. MessageImpl is a plain holder of a message SID and its
 * JSON data.
 */
package com.twilio.sync;

import com.twilio.sync.internal.SuccessListenerForwarder;

import org.json.JSONObject;

/**
 * @see SyncStream
 */
class SyncStreamImpl  implements SyncStream, Disposable {
    private long nativeHandle;
    private boolean isDisposed = false;

    protected SyncStreamImpl(long handle) {
        nativeHandle = handle;
    }

    private native void nativePublishMessage(JSONObject data, SuccessListener<String> callback);
    private native void nativeSetTtl(int ttl, SuccessListener<Void> callback);
    private native void nativeRemoveStream(SuccessListener<Void> callback);
    private native void nativeDispose();

    @Override
    public native String getSid();

    @Override
    public native String getUniqueName();

    @Override
    public void publishMessage(JSONObject data, SuccessListener<String> listener) {
        // Fails fast with IllegalStateException after dispose, before any native call can use the
        // zeroed handle.
        checkDisposed("publishMessage");
        nativePublishMessage(data, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void setTtl(int ttl, SuccessListener<Void> listener) {
        checkDisposed("setTtl");
        nativeSetTtl(ttl, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void removeStream(SuccessListener<Void> listener) {
        checkDisposed("removeStream");
        nativeRemoveStream(new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void dispose() {
        // Disposing twice throws. After release, the handle is set to 0 and the flag blocks any
        // further publishMessage, setTtl and removeStream calls.
        checkDisposed("dispose");
        nativeDispose();
        nativeHandle = 0L;
        isDisposed = true;
    }

    private void checkDisposed(String operation) {
        if (isDisposed) {
            throw new IllegalStateException("Attempt to use a disposed object in SyncStream#" + operation);
        }
    }

    /**
     * Individual message object published into the stream.
     */
    public static class MessageImpl implements Message {
        private JSONObject data;
        private String sid;

        public MessageImpl(String sid, JSONObject data) {
            this.sid = sid;
            this.data = data;
        }

        @Override
        public String getSid() {
            return sid;
        }

        @Override
        public JSONObject getData() {
            return data;
        }
    }
}
