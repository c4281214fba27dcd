/*
 * Stand-in for com.twilio.sync.SyncMapIterator of the Twilio Sync SDK, which no registry serves: the project's partial copy of the SDK
 * (src/main/java/com/twilio/sync) imports it. Walks the items of a map (implemented by SyncMapIteratorImpl).
 */
package com.twilio.sync;

public interface SyncMapIterator {
    SyncMap.Item getItem();

    void requestNextItem(SuccessListener<SyncMapIterator> listener);
}
