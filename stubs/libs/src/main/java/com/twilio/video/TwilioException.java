/*
 * Stand-in for TwilioException of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * An error of the room, with a code and an explanation.
 */
package com.twilio.video;

public class TwilioException extends Exception {
    public static final int ACCESS_TOKEN_INVALID_EXCEPTION = 20101;

    private final int code;
    private final String explanation;

    public TwilioException(int code, String message, String explanation) {
        super(message);
        this.code = code;
        this.explanation = explanation;
    }

    public int getCode() {
        return code;
    }

    public String getExplanation() {
        return explanation;
    }
}
