/*
 * Part of the stand-in for the native layer of the Twilio Sync SDK: a Robolectric shadow of SyncClientImpl
 * (the project's copy). Its native methods talk to the in-process SyncService: init hands the client to the
 * listener and then connects (the client listener hears CONNECTED), openDocument opens or creates a document
 * by the options' open mode, shutdown closes the client's documents. Lists, maps and streams are not served.
 */
package stubs.twiliosync;

import android.content.SharedPreferences;

import com.twilio.sync.ErrorInfo;
import com.twilio.sync.SuccessListener;
import com.twilio.sync.SyncClient;
import com.twilio.sync.SyncDocument;
import com.twilio.sync.SyncDocumentObserver;
import com.twilio.sync.SyncList;
import com.twilio.sync.SyncListObserver;
import com.twilio.sync.SyncMap;
import com.twilio.sync.SyncMapObserver;
import com.twilio.sync.SyncOptions;
import com.twilio.sync.SyncStream;
import com.twilio.sync.SyncStreamObserver;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.atomic.AtomicLong;

@Implements(className = "com.twilio.sync.SyncClientImpl", isInAndroidSdk = false)
public class ShadowSyncClientImpl {
    private static final AtomicLong handles = new AtomicLong();
    private static final int ERROR_UNSUPPORTED = 20001;

    @RealObject
    private SyncClient realClient;

    private volatile SyncClient.ConnectionState state = SyncClient.ConnectionState.DISCONNECTED;
    private volatile SyncClient.SyncClientListener listener;
    private String token;

    @Implementation
    @SuppressWarnings("unchecked")
    protected long nativeInit(String token, String region, String sdkVersion,
                              @ClassName("com.twilio.sync.SyncClientImpl$ClientMetadata") Object metadata,
                              SharedPreferences sharedPref, String caCerts, SuccessListener<SyncClient> listener) {
        this.token = token;
        state = SyncClient.ConnectionState.CONNECTING;
        listener.onSuccess(realClient);
        // Any non-empty token connects and an empty one gives DENIED; no token is ever checked,
        // unlike the real client, whose token the Sync service verifies. The state change is
        // posted to the main looper, so the listener hears it only once that looper runs.
        SyncService.post(() -> setState(token.isEmpty() ? SyncClient.ConnectionState.DENIED
                : SyncClient.ConnectionState.CONNECTED));
        // The handle is a counter, shared with opened documents, not a pointer to native state.
        return handles.incrementAndGet();
    }

    private void setState(SyncClient.ConnectionState newState) {
        if (state == SyncClient.ConnectionState.DISCONNECTED || state == newState) {
            return;
        }
        state = newState;
        SyncClient.SyncClientListener l = listener;
        if (l != null) {
            l.onConnectionStateChanged(newState);
        }
    }

    @Implementation
    protected SyncClient.ConnectionState getConnectionState() {
        return state;
    }

    @Implementation
    protected void nativeSetListener(SyncClient.SyncClientListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void nativeUpdateToken(String token, SuccessListener<Void> listener) {
        this.token = token;
        // Any token is taken at once, and the listener succeeds before this call returns, with no
        // check by a service.
        listener.onSuccess(null);
    }

    @Implementation
    protected void nativeOpenDocument(SyncOptions options, SyncDocumentObserver observer,
                                      SuccessListener<SyncDocument> listener) {
        if (state != SyncClient.ConnectionState.CONNECTED) {
            listener.onError(new ErrorInfo(ERROR_UNSUPPORTED, "client is " + state));
            return;
        }
        String name = options.getSidOrUniqueName();
        SyncService.Document document;
        synchronized (SyncService.class) {
            document = SyncService.find(name);
            switch (options.getOpenMode()) {
                case OPEN_EXISTING:
                    if (document == null) {
                        listener.onError(new ErrorInfo(SyncService.ERROR_NOT_FOUND, "no document " + name));
                        return;
                    }
                    break;
                case CREATE_NEW:
                    if (document != null) {
                        listener.onError(new ErrorInfo(SyncService.ERROR_ALREADY_EXISTS, "document exists: " + name));
                        return;
                    }
                    document = SyncService.create(name, null);
                    break;
                default:
                    if (document == null) {
                        document = SyncService.create(name, null);
                    }
                    break;
            }
            if (options.getTtl() != SyncOptions.INFINITE_DURATION) {
                // The ttl is only stored: nothing in this stub ever removes an expired document,
                // unlike the Sync service, which deletes a document once its ttl runs out.
                document.ttl = options.getTtl();
            }
            SyncService.Handle handle = new SyncService.Handle(document, realClient, observer);
            document.handles.add(handle);
            SyncDocument impl = ReflectionHelpers.callConstructor(documentImplClass(),
                    ClassParameter.from(long.class, handles.incrementAndGet()));
            ((ShadowSyncDocumentImpl) Shadow.extract(impl)).bind(handle);
            SyncService.post(() -> observer.onOpened(impl));
            listener.onSuccess(impl);
        }
    }

    @SuppressWarnings("unchecked")
    private Class<SyncDocument> documentImplClass() {
        try {
            return (Class<SyncDocument>) Class.forName("com.twilio.sync.SyncDocumentImpl", true,
                    realClient.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void nativeOpenList(SyncOptions options, SyncListObserver observer, SuccessListener<SyncList> listener) {
        listener.onError(new ErrorInfo(ERROR_UNSUPPORTED, "lists are not served by the stand-in"));
    }

    @Implementation
    protected void nativeOpenMap(SyncOptions options, SyncMapObserver observer, SuccessListener<SyncMap> listener) {
        listener.onError(new ErrorInfo(ERROR_UNSUPPORTED, "maps are not served by the stand-in"));
    }

    @Implementation
    protected void nativeOpenStream(SyncOptions options, SyncStreamObserver observer, SuccessListener<SyncStream> listener) {
        listener.onError(new ErrorInfo(ERROR_UNSUPPORTED, "streams are not served by the stand-in"));
    }

    @Implementation
    protected void nativeShutdown() {
        state = SyncClient.ConnectionState.DISCONNECTED;
        listener = null;
        SyncService.closeAll(realClient);
    }

    @Resetter
    public static void reset() {
        SyncService.reset();
    }
}
