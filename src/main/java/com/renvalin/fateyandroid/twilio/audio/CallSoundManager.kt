/*
 * Declares the calls that start the incoming or outgoing call tone and stop it.
 */
package com.renvalin.fateyandroid.twilio.audio

internal const val TAG = "CallSoundManager"

interface CallSoundManager {
    fun playIncommingSound()
    fun playOutgoingSound()
    fun stopSound()
}
