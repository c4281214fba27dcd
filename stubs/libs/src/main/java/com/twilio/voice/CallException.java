/*
 * Stand-in for CallException of the Twilio Voice SDK (com.twilio.voice), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * An error of a call, with a code and an explanation.
 */
package com.twilio.voice;

public class CallException extends Exception {
    public static final int EXCEPTION_INVALID_ACCESS_TOKEN = 20101;

    private final int errorCode;
    private final String explanation;

    public CallException(int errorCode, String message, String explanation) {
        super(message);
        this.errorCode = errorCode;
        this.explanation = explanation;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getExplanation() {
        return explanation;
    }
}
