/*
 * Pages through a list of female media entries, with one video fragment built per entry on demand
 * by FragmentStatePagerAdapter, which also saves the state of pages that leave the window.
 * deletePage removes an entry from the same list that getCount and getItem read, then tells the
 * pager that the data has changed.
 */
package com.renvalin.fateyandroid.custom.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvalin.fateyandroid.data.network.model.FemaleMediaData;
import com.renvalin.fateyandroid.fragment.movie.AdultVideoFragment;

import java.util.List;

public class MoviePagerAdapter extends FragmentStatePagerAdapter {

    private List<FemaleMediaData> femaleMediaDataList;
    private String category;

    public MoviePagerAdapter(FragmentManager fm, List<FemaleMediaData> femaleMediaDataList, String category) {
        super(fm);
        this.femaleMediaDataList = femaleMediaDataList;
        this.category = category;
    }

    @Override
    public Fragment getItem(int position) {
        return AdultVideoFragment.newInstance(femaleMediaDataList.get(position));
    }

    /**
     * position must be within the list, since List.remove throws otherwise; an empty list is left
     * untouched.
     */
    public void deletePage(int position) {
        if(canDelete()) {
            femaleMediaDataList.remove(position);
            notifyDataSetChanged();
        }
    }

    private boolean canDelete() {
        return !femaleMediaDataList.isEmpty();
    }

    @NonNull
    public static String makeFragmentName(int viewId, int index) {
        // Example: viewId 7 and index 2 give "android:switcher:7:2".
        return "android:switcher:" + viewId + ":" + index;
    }

    @Override
    public int getCount() {
        return femaleMediaDataList != null ? femaleMediaDataList.size() : 0;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Defers to the base class, whose default reports every page as POSITION_UNCHANGED.
        return super.getItemPosition(object);
    }

}
