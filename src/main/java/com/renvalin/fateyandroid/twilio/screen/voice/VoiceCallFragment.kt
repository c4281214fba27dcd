package com.renvalin.fateyandroid.twilio.screen.voice

/**
 * Argument key for the call params; the handle name is read from the NickName custom parameter.
 */
const val KEY_PARAMS_VOICE_CALL = "KEY_PARAMS_VOICE_CALL"
const val CUSTOM_PARAM_HANDLE_NAME = "NickName"
