/*
 * Options object backed by native state. Construction loads the native libraries and creates the
 * native options, and every getter and with* method is a native call on that state. The with*
 * methods declare SyncOptionsImpl as their return type, narrowing the interface's SyncOptions, so
 * calls can be chained on the concrete type.
 */
package com.twilio.sync;

import com.twilio.sync.internal.LibLoader;

class SyncOptionsImpl implements SyncOptions, Disposable {
    private long nativeHandle;
    private boolean isDisposed = false;
    private native long nativeInit();
    private native void nativeDispose();

    private SyncOptionsImpl() {
        // The libraries must be loaded before nativeInit, because a native method cannot be linked
        // until its library is loaded.
        LibLoader.loadNativeLibraries();
        nativeHandle = nativeInit();
    }

    public static SyncOptions create() {
        return new SyncOptionsImpl();
    }

    @Override
    public void dispose() {
        // A repeated dispose throws here instead of reaching nativeDispose again.
        checkDisposed("dispose");
        nativeDispose();
        nativeHandle = 0L;
        isDisposed = true;
    }

    private void checkDisposed(String operation) {
        if (isDisposed) {
            throw new IllegalStateException("Attempt to use a disposed object in SyncOptions#" + operation);
        }
    }

    @Override
    public native int getTtl();

    @Override
    public native SynchronizationStrategy getSynchronizationStrategy();

    @Override
    public native OpenMode getOpenMode();

    @Override
    public native String getSidOrUniqueName();

    @Override
    public native SyncOptionsImpl withTtl(int ttl);

    @Override
    public native SyncOptionsImpl withStrategy(SynchronizationStrategy strategy);

    @Override
    public native SyncOptionsImpl withUniqueName(String uniqueName);

    @Override
    public native SyncOptionsImpl withUniqueName(String uniqueName, OpenMode openMode);

    @Override
    public native SyncOptionsImpl openWithSidOrUniqueName(String uniqueOrSid);

    @Override
    public native SyncOptionsImpl createWithUniqueName(String uniqueName);
}
