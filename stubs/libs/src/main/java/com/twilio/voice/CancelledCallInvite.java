/*
 * Stand-in for CancelledCallInvite of the Twilio Voice SDK (com.twilio.voice), written from the app's calls:
 * the caller hung up before the invite was answered.
 */
package com.twilio.voice;

public class CancelledCallInvite {
    private final String callSid;
    private final String from;

    CancelledCallInvite(String callSid, String from) {
        this.callSid = callSid;
        this.from = from;
    }

    public String getCallSid() {
        return callSid;
    }

    public String getFrom() {
        return from;
    }
}
