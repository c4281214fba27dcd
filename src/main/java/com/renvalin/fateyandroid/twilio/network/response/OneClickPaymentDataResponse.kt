/*
 * Response whose "is_oneclick" JSON key arrives as an Int, not a Boolean, and is kept in
 * isOneClick.
 */
package com.renvalin.fateyandroid.twilio.network.response

import com.google.gson.annotations.SerializedName
import com.renvalin.fateyandroid.data.network.model.ResponseData

class OneClickPaymentDataResponse(
	@SerializedName("is_oneclick")
	val isOneClick: Int
) : ResponseData()
