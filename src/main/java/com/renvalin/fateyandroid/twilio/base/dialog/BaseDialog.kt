/*
 * Chainable wrapper around AlertDialog.Builder: each setter configures the builder and returns
 * this, and show() creates and displays the dialog from the builder's state at that moment, so
 * setters must come first. The companion's isShown flag and shownDialog reference are shared by
 * every BaseDialog. While one is up, show() on any other instance does nothing. Button clicks,
 * cancel listeners and dismiss listeners all call clear() to release that flag. The dismiss paths
 * release it only when the dismissed dialog is still the one recorded as shown.
 */
package com.renvalin.fateyandroid.twilio.base.dialog

import android.app.AlertDialog
import android.content.Context

class BaseDialog(private var context: Context) {
    /**
     * Listener item click
     */
    interface OnDialogItemListener {
        fun onClickItem()
    }

    /**
     * Listener dialog
     */
    interface OnDialogListener {
        fun onDismiss()
    }

    private lateinit var dialog: AlertDialog
    /**
     * This is the default dismiss listener. setOnDismiss replaces it, which is why that method
     * repeats the same identity check.
     */
    private var builder: AlertDialog.Builder = AlertDialog.Builder(context)
        .setOnDismissListener { if (it === shownDialog) clear() }

    /**
     * Set title dialog
     * @param title
     */
    fun setTitle(title: String): BaseDialog {
        builder.setTitle(title)
        return this
    }

    /**
     * Set title
     */
    fun setTitle(title: Int): BaseDialog {
        builder.setTitle(title)
        return this
    }

    /**
     * Set message
     * @param message
     */
    fun setMessage(message: String): BaseDialog {
        builder.setMessage(message)
        return this
    }

    /**
     * Set message
     * @param message
     */
    fun setMessage(message: Int): BaseDialog {
        builder.setMessage(message)
        return this
    }

    /**
     * Set positive button
     * @param label
     * @param listener
     */
    fun setPositiveButton(
        label: String,
        listener: OnDialogItemListener?
    ): BaseDialog {
        // Each button cancels the dialog, releases the shared flag and only then calls the
        // listener, so the listener may show another BaseDialog right away.
        builder.setPositiveButton(label) { dialog, which ->
            dialog.cancel()
            clear()
            listener?.onClickItem()
        }
        return this
    }

    /**
     * Set positive button
     * @param label
     * @param listener
     */
    fun setPositiveButton(
        label: Int,
        listener: OnDialogItemListener?
    ): BaseDialog {
        builder.setPositiveButton(label) { dialog, which ->
            dialog.cancel()
            clear()
            listener?.onClickItem()
        }
        return this
    }

    /**
     * Set negative button
     * @param label
     * @param listener
     */
    fun setNegativeButton(
        label: String,
        listener: OnDialogItemListener?
    ): BaseDialog {
        builder.setNegativeButton(label) { dialog, which ->
            dialog.cancel()
            clear()
            listener?.onClickItem()
        }
        return this
    }

    /**
     * Set negative button
     * @param label
     * @param listener
     */
    fun setNegativeButton(
        label: Int,
        listener: OnDialogItemListener?
    ): BaseDialog {
        builder.setNegativeButton(label) { dialog, which ->
            dialog.cancel()
            clear()
            listener?.onClickItem()
        }
        return this
    }

    /**
     * Set cancelable
     * @param isCancelable
     */
    fun setCancelable(isCancelable: Boolean): BaseDialog {
        builder.setCancelable(isCancelable)

        // Without this, a back-press cancel would leave isShown true and block every later show().
        builder.setOnCancelListener {
            clear()
        }

        return this
    }

    /**
     * Set cancelable
     * @param isCancelable
     */
    fun setCancelable(
        isCancelable: Boolean,
        listener: OnDialogItemListener?
    ): BaseDialog {
        builder.setCancelable(isCancelable)

        // The listener runs on a cancel as well, so callers see a back-press cancel the same way
        // as a button press.
        builder.setOnCancelListener {
            it.cancel()
            clear()
            listener?.onClickItem()
        }

        return this
    }

    /**
     * Set on dismiss
     */
    fun setOnDismiss(listener: OnDialogListener?): BaseDialog {
        // Dismissing also resets the shared flag, unless another BaseDialog has been shown since.
        builder.setOnDismissListener {
            // For example, dialog A is closed by a button (which calls clear), then dialog B is
            // shown. When A's dismiss callback arrives, shownDialog is B, so B's flag is kept.
            if (it === shownDialog) clear()
            listener?.onDismiss()
        }
        return this
    }

    /**
     * Show
     */
    fun show() {
        // A call made while another BaseDialog is showing is dropped, not queued.
        if (!isShown) {
            dialog = builder.create()
            // A touch outside never closes the dialog; setCancelable only governs back-press
            // cancelling.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            forceShown()
            // This is recorded so dismiss listeners can tell whether they belong to the dialog
            // currently shown.
            shownDialog = dialog
        }
    }

    companion object {
        private var isShown = false

        private var shownDialog: AlertDialog? = null

        /**
         * Force shown
         */
        private fun forceShown() {
            isShown = true
        }

        /**
         * Clear
         */
        fun clear() {
            // This is public so callers can release the flag directly.
            isShown = false
            shownDialog = null
        }
    }
}
