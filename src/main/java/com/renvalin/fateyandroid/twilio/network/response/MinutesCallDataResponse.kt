/*
 * Gson-mapped call-time data: minutes, seconds and callable seconds, where the last comes from the
 * all-lowercase "callableseconds" key.
 */
package com.renvalin.fateyandroid.twilio.network.response

import com.google.gson.annotations.SerializedName
import com.renvalin.fateyandroid.data.network.model.ResponseData

class MinutesCallDataResponse(
	@SerializedName("minutes")
	val minutes: Int,
	@SerializedName("seconds")
	val seconds: Int,
	@SerializedName("callableseconds")
	val callableSeconds: Int
) : ResponseData()
