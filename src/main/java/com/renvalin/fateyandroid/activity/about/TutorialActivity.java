/*
 * Runs a six-page swipeable tutorial with a toolbar whose back button steps to the previous page
 * and whose skip button ends the tutorial. The pager is built in initData, which needs
 * tutorialViewPager already found by initView. loadIntent decides from the "data2" extra whether
 * the tutorial is part of registration. If it is, skipping or finishing the last page opens
 * RegisterActivity; otherwise the screen closes.
 */
package com.renvalin.fateyandroid.activity.about;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.BaseAppCompatActivity;
import com.renvalin.fateyandroid.activity.register.RegisterActivity;
import com.renvalin.fateyandroid.custom.adapter.TutorialPagerAdapter;
import com.renvalin.fateyandroid.custom.view.CustomSwipeViewPager;
import com.renvalin.fateyandroid.fragment.tutorial.TutorialFavoriteFragment;
import com.renvalin.fateyandroid.fragment.tutorial.TutorialFollowFragment;
import com.renvalin.fateyandroid.fragment.tutorial.TutorialMessageFragment;
import com.renvalin.fateyandroid.fragment.tutorial.TutorialProfileFragment;
import com.renvalin.fateyandroid.fragment.tutorial.TutorialVideoCallFragment;
import com.renvalin.fateyandroid.fragment.tutorial.TutorialWelcomeFragment;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends BaseAppCompatActivity {

    private CustomSwipeViewPager tutorialViewPager;
    /**
     * Value of the "data2" extra, passed on to RegisterActivity when the tutorial ends in
     * registration mode.
     */
    private String regions;
    /**
     * True only when regions is non-empty; stays false when there is no intent.
     */
    private boolean isRegister;
    private TutorialPagerAdapter adapter;

    @Override
    public void initView() {
        setContentView(R.layout.activity_tutorial);
        applyStartAnimation();
        tutorialViewPager = findViewById(R.id.vp_tutorial);
    }

    @Override
    public void initData() {
        initToolBar();
        bindViewPager();
        loadIntent();
    }

    private void initToolBar() {
        getFateyToolbar().showBackButton().showSkipButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipAction();
            }
        }).setTitleByString(getString(R.string.fatey_tutorial_title))
                .setBackOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        prevPage();
                    }
                });
    }

    private void bindViewPager() {
        List<Fragment> items = new ArrayList<>();
        items.add(TutorialWelcomeFragment.newInstance());
        items.add(TutorialProfileFragment.newInstance());
        items.add(TutorialFollowFragment.newInstance());
        items.add(TutorialFavoriteFragment.newInstance());
        items.add(TutorialMessageFragment.newInstance());
        items.add(TutorialVideoCallFragment.newInstance());
        adapter = new TutorialPagerAdapter(getSupportFragmentManager(), items);
        tutorialViewPager.setAdapter(adapter);
        // Keeps two pages on each side of the current one alive, so neighbouring tutorial
        // fragments are not rebuilt on every swipe.
        tutorialViewPager.setOffscreenPageLimit(2);
    }

    private void loadIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            regions = intent.getStringExtra("data2");
            if (!TextUtils.isEmpty(regions)) {
                isRegister = true;
            } else {
                isRegister = false;
            }
        }
    }

    /**
     * Moves forward one page; on the last page it ends the tutorial through the same path as the
     * skip button.
     */
    public void nextPage() {
        int currentItem = tutorialViewPager.getCurrentItem();
        // Index 5 is the last tutorial page
        if (currentItem == 5) {
            onSkipAction();
        } else {
            tutorialViewPager.setCurrentItem(currentItem + 1);
        }
    }

    /**
     * On the first page, back closes the tutorial instead of moving.
     */
    private void prevPage() {
        int currentItem = tutorialViewPager.getCurrentItem();
        if (currentItem == 0) {
            finish();
            applyFinishAnimation();
        } else {
            tutorialViewPager.setCurrentItem(currentItem - 1);
        }
    }

    private void onSkipAction() {
        if (isRegister) {
            // This activity is not finished here, so returning from registration comes back to the
            // tutorial.
            Intent intent = RegisterActivity.newInstance_Register(TutorialActivity.this, 1, regions);
            startActivity(intent);
        } else {
            finish();
            applyFinishAnimation();
        }
    }
}
