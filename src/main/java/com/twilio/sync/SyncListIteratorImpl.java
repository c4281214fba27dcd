/*
 * Wraps a native iterator over SyncList items: getItem and requestNextItem go straight to native
 * code, and dispose releases the handle, throwing IllegalStateException if called again.
 */
package com.twilio.sync;

class SyncListIteratorImpl implements SyncListIterator, Disposable {
    private long nativeHandle;
    private boolean isDisposed = false;
    /**
     * Private constructor, so no other Java class can create one.
     */
    private SyncListIteratorImpl(long handle) {
        nativeHandle = handle;
    }

    public void dispose() {
        checkDisposed("dispose");
        nativeDispose();
        this.nativeHandle = 0;
        this.isDisposed = true;
    }

    private void checkDisposed(String method) {
        if (isDisposed) {
            throw new IllegalStateException("Attempt to use a disposed object in SyncListIterator#" + method);
        }
    }

    private native void nativeDispose();
    public native SyncList.Item getItem();
    public native void requestNextItem(SuccessListener<SyncListIterator> listener);
}
