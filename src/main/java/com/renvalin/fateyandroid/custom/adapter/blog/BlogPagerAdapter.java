/*
 * Serves one BlogDetailFragment page per entry of the list it is handed, creating each fragment
 * with its entry and position when the pager asks, and lets a page be dropped from that list.
 */
package com.renvalin.fateyandroid.custom.adapter.blog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvalin.fateyandroid.data.network.model.BlogData;
import com.renvalin.fateyandroid.fragment.blog.BlogDetailFragment;

import java.util.ArrayList;

public class BlogPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<BlogData> blogDataList;

    public BlogPagerAdapter(FragmentManager fm, ArrayList<BlogData> list) {
        super(fm);
        // Keeps the caller's list object itself, so deletePage removes entries from the caller's
        // list as well.
        this.blogDataList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return BlogDetailFragment.newInstance(blogDataList.get(position), position);
    }

    public void deletePage(int position) {
        if (canDelete()) {
            blogDataList.remove(position);
            notifyDataSetChanged();

        }
    }

    private boolean canDelete() {
        return !blogDataList.isEmpty();
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return blogDataList != null ? blogDataList.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    /**
     * Builds a tag string; for view id 5 and index 2 it returns "android:switcher:5:2".
     */
    public static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }
}
