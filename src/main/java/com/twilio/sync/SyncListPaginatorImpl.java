/*
 * Wraps a native SyncList paginator. Every query method is native, while dispose checks the flag,
 * releases the native object, clears the handle and marks the wrapper disposed, so a second
 * dispose throws IllegalStateException.
 */
package com.twilio.sync;

import java.util.ArrayList;

class SyncListPaginatorImpl implements SyncListPaginator, Disposable {
    private long nativeHandle;
    private boolean isDisposed;

    /**
     * Private constructor, so no other Java class can create one; the handle is stored unchecked.
     */
    private SyncListPaginatorImpl(long nativeHandle) {
        this.isDisposed = false;
        this.nativeHandle = nativeHandle;
    }

    @Override
    public void dispose() {
        checkDisposed("dispose");
        nativeDispose();
        this.nativeHandle = 0;
        this.isDisposed = true;
    }

    private void checkDisposed(String method) {
        if (isDisposed) {
            throw new IllegalStateException("Attempt to use a disposed object in SyncListPaginator#" + method);
        }
    }

    private native void nativeDispose();
    public native boolean hasNextPage();
    public native boolean hasPreviousPage();
    public native void requestNextPage(Listener listener);
    public native void requestPreviousPage(Listener listener);
    public native ArrayList<SyncList.Item> getItems();
    public native long getPageSize();
}
