/*
 * Process-wide singleton that shows a non-cancelable loading dialog, inflated from layout_loading,
 * on a transparent window background. getInstance builds it from the first Context passed, and
 * later calls return that same instance whatever context they pass. show() and hidden() toggle
 * isShow so that repeated calls are no-ops. destroyLoadingDialog dismisses the dialog and drops
 * the singleton, so the next getInstance builds a new one.
 */
package com.renvalin.fateyandroid.twilio.base.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import com.renvalin.fateyandroid.R
import java.lang.ref.WeakReference

class LoadingDialog private constructor(private val context: Context?) {
    private var isShow = false

    private lateinit var dialog: AlertDialog

    init {
        context?.apply {
            if (!isShow) {
                val builder = AlertDialog.Builder(this)
                val layout = LayoutInflater.from(this).inflate(R.layout.layout_loading, null)
                builder.setView(layout)
                builder.setCancelable(false)
                dialog = builder.create()
                if (dialog.window != null) {
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
            }
        }
    }

    fun show() {
        // show() needs the stored context to be an Activity. The isFinishing check skips showing
        // on an Activity that is closing.
        val activity = context as Activity?
        if (!activity!!.isFinishing && !isShow) {
            isShow = true
            dialog.show()
        }
    }

    fun hidden() {
        // Both the flag and the real dialog state must agree before dismissing.
        if (isShow && dialog.isShowing) {
            isShow = false
            dialog.dismiss()
        }
    }

    fun destroyLoadingDialog() {
        if (instance != null)
            // This dismisses whether or not the dialog is showing, and it does not reset isShow,
            // because the instance is discarded.
            instance!!.dialog.dismiss()
        instance = null
    }

    companion object {
        private var instance: LoadingDialog? = null

        fun getInstance(context: Context): LoadingDialog {
            if (instance == null) {
                val reference = WeakReference(context)
                instance = LoadingDialog(reference.get())
            }
            return instance!!
        }
    }
}
