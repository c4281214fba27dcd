/*
 * Part of the stand-in for the native layer of the Twilio Sync SDK: a Robolectric shadow of SyncOptionsImpl
 * (the project's copy) whose native accessors keep the options in Java. Defaults: infinite ttl, default
 * strategy, open-or-create.
 */
package stubs.twiliosync;

import com.twilio.sync.SyncOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.twilio.sync.SyncOptionsImpl", isInAndroidSdk = false)
public class ShadowSyncOptionsImpl {
    @RealObject
    private Object realOptions;

    private int ttl = SyncOptions.INFINITE_DURATION;
    private SyncOptions.SynchronizationStrategy strategy = SyncOptions.SynchronizationStrategy.DEFAULT;
    private SyncOptions.OpenMode openMode = SyncOptions.OpenMode.OPEN_OR_CREATE;
    private String sidOrUniqueName;

    @Implementation
    protected long nativeInit() {
        // No native object is made. The handle is the options object's identity hash with the low
        // bit set, so it is never zero, and every setting lives in this shadow's fields.
        return System.identityHashCode(realOptions) | 1L;
    }

    @Implementation
    protected int getTtl() {
        return ttl;
    }

    @Implementation
    protected SyncOptions.SynchronizationStrategy getSynchronizationStrategy() {
        return strategy;
    }

    @Implementation
    protected SyncOptions.OpenMode getOpenMode() {
        return openMode;
    }

    @Implementation
    protected String getSidOrUniqueName() {
        return sidOrUniqueName;
    }

    @Implementation
    protected Object withTtl(int ttl) {
        this.ttl = ttl;
        return realOptions;
    }

    @Implementation
    protected Object withStrategy(SyncOptions.SynchronizationStrategy strategy) {
        this.strategy = strategy;
        return realOptions;
    }

    @Implementation
    protected Object withUniqueName(String uniqueName) {
        return withUniqueName(uniqueName, SyncOptions.OpenMode.OPEN_OR_CREATE);
    }

    @Implementation
    protected Object withUniqueName(String uniqueName, SyncOptions.OpenMode openMode) {
        this.sidOrUniqueName = uniqueName;
        this.openMode = openMode;
        return realOptions;
    }

    @Implementation
    protected Object openWithSidOrUniqueName(String uniqueOrSid) {
        return withUniqueName(uniqueOrSid, SyncOptions.OpenMode.OPEN_EXISTING);
    }

    @Implementation
    protected Object createWithUniqueName(String uniqueName) {
        return withUniqueName(uniqueName, SyncOptions.OpenMode.CREATE_NEW);
    }
}
