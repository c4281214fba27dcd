/*
 * Shows the user's favorites as a two-page ViewPager with a linked TabLayout and a toolbar whose
 * back button closes the screen. initView builds the pager first, because setupWithViewPager takes
 * the tab titles from the adapter, and only then swaps each tab for a TextView whose bold style
 * follows the selection. initData fills in the toolbar, and activity results are forwarded to
 * every attached fragment.
 */
package com.renvalin.fateyandroid.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.adapter.CustomFragmentPagerAdapter;
import com.renvalin.fateyandroid.fragment.favorite.FavoriteFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoriteListActivity extends BaseAppCompatActivity{
    private TabLayout tabLayout;
    private ViewPager vpFavorite;
    private CustomFragmentPagerAdapter mAdapter;
    private List<Fragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_favorite_list);
        applyStartAnimation();
        tabLayout = findViewById(R.id.favorite_tab);
        vpFavorite = findViewById(R.id.vp_favorite);
        setUpViewPager();
        tabLayout.setupWithViewPager(vpFavorite);
        // Each tab gets a plain TextView that copies the adapter title, so bold and normal styles
        // can be switched per tab; the first tab starts bold to match setCurrentItem(0).
        for (int i=0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabItem = tabLayout.getTabAt(i);
            if (tabItem != null) {
                TextView customTabContent = new TextView(FavoriteListActivity.this);
                tabItem.setCustomView(customTabContent);
                // The layout params are read only after setCustomView has attached the view to the
                // tab, so they are present here.
                customTabContent.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                customTabContent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                customTabContent.setText(tabItem.getText());
                if (i == 0) {
                    customTabContent.setTypeface(null, Typeface.BOLD);
                }
            }
        }
        // Only the custom TextView's typeface changes on selection; tabs without a custom view are
        // skipped by the null checks.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tabSelected) {
                TextView customTabSelectedContent = ((TextView)tabSelected.getCustomView());
                if (customTabSelectedContent != null) {
                    customTabSelectedContent.setTypeface(null, Typeface.BOLD);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tabUnSelected) {
                TextView customTabSelectedContent = ((TextView)tabUnSelected.getCustomView());
                if (customTabSelectedContent != null) {
                    customTabSelectedContent.setTypeface(null, Typeface.NORMAL);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void initData() {
        initViewBar();
    }

    /**
     * Every fragment the support manager holds gets the result, so each favorite page can react to
     * results it started itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> listFrag = getSupportFragmentManager().getFragments();
        if (listFrag != null) {
            for (Fragment fragObj : listFrag) {
                fragObj.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void initViewBar() {
        getFateyToolbar().showBackButton().setTitleByString(getString(R.string.text_title_favorite)).setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit animation is applied right after finish so it replaces the default
                // close transition.
                finish();
                applyFinishAnimation();
            }
        });
    }

    /**
     * The two pages are the same fragment built with false and true; titles come from the
     * favorite_tab string array in the same order. With two fragments the offscreen limit is 2-1 =
     * 1, so the other page is kept alive whichever one is shown.
     */
    private void setUpViewPager() {
        fragmentList = new ArrayList<>();
        fragmentList.add(FavoriteFragment.newInstance(false));
        fragmentList.add(FavoriteFragment.newInstance(true));
        String[] tabList = getResources().getStringArray(R.array.favorite_tab);
        List<String> arrayList = new ArrayList<>(Arrays.asList(tabList));
        mAdapter = new CustomFragmentPagerAdapter(fragmentList, arrayList, getSupportFragmentManager());
        vpFavorite.setAdapter(mAdapter);
        vpFavorite.setOffscreenPageLimit(fragmentList.size()-1);
        vpFavorite.setCurrentItem(0);
    }
}
