/*
 * Stand-in for MessageListener of the Twilio Voice SDK (com.twilio.voice), written from the app's calls:
 * what Voice.handleMessage reports for a call push.
 */
package com.twilio.voice;

public interface MessageListener {
    void onCallInvite(CallInvite callInvite);

    void onCancelledCallInvite(CancelledCallInvite cancelledCallInvite, CallException callException);
}
