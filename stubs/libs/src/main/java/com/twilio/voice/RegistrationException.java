/*
 * Stand-in for RegistrationException of the Twilio Voice SDK (com.twilio.voice), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * Why a push registration was refused.
 */
package com.twilio.voice;

public class RegistrationException extends Exception {
    public RegistrationException(String message) {
        super(message);
    }
}
