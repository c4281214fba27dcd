/*
 * Feeds a ViewPager with fragments from the caller's list and titles from five string resources
 * that are read once in the constructor. The page count follows the list size, and titles pair up
 * by position, so the list must be in the order new, follow, ranking, category, purchased.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renvalin.fateyandroid.R;

import java.util.List;

/**
 * Pager over the movie tabs. Tab titles: new, follow, ranking, category, purchased.
 */
public class MovieAdultCurrentTabAdapter extends FragmentPagerAdapter {
    private final List<? extends Fragment> fragments;
    private final String[] titles;

    public MovieAdultCurrentTabAdapter(Context context, List<? extends Fragment> fragments, FragmentManager fm) {
        super(fm);
        // The list is stored as passed, so its size at each getCount call is the page count.
        this.fragments = fragments;
        this.titles = new String[]{
                context.getString(R.string.movie_adult_current_tab_new),
                context.getString(R.string.movie_adult_current_tab_follow),
                context.getString(R.string.movie_adult_current_tab_ranking),
                context.getString(R.string.movie_adult_current_tab_category),
                context.getString(R.string.movie_adult_current_tab_purchased)};
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the five titles get a null title; for example, a sixth fragment at
        // position 5 has none.
        return position < titles.length ? titles[position] : null;
    }
}
