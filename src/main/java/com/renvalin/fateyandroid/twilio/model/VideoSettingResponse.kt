/*
 * Gson-mapped response body that carries the video quality setting from the "videoQualitySetting"
 * JSON key.
 */
package com.renvalin.fateyandroid.twilio.model

import com.google.gson.annotations.SerializedName
import com.renvalin.fateyandroid.data.network.model.ResponseData

class VideoSettingResponse(
    @SerializedName("videoQualitySetting")
    val qualitySetting: VideoQualitySetting
) : ResponseData()
