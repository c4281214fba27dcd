package com.renvalin.fateyandroid.twilio.network.response

import com.google.gson.annotations.SerializedName
import com.renvalin.fateyandroid.data.network.model.ResponseData

/**
 * Answer to entering a call room: "intent" is the app URI that starts the call.
 */
class EnterRoomResponse(
    @SerializedName("intent")
    val intent: String? = null
) : ResponseData()
