package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renvalin.fateyandroid.R;

import java.util.List;

/**
 * Pager over the movie tabs. Tab titles come from R.array.movie_adult_current_tab, one per page.
 */
public class MovieAdultCurrentTabAdapter extends FragmentPagerAdapter {
    private final List<? extends Fragment> fragments;
    private final String[] titles;

    public MovieAdultCurrentTabAdapter(Context context, List<? extends Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
        this.titles = context.getResources().getStringArray(R.array.movie_adult_current_tab);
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
        return position < titles.length ? titles[position] : null;
    }
}
