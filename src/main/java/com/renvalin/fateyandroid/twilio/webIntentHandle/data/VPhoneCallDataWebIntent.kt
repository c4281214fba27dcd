/*
 * Holds the raw query values of an enter_room URI, each nullable; the last four default to null
 * when they are not passed.
 */
package com.renvalin.fateyandroid.twilio.webIntentHandle.data

class VPhoneCallDataWebIntent(
    val accessToken: String?,
    val site_destinction: String?,
    val user_id: String?,
    val gender: String?,
    val callKind: String?,
    val targerId: String?,
    val handleName: String?,

    val roomName: String? = null,
    val twilioAccessToken: String? = null,
    val documentName: String? = null,
    val documentSid: String? = null
)
