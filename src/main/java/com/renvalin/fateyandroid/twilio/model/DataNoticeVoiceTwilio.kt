/*
 * Holds the state of an incoming voice-call notice: the CallInvite, tokens, document name and
 * opening flag. It lives in one shared mutable instance that getInstance returns.
 */
package com.renvalin.fateyandroid.twilio.model

import com.twilio.voice.CallInvite

class DataNoticeVoiceTwilio private constructor() {
    var callInvite: CallInvite? = null
    var accessToken: String? = null
    var webToken: String? = null
    var documentName: String? = null
    var isOpeningCalling: Boolean = false

    companion object {
        @JvmStatic
        fun getInstance(): DataNoticeVoiceTwilio {
            return Holder.instance
        }
    }

    private object Holder {
        val instance = DataNoticeVoiceTwilio()
    }
}
