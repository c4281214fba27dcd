/*
 * Wraps a native paginator over sync map items. The Java object holds only a native handle, and
 * page queries, item retrieval and page requests are all native calls that report their results
 * through a Listener.
 */
package com.twilio.sync;

import java.util.ArrayList;

/**
 * Helper class to request specific pages of the sync map in a paginated way.
 * It is impossible to initialize directly.
 */
class SyncMapPaginatorImpl implements SyncMapPaginator, Disposable {

    private long nativeHandle;
    private boolean isDisposed = false;

    private SyncMapPaginatorImpl(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    public void dispose() {
        // A second dispose throws IllegalStateException instead of releasing the native side
        // twice. After release, the handle is zeroed and the flag is set.
        checkDisposed("dispose");
        nativeDispose();
        nativeHandle = 0L;
        isDisposed = true;
    }

    //
    // SyncMapPaginator interface
    //

    @Override
    public native boolean hasPreviousPage();

    @Override
    public native boolean hasNextPage();

    @Override
    public native long getPageSize();

    @Override
    public native ArrayList<SyncMap.Item> getItems();

    @Override
    public native void requestNextPage(Listener listener);

    @Override
    public native void requestPreviousPage(Listener listener);

    private native void nativeDispose();

    private void checkDisposed(String operation) {
        if (isDisposed) {
            throw new IllegalStateException("Attempt to use a disposed object in SyncMapPaginator#" + operation);
        }
    }
}
