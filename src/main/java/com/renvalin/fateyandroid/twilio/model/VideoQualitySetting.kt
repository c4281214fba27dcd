/*
 * Gson-mapped quality profile with high and low video settings and separate bitrates for male and
 * female.
 */
package com.renvalin.fateyandroid.twilio.model

import com.google.gson.annotations.SerializedName

class VideoQualitySetting(
    @field:SerializedName("high") val highQuality: VideoQuality,
    @field:SerializedName("low") val lowQuality: VideoQuality,
    @field:SerializedName("male") val male: GenderBitrate,
    @field:SerializedName("female") val female: GenderBitrate,
)
