/*
 * Gson-mapped pair of upstream and downlink bitrate values, held as longs.
 */
package com.renvalin.fateyandroid.twilio.model

import com.google.gson.annotations.SerializedName

class Bitrate(
    @field:SerializedName("upstream") val upstream: Long,
    @field:SerializedName("downlink") val downlink: Long
)
