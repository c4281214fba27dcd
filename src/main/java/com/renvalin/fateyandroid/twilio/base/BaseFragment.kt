/*
 * Base fragment that creates its own fragment-scoped ViewModel in onCreate and inflates layoutId
 * without attaching it to the container. It forwards permission dialogs, double-click checks and
 * screen wake calls to the hosting BaseActivity. Each forwarding helper does nothing, or returns
 * false, when the fragment is detached or hosted by another type of activity.
 */
package com.renvalin.fateyandroid.twilio.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.renvalin.fateyandroid.navigation.ExtendedNavigator

abstract class BaseFragment<V : BaseViewModel> : Fragment() {
    lateinit var viewModel: V
    abstract fun viewModelClass(): Class<V>
    abstract val layoutId: Int

    // navigator
    val navigator: ExtendedNavigator by lazy { (activity as BaseActivity<*>?)!!.navigator }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(viewModelClass())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId, container, false)
    }

    fun showDialogErrorPermissionVideoCall() {
        if (activity != null && activity is BaseActivity<*>) {
            (activity as BaseActivity<*>?)!!.showDialogErrorPermissionVideoCall()
        }
    }

    fun isDoubleClick(): Boolean {
        return if (activity == null) {
            false
        } else if (activity is BaseActivity<*>) {
            (activity as BaseActivity<*>?)!!.isDoubleClick()
        } else false
    }

    fun turnScreenOn() {
        if (activity is BaseActivity<*>) {
            (activity as BaseActivity<*>).turnScreenOn()
        }
    }

    fun turnScreenOff() {
        if (activity is BaseActivity<*>) {
            (activity as BaseActivity<*>).turnScreenOff()
        }
    }
}
