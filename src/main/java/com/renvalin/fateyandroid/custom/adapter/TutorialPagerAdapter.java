/*
 * Feeds a ViewPager with the given fragment list: page i is items.get(i), the count is the list
 * size, and no titles are given.
 */
package com.renvalin.fateyandroid.custom.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over the tutorial pages, in the order given.
 */
public class TutorialPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> items;

    public TutorialPagerAdapter(FragmentManager fm, List<Fragment> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
