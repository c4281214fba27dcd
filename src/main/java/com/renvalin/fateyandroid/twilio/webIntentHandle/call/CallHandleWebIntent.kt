/*
 * Empty intermediate base that groups call-related handlers under HandleWebIntent.
 */
package com.renvalin.fateyandroid.twilio.webIntentHandle.call

import com.renvalin.fateyandroid.twilio.webIntentHandle.HandleWebIntent

abstract class CallHandleWebIntent : HandleWebIntent() {
}
