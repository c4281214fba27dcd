/*
 * Stand-in for CancelledCallInvite of the Twilio Voice SDK (com.twilio.voice), written from the app's calls:
 * the caller hung up before the invite was answered.
 */
package com.twilio.voice;

public class CancelledCallInvite {
    CancelledCallInvite() {
    }
}
