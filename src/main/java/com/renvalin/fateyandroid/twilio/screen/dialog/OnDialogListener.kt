/*
 * Callbacks that a dialog host implements: one for closing the popup, one that receives a chosen
 * item position.
 */
package com.renvalin.fateyandroid.twilio.screen.dialog

interface OnDialogListener {
    fun onClosePopup()
    fun onItemPoint(position: Int)
}
