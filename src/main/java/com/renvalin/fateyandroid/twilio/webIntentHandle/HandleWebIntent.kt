/*
 * Base type for handlers built from an incoming URI, each of which does its work in run().
 */
package com.renvalin.fateyandroid.twilio.webIntentHandle

abstract class HandleWebIntent {
    abstract fun run()
}
