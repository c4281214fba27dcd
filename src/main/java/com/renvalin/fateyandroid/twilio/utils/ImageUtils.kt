/*
 * Extension functions that have Glide load a drawable resource or a URL straight into the
 * receiving ImageView, the URL variant with a placeholder and an optional circle crop.
 */
package com.renvalin.fateyandroid.twilio.utils

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

fun ImageView.loadImage(resDrawable: Int) {
    Glide.with(this).load(resDrawable).into(this)
}

fun ImageView.loadImage(
    urlImage: String,
    placeHolder: Int,
    isCircle: Boolean = false
) {

    // Circle crop and placeholder are combined in one RequestOptions; otherwise only the
    // placeholder is applied.
    if (isCircle) {
        Glide.with(this).load(urlImage)
            .apply(RequestOptions.circleCropTransform().placeholder(placeHolder))
            .into(this)
    } else {
        Glide.with(this)
            .load(urlImage)
            .apply(RequestOptions().placeholder(placeHolder))
            .into(this)
    }
}
