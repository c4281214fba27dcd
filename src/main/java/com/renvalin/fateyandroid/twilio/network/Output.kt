/*
 * Result wrapper: a call yields either a non-null value in Success or an Exception in Error.
 */
package com.renvalin.fateyandroid.twilio.network

sealed class Output<out T : Any> {
    data class Success<out T : Any>(val output: T) : Output<T>()
    data class Error(val exception: Exception) : Output<Nothing>()
}
