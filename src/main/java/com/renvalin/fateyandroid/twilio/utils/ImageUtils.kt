package com.renvalin.fateyandroid.twilio.utils

import android.widget.ImageView

import com.bumptech.glide.Glide

fun ImageView.loadImage(resDrawable: Int) {
    Glide.with(this).load(resDrawable).into(this)
}

fun ImageView.loadImage(
    urlImage: String,
    placeHolder: Int,
    isCircle: Boolean = false
) {

    if (isCircle) {
        Glide.with(this).load(urlImage).into(this)
    } else {
        Glide.with(this)
            .load(urlImage)
            .into(this)
    }
}
