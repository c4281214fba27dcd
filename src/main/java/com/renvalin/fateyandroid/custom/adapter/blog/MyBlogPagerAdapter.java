/*
 * Supplies the pages of a ViewPager, one MyBlogDetailFragment per BlogData entry. The superclass
 * saves and destroys off-screen fragments.
 */
package com.renvalin.fateyandroid.custom.adapter.blog;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvalin.fateyandroid.data.network.model.BlogData;
import com.renvalin.fateyandroid.fragment.blog.MyBlogDetailFragment;

import java.util.List;

public class MyBlogPagerAdapter extends FragmentStatePagerAdapter {
    private List<BlogData> blogDataList;

    public MyBlogPagerAdapter(FragmentManager fm, List<BlogData> blogDataList) {
        super(fm);
        this.blogDataList = blogDataList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built only when the pager needs this page, from the entry at that
        // index.
        return MyBlogDetailFragment.newInstance(blogDataList.get(position));
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return blogDataList != null ? blogDataList.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // The inherited result reports pages as unchanged, so notifyDataSetChanged keeps existing
        // fragments instead of rebuilding them.
        return super.getItemPosition(object);
    }

}
