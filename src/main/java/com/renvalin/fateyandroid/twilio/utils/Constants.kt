package com.renvalin.fateyandroid.twilio.utils

class Constants {
    /**
     * Which call screen an intent to TwilioMainActivity asks for; NONE when its action names none.
     */
    enum class TypeIntentApp {
        NONE,
        VOICE,
        VIDEO
    }
}
