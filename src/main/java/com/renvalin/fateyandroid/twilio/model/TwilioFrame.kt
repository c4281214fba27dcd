/*
 * Holds one video frame's raw bytes with its width, height and rotation.
 */
package com.renvalin.fateyandroid.twilio.model

class TwilioFrame(val data: ByteArray, val width: Int, val height: Int, val rotation: Int)
