package com.renvalin.fateyandroid.twilio.utils

/**
 * Call constants shared by the call screens, services and the server API.
 */
class ConstantTwilio {
    /**
     * valueKind is the server's calling kind: 1 video, 2 voice.
     */
    enum class CallKind(val valueKind: Int) {
        VIDEO(1),
        VOICE(2)
    }

    enum class CallType {
        INCOMING,
        OUTGOING
    }
}
