/*
 * Stand-in for com.twilio.sync.SyncListIterator of the Twilio Sync SDK, which no registry serves: the project's partial copy of the SDK
 * (src/main/java/com/twilio/sync) imports it. Walks the items of a list (implemented by SyncListIteratorImpl).
 */
package com.twilio.sync;

public interface SyncListIterator {
    SyncList.Item getItem();

    void requestNextItem(SuccessListener<SyncListIterator> listener);
}
