package com.renvalin.fateyandroid.twilio.sync;

/**
 * Told the message of a failed or refused call health check.
 */
public interface HealthCheckListener {

    void onError(String message);

}
