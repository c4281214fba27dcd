/*
 * Hosts two CallLogFragment pages, created with true and false, in a ViewPager linked to a
 * TabLayout whose labels come from the call_log_tab string array. initView builds the pager first,
 * links the tabs to it, then replaces each tab's label with a TextView so the selected tab can be
 * drawn bold and the others in normal weight. The toolbar back button finishes the activity with
 * the exit animation.
 */
package com.renvalin.fateyandroid.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.adapter.CustomFragmentPagerAdapter;
import com.renvalin.fateyandroid.fragment.callhistory.CallLogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CallLogActivity extends BaseAppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager vpCallLog;
    private CustomFragmentPagerAdapter mAdapter;
    private List<Fragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs the exit animation in onDestroy so it also plays when the activity finishes by
        // routes other than the toolbar button.
        applyFinishAnimation();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_call_log);
        applyStartAnimation();
        tabLayout = findViewById(R.id.call_log_tab);
        vpCallLog = findViewById(R.id.vp_call_log);
        setUpViewPager();
        tabLayout.setupWithViewPager(vpCallLog);
        // Runs after setupWithViewPager has made one tab per adapter page; each tab gets a plain
        // TextView copying its title, and tab 0 starts bold because the pager opens on page 0.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView textView = new TextView(this);
                tab.setCustomView(textView);
                // Layout params are edited only after setCustomView, since a newly created,
                // unattached TextView has none.
                textView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                textView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                textView.setText(tab.getText());
                if (i == 0) {
                    textView.setTypeface(null, Typeface.BOLD);
                }
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The cast holds because every tab was given a TextView custom view in the loop
                // above.
                TextView textView = (TextView) tab.getCustomView();
                if (textView != null) {
                    textView.setTypeface(null, Typeface.BOLD);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView();
                if (textView != null) {
                    textView.setTypeface(null, Typeface.NORMAL);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void initData() {
        initToolbar();
    }

    private void initToolbar() {
        getFateyToolbar().showBackButton().
                setTitleByString(getString(R.string.call_history_title)).
                setBackOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        applyFinishAnimation();
                    }
                });
    }

    private void setUpViewPager() {
        fragmentList = new ArrayList<>();
        fragmentList.add(CallLogFragment.newInstance(true));
        fragmentList.add(CallLogFragment.newInstance(false));
        // Titles are matched to fragments by position, so the array order must follow the list
        // order: the first title labels the page created with true.
        String[] intro = getResources().getStringArray(R.array.call_log_tab);
        List<String> title = new ArrayList<>(Arrays.asList(intro));
        mAdapter = new CustomFragmentPagerAdapter(fragmentList, title, getSupportFragmentManager());
        vpCallLog.setAdapter(mAdapter);
        // With two pages this is 1, keeping the other page alive while one is shown.
        vpCallLog.setOffscreenPageLimit(fragmentList.size() - 1);
        vpCallLog.setCurrentItem(0);
    }
}
