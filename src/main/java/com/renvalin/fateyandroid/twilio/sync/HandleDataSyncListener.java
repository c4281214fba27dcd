/*
 * Callback through which sync handling reports a disconnect.
 */
package com.renvalin.fateyandroid.twilio.sync;

public interface HandleDataSyncListener {

    void disconnect();

}
