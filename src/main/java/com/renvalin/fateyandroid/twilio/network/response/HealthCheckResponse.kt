/*
 * Gson-mapped health-check reply with an integer result and a message, read from the "result" and
 * "message" keys; Kotlin callers may omit message.
 */
package com.renvalin.fateyandroid.twilio.network.response

import com.google.gson.annotations.SerializedName
import com.renvalin.fateyandroid.data.network.model.ResponseData

class HealthCheckResponse(
    @SerializedName("result")
    val result: Int,
    @SerializedName("message")
    val message: String = ""
) : ResponseData()
