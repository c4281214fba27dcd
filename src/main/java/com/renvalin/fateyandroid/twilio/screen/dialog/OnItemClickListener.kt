/*
 * Single-method callback that ListPointPriceAdapter calls with the clicked row's adapter position.
 */
package com.renvalin.fateyandroid.twilio.screen.dialog

interface OnItemClickListener {
    fun onItemClick(position: Int)
}
