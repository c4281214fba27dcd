package com.renvalin.fateyandroid.twilio

/**
 * File-private, so it never clashes with the internal TAG in the audio package.
 */
private const val TAG = "TwilioActivity"
