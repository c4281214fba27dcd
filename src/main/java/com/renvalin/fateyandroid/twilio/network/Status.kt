/*
 * Three request states that callers can switch on: success, error or loading.
 */
package com.renvalin.fateyandroid.twilio.network

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
