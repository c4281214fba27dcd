/*
 * Stand-in for com.twilio.sync.EventContext of the Twilio Sync SDK, which no registry serves: the project's partial copy of the SDK
 * (src/main/java/com/twilio/sync) imports it. Tells an observer whether a change was made by this client (local).
 */
package com.twilio.sync;

public class EventContext {
    private final boolean local;

    public EventContext(boolean local) {
        this.local = local;
    }

    public boolean isLocal() {
        return local;
    }
}
