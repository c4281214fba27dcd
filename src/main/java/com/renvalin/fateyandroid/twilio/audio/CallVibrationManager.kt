/*
 * Declares the calls that start a call vibration and cancel it.
 */
package com.renvalin.fateyandroid.twilio.audio

interface CallVibrationManager {
    fun vibrate()
    fun stop()
}
