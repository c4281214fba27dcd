/*
 * Gson wrapper holding one Bitrate under the "bitrate" key.
 */
package com.renvalin.fateyandroid.twilio.model

import com.google.gson.annotations.SerializedName

class GenderBitrate(@field:SerializedName("bitrate") val bitrate: Bitrate)
