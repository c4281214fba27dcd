/*
 * Gson-mapped video settings: width, height, framerate and bitrate, read from the lowercase JSON
 * keys.
 */
package com.renvalin.fateyandroid.twilio.model

import com.google.gson.annotations.SerializedName

class VideoQuality(
    @field:SerializedName("width") val vWidth: Int,
    @field:SerializedName("height") val vHeight: Int,
    @field:SerializedName("framerate") val frameRate: Int,
    @field:SerializedName("bitrate") val bitRate: Int
)
