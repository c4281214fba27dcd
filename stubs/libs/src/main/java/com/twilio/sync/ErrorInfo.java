/*
 * Stand-in for com.twilio.sync.ErrorInfo of the Twilio Sync SDK, which no registry serves: the project's partial copy of the SDK
 * (src/main/java/com/twilio/sync) imports it. What went wrong with an operation: a code and a message.
 */
package com.twilio.sync;

public class ErrorInfo {
    private final int code;
    private final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
