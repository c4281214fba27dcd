/*
 * Feeds a ViewPager from a mutable list of fragments, with methods to insert and remove pages at
 * run time. FragmentPagerAdapter keeps its fragments in the fragment manager under tags built from
 * the pager id and position, so removal through the pager overload also drops those cached
 * fragments; otherwise the pager would find an old fragment at a shifted position.
 */
package com.renvalin.fateyandroid.custom.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class BaseHomeTabAdapter extends FragmentPagerAdapter {

    protected List<Fragment> fragmentList;

    private final FragmentManager fragmentManager;

    public BaseHomeTabAdapter(List<Fragment> fragments, FragmentManager fragmentManager) {
        super(fragmentManager);
        fragmentList = fragments;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public Fragment getItem(int i) {
        return fragmentList.get(i);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    /**
     *********************************************************************************
     * add / remove dynamic fragment
     *********************************************************************************
     */
    public int addFragment(Fragment fragment) {
        return addFragment(fragment, fragmentList.size());
    }

    /**
     * pos must be from 0 to the list size; later pages shift up by one.
     */
    public int addFragment(Fragment fragment, int pos) {
        fragmentList.add(pos, fragment);
        return pos;
    }

    public int removeFragment(ViewPager viewPager, Fragment fragment) {
        // The fragment must be in the list; otherwise indexOf yields -1.
        return removeFragment(viewPager, fragmentList.indexOf(fragment));
    }

    public int removeFragment(ViewPager viewPager, int index) {
        viewPager.setAdapter(null);
        // Pages from index on are cached under position tags that no longer match the list.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Example: with pages A, B, C, D and index 1, the fragments tagged 1 to 3 are removed, the
        // list becomes A, C, D, and reattaching makes getItem(1) supply C fresh.
        for (int i = index; i < fragmentList.size(); i++) {
            Fragment cached = fragmentManager.findFragmentByTag(makeFragmentName(viewPager.getId(), i));
            if (cached != null) {
                transaction.remove(cached);
            }
        }
        // Committed immediately so the removals are finished before the adapter is reattached.
        transaction.commitNowAllowingStateLoss();
        fragmentList.remove(index);
        viewPager.setAdapter(this);
        return index;
    }

    public int removeFragment(int pos) {
        fragmentList.remove(pos);
        notifyDataSetChanged();
        return pos;
    }

    public static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

}
