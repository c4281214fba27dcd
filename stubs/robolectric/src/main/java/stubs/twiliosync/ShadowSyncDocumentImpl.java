/*
 * Part of the stand-in for the native layer of the Twilio Sync SDK: a Robolectric shadow of SyncDocumentImpl
 * (the project's copy), bound to one open handle of an in-process SyncService document. Writes go to the
 * service, which tells every observer of the document; the listener gets the stored data.
 */
package stubs.twiliosync;

import com.twilio.sync.SuccessListener;
import com.twilio.sync.SyncDocument;
import com.twilio.sync.SyncMutator;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Date;

@Implements(className = "com.twilio.sync.SyncDocumentImpl", isInAndroidSdk = false)
public class ShadowSyncDocumentImpl {
    private SyncService.Handle handle;

    void bind(SyncService.Handle handle) {
        this.handle = handle;
    }

    @Implementation
    protected void nativeSetData(JSONObject data, SyncDocument.Metadata arguments, SuccessListener<JSONObject> listener) {
        SyncService.write(handle.document, data, handle.client);
        listener.onSuccess(SyncService.copy(data));
    }

    @Implementation
    protected void nativeMutateData(SyncMutator mutator, SyncDocument.Metadata arguments,
                                    SuccessListener<JSONObject> listener) {
        JSONObject result = mutator.onApplied(SyncService.copy(handle.document.data));
        if (result == null) {
            listener.onSuccess(SyncService.copy(handle.document.data));
            return;
        }
        nativeSetData(result, arguments, listener);
    }

    @Implementation
    protected void nativeSetTtl(int ttl, SuccessListener<Void> listener) {
        handle.document.ttl = ttl;
        listener.onSuccess(null);
    }

    @Implementation
    protected void nativeRemoveDocument(SuccessListener<Void> listener) {
        SyncService.remove(handle.document, handle.client);
        listener.onSuccess(null);
    }

    @Implementation
    protected void nativeDispose() {
        SyncService.close(handle);
    }

    @Implementation
    protected String getSid() {
        return handle.document.sid;
    }

    @Implementation
    protected String getUniqueName() {
        return handle.document.uniqueName;
    }

    @Implementation
    protected JSONObject getData() {
        synchronized (SyncService.class) {
            return SyncService.copy(handle.document.data);
        }
    }

    @Implementation
    protected Date getDateUpdated() {
        return handle.document.dateUpdated;
    }
}
