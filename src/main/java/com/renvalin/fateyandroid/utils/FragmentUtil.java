/*
 * Runs fragment transactions on a FragmentActivity's support FragmentManager: each method begins
 * one transaction, adds, replaces or removes a fragment in the container layoutId, and commits
 * with commitAllowingStateLoss. The add and replace variants differ only in whether they set
 * custom slide animations and whether the transaction goes onto the back stack. The three-argument
 * overloads pass the fragment's fully qualified class name as the tag, which getFragment can later
 * look up. The fragment parameter is typed Object and cast to Fragment, so any other type throws
 * ClassCastException.
 */
package com.renvalin.fateyandroid.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvalin.fateyandroid.R;

/**
 * Fragment Utils
 */
public class FragmentUtil {

    /**
     * Tag and back stack name both default to the fragment's full class name; a null fragment
     * throws NullPointerException here.
     */
    public static void replaceFragment(FragmentActivity activity, int layoutId, Object fragment) {
        replaceFragment(activity, layoutId, fragment, fragment.getClass().getName());
    }

    public static void replaceFragment(FragmentActivity activity, int layoutId, Object fragment, String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction replace = manager.beginTransaction();
        // The null branch is reached only when a caller passes null explicitly, and it falls back
        // to the same class-name tag the short overload uses.
        if (tag == null) {
            // replace removes every fragment currently added to that container before adding this
            // one.
            replace.replace(layoutId, (Fragment) fragment, ((Fragment) fragment).getClass().getName());
        } else {
            replace.replace(layoutId, (Fragment) fragment, tag);
        }
        // commitAllowingStateLoss does not throw if the activity has already saved its state; the
        // change runs asynchronously and can be lost if the activity is later restored from that
        // saved state.
        replace.commitAllowingStateLoss();
    }

    public static void replaceFragment_Animation(FragmentActivity activity, int layoutId, Object fragment) {
        replaceFragment_Animation(activity, layoutId, fragment, fragment.getClass().getName());
    }

    public static void replaceFragment_Animation(FragmentActivity activity, int layoutId, Object fragment, String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction replace = manager.beginTransaction();
        // Resource order is enter, exit, popEnter, popExit; the pop pair plays only when this
        // transaction is reversed by popping the back stack.
        replace.setCustomAnimations(
                R.anim.trans_left_in, R.anim.trans_left_out,
                R.anim.trans_right_in, R.anim.trans_right_out);
        if (tag == null) {
            replace.replace(layoutId, (Fragment) fragment, ((Fragment) fragment).getClass().getName());
        } else {
            replace.replace(layoutId, (Fragment) fragment, tag);
        }
        replace.commitAllowingStateLoss();
    }

    public static void replaceFragment_BackStack(FragmentActivity activity, int layoutId, Object fragment) {
        replaceFragment_BackStack(activity, layoutId, fragment, fragment.getClass().getName());
    }

    public static void replaceFragment_BackStack(FragmentActivity activity, int layoutId, Object fragment, String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction replace = manager.beginTransaction();
        // The back stack entry is named after the tag, so popBackStack by that name, or
        // Helpers.getCurrentFragment, can find this fragment.
        if (tag == null) {
            replace.replace(layoutId, (Fragment) fragment, ((Fragment) fragment).getClass().getName())
                    .addToBackStack(fragment.getClass().getName());
        } else {
            replace.replace(layoutId, (Fragment) fragment, tag)
                    .addToBackStack(tag);
        }
        replace.commitAllowingStateLoss();
    }

    public static void replaceFragment_BackStack_Animation(FragmentActivity activity, int layoutId, Object fragment) {
        replaceFragment_BackStack_Animation(activity, layoutId, fragment, fragment.getClass().getName());
    }

    public static void replaceFragment_BackStack_Animation(FragmentActivity activity, int layoutId, Object fragment, String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction replace = manager.beginTransaction();
        // Uses the frag_trans_* resource set, while the other animated variants use trans_*.
        replace.setCustomAnimations(
                R.anim.frag_trans_left_in, R.anim.frag_trans_left_out,
                R.anim.frag_trans_right_in, R.anim.frag_trans_right_out);
        if (tag == null) {
            replace.replace(layoutId, (Fragment) fragment, ((Fragment) fragment).getClass().getName())
                    .addToBackStack(fragment.getClass().getName());
        } else {
            replace.replace(layoutId, (Fragment) fragment, tag)
                    .addToBackStack(tag);
        }
        replace.commitAllowingStateLoss();
    }

