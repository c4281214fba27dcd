/*
 * Replaces fragments keyed by their simple class name and finds the fragment behind the top back
 * stack entry. getCurrentFragment looks for a fragment whose tag equals the top entry's name,
 * which replaceFragmentAndAddToBackStack sets up; replaceFragment leaves its entry unnamed.
 */
package com.renvalin.fateyandroid.utils;

import android.app.ProgressDialog;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class Helpers {
    private static ProgressDialog sProgressDialog;
    public static void replaceFragment(FragmentManager f, int container, Fragment fragment) {
        if(f == null) return;
        FragmentTransaction tran =  f.beginTransaction();

        Fragment fragmentTemp = f.findFragmentByTag(fragment.getClass().getSimpleName());
        tran.replace(container, fragment, fragment.getClass().getSimpleName());
        // An unnamed entry makes getCurrentFragment return null while that entry is on top.
        tran.addToBackStack(null);
        tran.commitAllowingStateLoss();
    }

    public static Fragment getCurrentFragment(FragmentManager manager) {
        int index = manager.getBackStackEntryCount() ;
        if(index < 1) return null;
        String tag = manager.getBackStackEntryAt(index - 1).getName();
        if(!TextUtils.isEmpty(tag)) {
            return manager.findFragmentByTag(tag);
        }
        return null;
    }

    public static void replaceFragmentAndAddToBackStack(FragmentManager f, int container, Fragment fragment) {
        if(f == null) return;
        FragmentTransaction tran =  f.beginTransaction();

        boolean isFragmentExisted = f.findFragmentByTag(fragment.getClass().getSimpleName()) != null;
        if(isFragmentExisted){
            // The inclusive pop removes entries down to and including the newest one with this
            // name; it is queued before this transaction commits, so it runs first.
            f.popBackStack(fragment.getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        tran.replace(container, fragment, fragment.getClass().getSimpleName());
        tran.addToBackStack(fragment.getClass().getSimpleName());

        tran.commitAllowingStateLoss();
    }
}
