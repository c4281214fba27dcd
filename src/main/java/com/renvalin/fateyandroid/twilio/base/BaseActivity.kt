/*
 * Base activity for the call screens. It binds a ViewModel of the class a subclass names and a
 * navigator with fixed fragment animations. onCreate routes back presses through the navigator to
 * whichever video, voice or incoming fragment is on top, then obtains the ViewModel and observes
 * messageError to show an alert. Helper methods set or clear window flags that wake the screen
 * over the lock screen, a guard flag keeps on and off calls balanced, and isDoubleClick throttles
 * taps to one per 500 ms. BaseDialog is cleared when the activity is destroyed.
 */
package com.renvalin.fateyandroid.twilio.base

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.renvalin.fateyandroid.R
import com.renvalin.fateyandroid.navigation.ExtendedNavigator
import com.renvalin.fateyandroid.navigation.NavigatorImpl
import com.renvalin.fateyandroid.navigation.OnBackPressNavigatorListener
import com.renvalin.fateyandroid.twilio.base.dialog.BaseDialog
import com.renvalin.fateyandroid.twilio.screen.incoming.IncomingFragment
import com.renvalin.fateyandroid.twilio.screen.video.VideoCallFragment
import com.renvalin.fateyandroid.twilio.screen.voice.VoiceCallFragment

abstract class BaseActivity<V : BaseViewModel> : AppCompatActivity() {
    lateinit var viewModel: V
    // navigator
    val navigator: ExtendedNavigator by lazy {
        NavigatorImpl(
            activity = this,
            enterAnim = R.anim.fragment_enter,
            exitAnim = R.anim.fragment_exit,
            popEnterAnim = R.anim.fragment_pop_enter,
            popExitAnim = R.anim.fragment_pop_exit
        )
    }

    abstract val viewModelClass: Class<V>

    @LayoutRes
    protected abstract fun layoutId(): Int

    private var lastTimeClick: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses reach the top fragment only when it is one of the three call fragments, and
        // for any other fragment nothing happens here.
        navigator.setOnBackPressListener(object : OnBackPressNavigatorListener {
            override fun onBackPress() {
                when (val fragment = navigator.getTopFragment()) {
                    is VideoCallFragment -> {
                        fragment.onBackPress()
                    }
                    is VoiceCallFragment -> {
                        fragment.onBackPress()
                    }
                    is IncomingFragment -> {
                        fragment.onBackPress()
                    }
                }
            }
        })

        // viewModelClass must be available before super.onCreate reaches this line, because
        // viewModel is lateinit and reading it earlier throws.
        viewModel = ViewModelProviders.of(this).get(viewModelClass)

        // A String is shown as it is, and an Int is treated as a string resource id, where an
        // unknown id gives an empty message. Empty messages show no dialog. After a dialog is
        // shown the value is reset to empty, so that LiveData does not deliver the same message
        // again to a new observer, for example after rotation.
        viewModel.messageError.observe(this) { objects: Any? ->
            var message = ""
            when (objects) {
                is String -> {
                    message = objects
                }
                is Int -> {
                    try {
                        message = getString(objects as Int)
                    } catch (e: Exception) {
                        message = ""
                    }
                }
            }
            if (!TextUtils.isEmpty(message)) {
                showAlertDialog(message)
                viewModel.messageError.value = ""
            }
        }
    }

    fun showDialogErrorPermissionVideoCall() {
        BaseDialog(this)
            .setMessage("カメラ|マイクが許可されていません")
            .setOnDismiss(object : BaseDialog.OnDialogListener {
                override fun onDismiss() {
                    viewModel.messageError.value = ""
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok, object : BaseDialog.OnDialogItemListener {
                override fun onClickItem() {
                    // Opens the system settings page for this app so the user can grant the camera
                    // and microphone permissions there.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
            }).show()
    }

    private var isTurnScreenOnAndLockOff = false

    fun turnScreenOn() {
        // The guard flag stops the same window flags from being added twice in a row, or cleared
        // when they were never set.
        if (!isTurnScreenOnAndLockOff) {
            turnScreenOnAndKeyguardOff()
            isTurnScreenOnAndLockOff = true
        }
    }

    fun turnScreenOff() {
        if (isTurnScreenOnAndLockOff) {
            turnScreenOffAndKeyguardOn()
            isTurnScreenOnAndLockOff = false
        }
    }

    fun turnScreenOnAndKeyguardOff() {
        // These flags keep the screen on, show the window over the lock screen, turn the display
        // on and dismiss a non-secure keyguard.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        )
    }

    fun turnScreenOffAndKeyguardOn() {
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        )
    }

    fun isDoubleClick(): Boolean {
        val currentTimeClick = System.currentTimeMillis()
        // The first call always returns false because lastTimeClick starts at 0. For example, taps
        // at T and T+300 ms give false and then true, and the rejected tap does not update
        // lastTimeClick, so a tap at T+600 ms is accepted because 600 >= 500.
        if (currentTimeClick - lastTimeClick >= 500) {
            lastTimeClick = currentTimeClick
            return false
        }
        return true
    }

    private fun showAlertDialog(message: String) {
        BaseDialog(this)
            .setMessage(message)
            .setOnDismiss(object : BaseDialog.OnDialogListener {
                override fun onDismiss() {
                    viewModel.messageError.value = ""
                }
            }).setPositiveButton(R.string.ok_jp, null).show()
    }

    /**
     * Back handling goes entirely to the navigator, and the platform default is never called.
     */
    override fun onBackPressed() {
        navigator.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        BaseDialog.clear()
    }
}