    /**
     * add keeps fragments already in the container and places this one's view above them in the
     * same layout.
     */
    public static void addFragment(FragmentActivity activity, int layoutId, Object fragment) {
        addFragment(activity, layoutId, fragment, fragment.getClass().getName());
    }

    public static void addFragment(FragmentActivity activity, int layoutId, Object fragment, String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction replace = manager.beginTransaction();
        if (tag == null) {
            replace.add(layoutId, (Fragment) fragment, ((Fragment) fragment).getClass().getName());
        } else {
            replace.add(layoutId, (Fragment) fragment, tag);
        }
        replace.commitAllowingStateLoss();
    }

    public static void addFragment_Animation(FragmentActivity activity, int layoutId, Object fragment) {
        addFragment_Animation(activity, layoutId, fragment, fragment.getClass().getName());
    }

    public static void addFragment_Animation(FragmentActivity activity, int layoutId, Object fragment, String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction replace = manager.beginTransaction();
        replace.setCustomAnimations(
                R.anim.trans_left_in, R.anim.trans_left_out,
                R.anim.trans_right_in, R.anim.trans_right_out);
        if (tag == null) {
            replace.add(layoutId, (Fragment) fragment, ((Fragment) fragment).getClass().getName());
        } else {
            replace.add(layoutId, (Fragment) fragment, tag);
        }
        replace.commitAllowingStateLoss();
    }

    public static void addFragment_BackStack(FragmentActivity activity, int layoutId, Object fragment) {
        addFragment_BackStack(activity, layoutId, fragment, fragment.getClass().getName());
    }

    public static void addFragment_BackStack(FragmentActivity activity, int layoutId, Object fragment, String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction replace = manager.beginTransaction();
        if (tag == null) {
            replace.add(layoutId, (Fragment) fragment, ((Fragment) fragment).getClass().getName())
                    .addToBackStack(fragment.getClass().getName());
        } else {
            replace.add(layoutId, (Fragment) fragment, tag)
                    .addToBackStack(tag);
        }
        replace.commitAllowingStateLoss();
    }

    /**
     * Has no tag parameter, so the tag and the back stack name are always the class name.
     */
    public static void addFragment_BackStack_Animation(FragmentActivity activity, int layoutId, Object fragment) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction replace = manager.beginTransaction();
        replace.setCustomAnimations(
                R.anim.trans_left_in, R.anim.trans_left_out,
                R.anim.trans_right_in, R.anim.trans_right_out);
        replace.add(layoutId, (Fragment) fragment, ((Fragment) fragment).getClass().getName())
                .addToBackStack(fragment.getClass().getName());
        replace.commitAllowingStateLoss();
    }

    public static void addFragment_BackStack_Animation_With_Tag(FragmentActivity activity, int layoutId, Object fragment, String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction replace = manager.beginTransaction();
        replace.setCustomAnimations(
                R.anim.trans_left_in, R.anim.trans_left_out,
                R.anim.trans_right_in, R.anim.trans_right_out);
        // The caller's tag names the fragment for findFragmentByTag, but the back stack entry is
        // named after the class, so popBackStack by name must use the class name.
        replace.add(layoutId, (Fragment) fragment, tag)
                .addToBackStack(fragment.getClass().getName());
        replace.commitAllowingStateLoss();
    }


    public static void removeFragment(FragmentActivity activity, Object fragment) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction replace = manager.beginTransaction();
        // The removal is not added to the back stack, so Back does not bring the fragment back.
        replace.remove((Fragment) fragment);
        replace.commitAllowingStateLoss();
    }

    public static void removeAll(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // popBackStack only queues a pop, so the count stays fixed during the loop and one pop is
        // queued per entry; with three entries, three pops are queued and the stack empties once
        // they run.
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStack();
        }
    }


    public static Fragment getFragment(FragmentActivity activity, String tag) {
        // Returns null when no fragment has that tag; tags set by any method above can be looked
        // up here.
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
