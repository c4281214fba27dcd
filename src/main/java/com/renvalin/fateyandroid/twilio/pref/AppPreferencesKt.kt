/*
 * Declares preference key strings that are private to this file, and JvmName names the generated
 * class AppPreferencesKt. The first key is the same string as the first-run key in AppPreferences.
 */
@file:JvmName("AppPreferencesKt")

package com.renvalin.fateyandroid.twilio.pref

private const val PREF_PARAM_IS_FIRST_TIME_MOSAIC = "PREF_PARAM_IS_FIRST_TIME_MOSAIC"
private const val PREF_PARAM_APOL_USER_INFO = "PREF_PARAM_APOL_USER_INFO"
private const val PREF_PARAM_VPHONE_USER_INFO = "PREF_PARAM_VPHONE_USER_INFO"
private const val PREF_PARAM_APOL_REGISTER = "PREF_PARAM_APOL_REGISTER"
private const val PREF_PARAM_VIDEO_SETTING = "PREF_PARAM_VIDEO_SETTING"
