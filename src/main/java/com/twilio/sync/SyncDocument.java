/*
 * Declares a shared JSON document that can be replaced, changed through a mutator, given a
 * time-to-live or removed; each change reports its result through a SuccessListener, and Metadata
 * carries a per-write time-to-live.
 */
package com.twilio.sync;

import java.util.Date;

import org.json.JSONObject;

public interface SyncDocument {
    /**
     * Document expiration duration in seconds indicating that it should never expire.
     */
    int INFINITE_DURATION = 0;

    void setData(JSONObject data, SuccessListener<JSONObject> listener);
    void setData(JSONObject data, Metadata arguments, SuccessListener<JSONObject> listener);
    void mutateData(SyncMutator mutator, SuccessListener<JSONObject> listener);
    void mutateData(SyncMutator mutator, Metadata arguments, SuccessListener<JSONObject> listener);
    void setTtl(int ttl, SuccessListener<Void> listener);
    void removeDocument(SuccessListener<Void> listener);

    String getSid();
    String getUniqueName();
    JSONObject getData();
    Date getDateUpdated();

    interface Metadata {
        /**
         * Delegates to the implementation class, so callers build Metadata without seeing
         * MetadataImpl.
         */
        static Metadata withTtl(final int ttl) {
            return SyncDocumentImpl.MetadataImpl.withTtl(ttl);
        }
    }

}
