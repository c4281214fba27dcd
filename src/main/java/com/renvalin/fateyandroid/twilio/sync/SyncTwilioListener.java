/*
 * Notified once the call's Sync document has opened successfully.
 */
package com.renvalin.fateyandroid.twilio.sync;

public interface SyncTwilioListener {
    void onLoadSuccess();
}
