/*
 * Shows one ranking category as a ViewPager of RankingListFragment pages, linked to a TabLayout
 * that belongs to the host MainActivity's ranking top bar. Pages are built in initView when
 * rankingType equals currentType; otherwise they wait for an outside call to setupViewpager. Each
 * page reports back through onLoadDone, and once every page of the current build has reported, a
 * LoadDone event is posted on EventBus. The selected tab shows bold text through a listener that
 * is replaced on each rebuild and removed with the view. The first nonzero measured height of the
 * layout is stored in the static TEMP.
 */
package com.renvalin.fateyandroid.fragment.ranking;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.custom.adapter.CustomFragmentPagerAdapter;
import com.renvalin.fateyandroid.custom.listener.event.LoadDone;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.Define;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RankingCategoryFragment extends BaseSupportFragment implements OnLoadRankListener {
    public static final String NOW_TIME = "現在";
    public static final String TAG = "RankingCategoryFragment";
    public static final int ALL_POSITION = 1000;
    /**
     * Static, so it is shared by every instance and holds whichever layout was measured last.
     */
    public static int TEMP; // measured height of the ranking layout
    /**
     * onCreate casts the host to MainActivity, so this fragment needs a MainActivity host.
     */
    private MainActivity activity;
    private TabLayout mTabLayout;
    private RelativeLayout mLayout;
    private LinearLayout lnRankingTopBar;
    private ViewPager mViewPager;
    private CustomFragmentPagerAdapter mAdapter;
    /**
     * The category whose pages are shown; setupViewpager overwrites it with the type it is given.
     */
    private Define.RankingType rankingType;
    /**
     * The category that was selected when this fragment was created; initView builds pages only
     * when it equals rankingType.
     */
    private Define.RankingType currentType;
    /**
     * sumTab is the number of pages in the latest build, and countTab counts their onLoadDone
     * calls; together they decide when LoadDone is posted.
     */
    private int sumTab = 0;
    private int countTab = 0;
    /**
     * Kept so it can be removed. The TabLayout lives in the activity's top bar and outlives this
     * fragment's view.
     */
    private TabLayout.OnTabSelectedListener mTabSelectedListener;
    private static final String ARG_RANKING_TYPE = "ranking_type";
    private static final String ARG_CURRENT_TYPE = "current_type";

    /**
     * The types are set directly and also saved in the arguments, which onCreate reads back after
     * a recreation.
     */
    public static RankingCategoryFragment newInstance(Define.RankingType rankingType, Define.RankingType currentType) {
        RankingCategoryFragment fragment = new RankingCategoryFragment();
        fragment.rankingType = rankingType;
        fragment.currentType = currentType;
        Bundle args = new Bundle();
        args.putSerializable(ARG_RANKING_TYPE, rankingType);
        args.putSerializable(ARG_CURRENT_TYPE, currentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        if (getArguments() != null) {
            rankingType = (Define.RankingType) getArguments().getSerializable(ARG_RANKING_TYPE);
            currentType = (Define.RankingType) getArguments().getSerializable(ARG_CURRENT_TYPE);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the bold-text listener from the activity-owned TabLayout so it cannot reach
        // this fragment's views after they are gone.
        if (mTabLayout != null && mTabSelectedListener != null)
            mTabLayout.removeOnTabSelectedListener(mTabSelectedListener);
        mTabSelectedListener = null;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ranking_category, container, false);
    }

    @Override
    public void initView(View rootView) {
        mLayout = rootView.findViewById(R.id.swipe_target);
        initLoadingView(mLayout);
        if (getActivity() instanceof MainActivity) {
            lnRankingTopBar = ((MainActivity) getActivity()).getLnRankingTopBar();
        }
        // The tab strip is looked up in the activity's top bar, not in this fragment's layout.
        mTabLayout = lnRankingTopBar.findViewById(R.id.ranks_tab_category);
        mViewPager = rootView.findViewById(R.id.rank_list_viewpager);
        // Only the category matching currentType builds its pages here; the others are built when
        // setupViewpager is called on them.
        if (rankingType == currentType)
            setupViewpager(rankingType);
        /*get height of layout*/
        ViewTreeObserver vto = mLayout.getViewTreeObserver();
        // The layout may not be measured on the first pass, so the listener keeps firing until it
        // sees a height above 0, then removes itself and stores that height.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = mLayout.getMeasuredHeight();
                if (height > 0) {
                    mLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    TEMP = height;
                }
            }
        });
    }

    /**
     * Used only for NEWCOMER. Each of the first three tabs gets an inflated layout, and the
     * selection listener finds the text in it by R.id.tv_tab. The tab strip must already have at
     * least three tabs.
     */
    private void setUpTabLayout() {
        View tab1 = LayoutInflater.from(activity).inflate(R.layout.custom_tab_rank_daily, null);
        tab1.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mTabLayout.getTabAt(0).setCustomView(tab1);
        View tab2 = LayoutInflater.from(activity).inflate(R.layout.custom_tab_rank_weekly, null);
        tab2.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mTabLayout.getTabAt(1).setCustomView(tab2);
        View tab3 = LayoutInflater.from(activity).inflate(R.layout.custom_tab_rank_monthly, null);
        tab3.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mTabLayout.getTabAt(2).setCustomView(tab3);
    }

    /**
     * Rebuilds the pages, titles and tabs for the given category and resets the load counter. The
     * guard is needed because getResources and getChildFragmentManager need the fragment to be
     * attached. Each category yields three or four pages that differ only in their newInstance
     * arguments. An unlisted type leaves both the page list and the titles empty.
     */
    public void setupViewpager(final Define.RankingType rankingType) {
        countTab = 0;
        if (activity != null && isAdded()) {
            this.rankingType = rankingType;

            List<Fragment> listFragments = new ArrayList<>();
            String[] array = new String[0];
            switch (rankingType) {
                case ALL:
                    listFragments.add(RankingListFragment.newInstance(1, 1, 0));
                    listFragments.add(RankingListFragment.newInstance(2, 1, 0));
                    listFragments.add(RankingListFragment.newInstance(3, 1, 0));
                    array = getResources().getStringArray(R.array.ranking_menu_2_all);
                    break;
                case NEWCOMER:
                    listFragments.add(RankingListFragment.newInstance(1, 11, 0));
                    listFragments.add(RankingListFragment.newInstance(2, 12, 0));
                    listFragments.add(RankingListFragment.newInstance(3, 13, 0));
                    break;
                case BLOG:
                    listFragments.add(RankingListFragment.newInstance(1, 8, 0));
                    listFragments.add(RankingListFragment.newInstance(2, 8, 0));
                    listFragments.add(RankingListFragment.newInstance(3, 8, 0));
                    array = getResources().getStringArray(R.array.ranking_menu_2_blog);
                    break;
                case VOICE_CALL:
                    listFragments.add(RankingListFragment.newInstance(0, 5, 1));
                    listFragments.add(RankingListFragment.newInstance(0, 5, 2));
                    listFragments.add(RankingListFragment.newInstance(0, 5, 3));
                    listFragments.add(RankingListFragment.newInstance(0, 5, 4));
                    array = getResources().getStringArray(R.array.ranking_menu_2_hourly);
                    break;
                case VIDEO_CALL:
                    listFragments.add(RankingListFragment.newInstance(0, 4, 1));
                    listFragments.add(RankingListFragment.newInstance(0, 4, 2));
                    listFragments.add(RankingListFragment.newInstance(0, 4, 3));
                    listFragments.add(RankingListFragment.newInstance(0, 4, 4));
                    array = getResources().getStringArray(R.array.ranking_menu_2_hourly);
                    break;
                case HOURLY:
                    listFragments.add(RankingListFragment.newInstance(0, 4, 1));
                    listFragments.add(RankingListFragment.newInstance(0, 4, 2));
                    listFragments.add(RankingListFragment.newInstance(0, 4, 3));
                    listFragments.add(RankingListFragment.newInstance(0, 4, 4));
                    array = getResources().getStringArray(R.array.ranking_menu_2_hourly);
                    break;
                case FOLLOWERS:
                    listFragments.add(RankingListFragment.newInstance(0, 10, 1));
                    listFragments.add(RankingListFragment.newInstance(0, 10, 2));
                    listFragments.add(RankingListFragment.newInstance(0, 10, 3));
                    array = getResources().getStringArray(R.array.ranking_menu_2_followers);
                    break;
                default:
                    break;
            }
            // Fixed before any page can report, so onLoadDone compares against this build's page
            // count.
            sumTab = listFragments.size();
            for (Fragment fragment : listFragments) {
                ((RankingListFragment) fragment).setOnLoadRankListener(this);
            }
            // NEWCOMER never assigns array, so its adapter gets no titles; its tabs are labelled
            // by the custom views from setUpTabLayout.
            ArrayList<String> mTitle = new ArrayList<>(Arrays.asList(array));
            mAdapter = new CustomFragmentPagerAdapter(listFragments, mTitle, getChildFragmentManager());
            mViewPager.setAdapter(mAdapter);
            // Keeps every page alive at once so that all of them load and report back. Example: 4
            // pages give a limit of 3.
            mViewPager.setOffscreenPageLimit(listFragments.size() - 1);
            mViewPager.setCurrentItem(0);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the tab strip in step when the user swipes between pages.
                    if (mTabLayout != null && mTabLayout.getTabAt(position) != null)
                        mTabLayout.getTabAt(position).select();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // setupWithViewPager recreates the tabs from the adapter, so the custom tab views must
            // be attached after this call.
            mTabLayout.setupWithViewPager(mViewPager);
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
            if (rankingType == Define.RankingType.NEWCOMER)
                setUpTabLayout();
            else {
                // Each tab's text is moved into a TextView custom view so its typeface can be
                // switched on selection.
                for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = mTabLayout.getTabAt(i);
                    if (tab != null) {
                        TextView tv = new TextView(getContext());
                        tab.setCustomView(tv);
                        // setCustomView has already attached the TextView to the tab, which is why
                        // its layout params are available here.
                        tv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        tv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        tv.setText(tab.getText());
                        tv.setTextSize(12);
                        // Page 0 was just made current, so its tab starts bold.
                        if (i == 0)
                            tv.setTypeface(null, Typeface.BOLD);
                    }
                }
            }
            // The previous listener is removed first so that repeated setupViewpager calls do not
            // stack listeners on the shared TabLayout.
            if (mTabSelectedListener != null)
                mTabLayout.removeOnTabSelectedListener(mTabSelectedListener);
            mTabSelectedListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab.getCustomView() != null) {
                        TextView tv = null;
                        // NEWCOMER tabs hold an inflated layout, so the text is found by id; other
                        // tabs use the TextView itself.
                        if (rankingType == Define.RankingType.NEWCOMER)
                            tv = tab.getCustomView().findViewById(R.id.tv_tab);
                        else if (tab.getCustomView() instanceof TextView)
                            tv = (TextView) tab.getCustomView();
                        if (tv != null)
                            tv.setTypeface(null, Typeface.BOLD);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    if (tab.getCustomView() != null) {
                        TextView tv = null;
                        if (rankingType == Define.RankingType.NEWCOMER)
                            tv = tab.getCustomView().findViewById(R.id.tv_tab);
                        else if (tab.getCustomView() instanceof TextView)
                            tv = (TextView) tab.getCustomView();
                        if (tv != null)
                            tv.setTypeface(null, Typeface.NORMAL);
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            };
            mTabLayout.addOnTabSelectedListener(mTabSelectedListener);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void onLoadDone() {
        // Example with sumTab 4: the fourth call posts LoadDone, and any later call posts again
        // until setupViewpager resets countTab. With sumTab 0, the first call posts.
        countTab++;
        if (countTab >= sumTab)
            EventBus.getDefault().post(new LoadDone());
    }
}
