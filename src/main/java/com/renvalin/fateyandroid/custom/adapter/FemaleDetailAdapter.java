/*
 * Pages through member details, building one FemaleDetailFragment per list entry from the member,
 * the shared category and its position. The list is kept by reference, so deletePage removes the
 * entry from the caller's own list and then tells the pager the data changed.
 */
package com.renvalin.fateyandroid.custom.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.fragment.detail.FemaleDetailFragment;

import java.util.List;

public class FemaleDetailAdapter extends FragmentStatePagerAdapter {

    private List<MemberData> memberDatas;
    private String category;

    public FemaleDetailAdapter(FragmentManager fm, List<MemberData> list, String category) {
        super(fm);
        memberDatas = list;
        this.category = category;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter calls this whenever a page must be created. It destroys pages
        // that move away and keeps only their saved state.
        return FemaleDetailFragment.newInstance(memberDatas.get(position), category, position);
    }

    /**
     * An empty list makes this a no-op, and an out-of-range position throws
     * IndexOutOfBoundsException from List.remove.
     */
    public void deletePage(int position) {
        if (canDelete()) {
            memberDatas.remove(position);
            notifyDataSetChanged();
        }
    }

    private boolean canDelete() {
        return !memberDatas.isEmpty();
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return memberDatas != null ? memberDatas.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    /**
     * Builds a fragment tag from the pager id and page index; id 5 and index 2 give
     * "android:switcher:5:2".
     */
    public static String makeFragmentName(int viewPagerId, int index) {
        return "android:switcher:" + viewPagerId + ":" + index;
    }
}
