/*
 * Pages a fixed list of fragments and can hide the last one by reporting one page fewer.
 */
package com.renvalin.fateyandroid.custom.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FemaleTabAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragmentList;
    private boolean fakeCount = false;

    /**
     * FemaleTabAdapter constructor.
     * @param fragmentList fragment list.
     * @param fm FragmentManager
     * @param fakeCount is fake count used.
     */
    public FemaleTabAdapter(List<Fragment> fragmentList, FragmentManager fm, boolean fakeCount) {
        super(fm);
        this.fragmentList = fragmentList;
        this.fakeCount = fakeCount;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // With fakeCount set, a list of 3 reports 2 pages and the last fragment is never
        // requested; an empty list would then report -1.
        return fakeCount ? fragmentList.size() - 1 : fragmentList.size();
    }

    public void setFakeCount(boolean fakeCount) {
        this.fakeCount = fakeCount;
        notifyDataSetChanged();
    }

    /**
     * Builds the tag that FragmentPagerAdapter gives its fragments, e.g. id 100 and index 2 give
     * "android:switcher:100:2", so a caller can find an existing page with findFragmentByTag.
     */
    public static String makeFragmentName(int viewPagerId, int index) {
        return "android:switcher:" + viewPagerId + ":" + index;
    }
}
