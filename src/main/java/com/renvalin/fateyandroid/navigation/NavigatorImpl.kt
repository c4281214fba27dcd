/*
 * Drives fragment navigation for one activity. replace commits a back-stacked transaction and runs
 * it at once, pop undoes the newest entry, and getTopFragment reads whatever currently sits in the
 * container. Neither changing call does anything once the FragmentManager has saved its state.
 */
package com.renvalin.fateyandroid.navigation

import androidx.annotation.AnimRes
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * ExtendedNavigator over the activity's support FragmentManager. Fragments go into containerId
 * (the activity's content view unless given) with the four transition animations.
 */
class NavigatorImpl(
    private val activity: FragmentActivity,
    @AnimRes private val enterAnim: Int = 0,
    @AnimRes private val exitAnim: Int = 0,
    @AnimRes private val popEnterAnim: Int = 0,
    @AnimRes private val popExitAnim: Int = 0,
    @IdRes private val containerId: Int = android.R.id.content
) : ExtendedNavigator {

    private var onBackPressListener: OnBackPressNavigatorListener? = null

    /**
     * A getter, so each use reads the activity's current supportFragmentManager.
     */
    private val fragmentManager
        get() = activity.supportFragmentManager

    override fun replace(fragment: Fragment) {
        // Committing after the state is saved would throw IllegalStateException, so the call is
        // dropped silently instead.
        if (fragmentManager.isStateSaved) return
        fragmentManager.beginTransaction()
            .setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim)
            .replace(containerId, fragment, fragment.javaClass.name)
            .addToBackStack(fragment.javaClass.name)
            .commit()
        // Runs the commit now, so a getTopFragment right after replace already returns the new
        // fragment.
        fragmentManager.executePendingTransactions()
    }

    override fun pop(): Boolean {
        if (fragmentManager.backStackEntryCount == 0 || fragmentManager.isStateSaved) return false
        // popBackStackImmediate runs the pop synchronously and returns whether anything was
        // popped.
        return fragmentManager.popBackStackImmediate()
    }

    override fun getTopFragment(): Fragment? = fragmentManager.findFragmentById(containerId)

    override fun onBackPressed() {
        // With no listener set, the back press is dropped here.
        onBackPressListener?.onBackPress()
    }

    override fun setOnBackPressListener(listener: OnBackPressNavigatorListener) {
        onBackPressListener = listener
    }
}
