package com.renvalin.fateyandroid.fragment.footprint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.adapter.BaseHomeTabAdapter;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.fragment.femalelist.FemaleListDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The footprints tab: the members who visited my profile ("tracker") and those whose profile I
 * visited ("me_tracker"), each a FemaleListDetailFragment paging GET trackers.
 */
public class FootprintListFragment extends BaseSupportFragment {

    private static final String[] CATEGORIES = {"tracker", "me_tracker"};

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private final List<Fragment> fragments = new ArrayList<>();

    public static FootprintListFragment newInstance() {
        return new FootprintListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_footprint_category, container, false);
    }

    @Override
    public void initView(View view) {
        viewPager = view.findViewById(R.id.vp_footprint_category);
        tabLayout = view.findViewById(R.id.tl_footprint_category);
    }

    @Override
    public void initData() {
        String[] titles = {
                getString(R.string.footprint_category_tab_visitor),
                getString(R.string.footprint_category_tab_mine)};
        fragments.clear();
        for (int i = 0; i < CATEGORIES.length; i++) {
            Fragment restored = getChildFragmentManager().findFragmentByTag(
                    BaseHomeTabAdapter.makeFragmentName(R.id.vp_footprint_category, i));
            fragments.add(restored instanceof FemaleListDetailFragment
                    ? restored : FemaleListDetailFragment.newInstance(CATEGORIES[i]));
        }
        viewPager.setAdapter(new BaseHomeTabAdapter(fragments, getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount() && i < titles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) tab.setText(titles[i]);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Shown as the main screen's tab: the list in front reloads, as the blog tab does.
        if (isVisibleToUser && isAdded()) {
            shouldScrollToTopAndRefresh();
        }
    }

    public void shouldScrollToTopAndRefresh() {
        if (viewPager == null || fragments.isEmpty()) return;
        ((FemaleListDetailFragment) fragments.get(viewPager.getCurrentItem())).shouldScrollToTopAndRefresh();
    }
}
