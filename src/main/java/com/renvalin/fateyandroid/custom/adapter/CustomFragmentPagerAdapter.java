/*
 * Serves a fixed list of fragments and their tab titles to a view pager, with
 * FragmentStatePagerAdapter handling creation and state saving. The page count comes only from the
 * fragment list. Positions past the end of either list return null instead of failing, and a null
 * list means zero pages.
 */
package com.renvalin.fateyandroid.custom.adapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class CustomFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> mListFragment;
    private List<String> mListTitleFragment;

    public CustomFragmentPagerAdapter(List<Fragment> listFragment, List<String> listTitle, FragmentManager fm) {
        super(fm);
        mListFragment = listFragment;
        mListTitleFragment = listTitle;
    }

    @Override
    public Fragment getItem(int position) {
        // A title list shorter than the fragment list is allowed; those pages get a null title
        // from getPageTitle.
        if (mListFragment != null && position < mListFragment.size()) {
            return mListFragment.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        if (mListFragment != null) {
            return mListFragment.size();
        }
        return 0;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (mListTitleFragment != null && position < mListTitleFragment.size()) {
            return mListTitleFragment.get(position);
        }
        return null;
    }
}
