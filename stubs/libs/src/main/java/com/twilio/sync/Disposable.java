/*
 * Stand-in for com.twilio.sync.Disposable of the Twilio Sync SDK, which no registry serves: the project's partial copy of the SDK
 * (src/main/java/com/twilio/sync) imports it. An object holding native resources that dispose releases.
 */
package com.twilio.sync;

public interface Disposable {
    void dispose();
}
