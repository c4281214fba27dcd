/*
 * Stand-in for com.twilio.sync.SyncStream of the Twilio Sync SDK, which no registry serves: the project's partial copy of the SDK
 * (src/main/java/com/twilio/sync) imports it. A message stream (implemented by SyncStreamImpl).
 */
package com.twilio.sync;

import org.json.JSONObject;

public interface SyncStream {
    String getSid();

    String getUniqueName();

    void publishMessage(JSONObject data, SuccessListener<String> listener);

    void setTtl(int ttl, SuccessListener<Void> listener);

    void removeStream(SuccessListener<Void> listener);

    interface Message {
        String getSid();

        JSONObject getData();
    }
}
