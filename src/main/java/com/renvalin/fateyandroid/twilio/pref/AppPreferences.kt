/*
 * Wraps one private SharedPreferences file named APP_PREF that holds a first-run flag. init must
 * run before setFirstRun or getFirstRun, because preferences is a lateinit field and reading it
 * earlier throws UninitializedPropertyAccessException. setFirstRun writes with apply, so the
 * change is queued to disk asynchronously, and a read right after it still sees the new value in
 * memory.
 */
package com.renvalin.fateyandroid.twilio.pref

import android.content.Context
import android.content.SharedPreferences

/**
 * Centralized place for SharedPreferences to store app preferences
 */
internal object AppPreferences {

    /**
     * Pairs the key with its default, so getFirstRun returns false until a value has been stored.
     */
    private val IS_FIRST_RUN_PREF =
        Pair("PREF_PARAM_IS_FIRST_TIME_MOSAIC", false)

    private const val NAME = "APP_PREF"
    private const val MODE = Context.MODE_PRIVATE
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences(NAME, MODE)
    }

    private inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = edit()
        operation(editor)
        editor.apply()
    }

    fun setFirstRun(value: Boolean) {
        with(preferences.edit()) {
            putBoolean((IS_FIRST_RUN_PREF.first), value)
            apply()
        }
    }

    fun getFirstRun(): Boolean {
        return preferences.getBoolean(IS_FIRST_RUN_PREF.first, IS_FIRST_RUN_PREF.second)
    }

}
