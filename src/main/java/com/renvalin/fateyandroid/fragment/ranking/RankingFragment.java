/*
 * Runs the ranking screen: a ViewPager of seven RankingCategoryFragment pages, one per ranking
 * type, tied to a TabLayout that belongs to the host MainActivity's ranking top bar rather than to
 * this fragment's own layout. onCreate takes the activity's toolbar, sets it up for this screen
 * and registers on the EventBus. initData depends on the views found in initView. It builds the
 * pages, bolds the current tab's label and, on each later tab change, posts StartLoading and has
 * the chosen page set itself up for the matching category. Leaving through the back button or
 * through view destruction restores the ranking button, returns the activity to the tab stored at
 * creation and pops this fragment.
 */
package com.renvalin.fateyandroid.fragment.ranking;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.custom.adapter.CustomFragmentPagerAdapter;
import com.renvalin.fateyandroid.custom.listener.event.LoadDone;
import com.renvalin.fateyandroid.custom.listener.event.StartLoading;
import com.renvalin.fateyandroid.custom.view.FateyToolbar;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.Define;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RankingFragment extends BaseSupportFragment {
    public static final String TAG = RankingFragment.class.getSimpleName();
    /**
     * Static, so shared by every instance; written once, with the first positive measured height
     * of the swipe_target layout from the layout listener in initData, and 0 until then.
     */
    public static int TEMP;

    private RelativeLayout mLayout;
    private ViewPager mViewPager;
    private FateyToolbar fateyToolbar;
    private CustomFragmentPagerAdapter mAdapter;
    private LinearLayout lnRankingTopBar;
    private TabLayout mTabLayout;
    private TabLayout.OnTabSelectedListener mTabSelectedListener;
    private MainActivity activity;
    /**
     * Activity tab to return to when leaving; assigned only by newInstance and not stored in the
     * arguments bundle.
     */
    private int currentTab;
    /**
     * -1 means no page argument was given; every reader maps it to page 0.
     */
    private int currentPage = -1;

    public static final String NOW_TIME = "現在";
    private List<String> rankTitles = new ArrayList<>();
    public final static int ALL_POSITION = 1000;

    private static final String BUNDLE_CURRENT_PAGE = "current_page";

    /**
     * The page goes into the arguments bundle and is read back by loadArguments, while currentTab
     * is set straight on the field.
     */
    public static RankingFragment newInstance(int page, int currentTab) {
        RankingFragment fragment = new RankingFragment();
        Bundle data = new Bundle();
        data.putInt(BUNDLE_CURRENT_PAGE, page);
        fragment.setArguments(data);
        fragment.currentTab = currentTab;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (MainActivity) getActivity();
        if (activity != null) {
            this.fateyToolbar = activity.getFateyToolbar();
        }
        // The toolbar is set up only when the activity supplied one.
        if (fateyToolbar != null) {
            setUpToolbar();
        }
        // Registration here is paired with the unregister in onDestroy, so the loading-dialog
        // subscribers are live for the whole fragment lifetime, not just while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ranking, container, false);
    }

    @Override
    public void initView(View view) {
        this.mLayout = view.findViewById(R.id.swipe_target);
        initLoadingView(this.mLayout);

        if (getActivity() instanceof MainActivity) {
            lnRankingTopBar = ((MainActivity) getActivity()).getLnRankingTopBar();
        }

        // The tabs live in the activity's top bar and so outlive this fragment's view, which is
        // why onDestroyView removes the listener added to them.
        mTabLayout = lnRankingTopBar.findViewById(R.id.ranks_tab);
        mViewPager = view.findViewById(R.id.rank_list_viewpager);
    }

    @Override
    public void initData() {
        loadArguments();
        setupViewpager();
        // setupWithViewPager creates one tab per adapter page from the page titles, so it has to
        // follow setupViewpager.
        mTabLayout.setupWithViewPager(mViewPager);

        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                TextView tv = new TextView(getContext());
                tab.setCustomView(tv);
                // Layout params are read only after setCustomView, which places the text view
                // inside the tab and so gives it params to change.
                tv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                tv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tv.setText(tab.getText());

                // With no page argument (-1) the first tab is bolded, matching the item chosen by
                // setCurrentItem in setupViewpager.
                int page = this.currentPage == -1 ? 0 : this.currentPage;
                if (i == page) {
                    tv.setTypeface(null, Typeface.BOLD);
                }
            }
        }

        mTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView tabText = (TextView) tab.getCustomView();
                if (tabText != null) {
                    tabText.setTypeface(null, Typeface.BOLD);
                }
                // RankingFragment's own subscriber turns this event into the activity's loading
                // dialog. The cast holds because every page built in setupViewpager is a
                // RankingCategoryFragment; selecting position 2, for example, makes that page set
                // up with BLOG.
                EventBus.getDefault().post(new StartLoading());
                ((RankingCategoryFragment) mAdapter.getItem(tab.getPosition())).setupViewpager(processTabCategory(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tabText = (TextView) tab.getCustomView();
                if (tabText != null) {
                    tabText.setTypeface(null, Typeface.NORMAL);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        // Added after the tabs and current item already exist, so only later selections reach it;
        // the starting page gets its category from newInstance instead.
        mTabLayout.addOnTabSelectedListener(mTabSelectedListener);

        // Early layout passes may measure 0, so the listener stays attached until it sees a
        // positive height and then removes itself, recording that height only once.
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightOfView = mLayout.getMeasuredHeight();
                if (heightOfView > 0) {
                    mLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    TEMP = heightOfView;
                }
            }
        });
    }

    private void loadArguments() {
        Bundle data = getArguments();
        if (data != null) {
            // A missing key gives -1, the same as having no arguments at all.
            this.currentPage = data.getInt(BUNDLE_CURRENT_PAGE, -1);
        }
    }

    /**
     * Each toolbar call returns the toolbar, so the calls chain. The back handler repeats the exit
     * steps of onDestroyView except for showing the bottom navigation.
     */
    private void setUpToolbar() {
        this.fateyToolbar
                .hideRankingButton()
                .showBackButton()
                .setTitleByString(getString(R.string.ranking_header_title))
                .setBackOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(TAG, "onClickRanking: Back");
                        fateyToolbar.showRankingButton();
                        activity.setResult(Activity.RESULT_OK);
                        activity.setCurrentPage(currentTab, false, false);
                        activity.popFragment(RankingFragment.TAG);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tab layout belongs to the activity, so without this removal it would keep calling
        // into this fragment's adapter after the view is gone.
        if (mTabLayout != null && mTabSelectedListener != null) {
            mTabLayout.removeOnTabSelectedListener(mTabSelectedListener);
            mTabSelectedListener = null;
        }
        // Any teardown of the view, not just the back button, sends the activity back to
        // currentTab and pops this fragment.
        if (this.fateyToolbar != null && activity != null) {
            fateyToolbar.showRankingButton();
            this.activity.setResult(Activity.RESULT_OK);
            this.activity.showBottomNavigation(true);
	        this.activity.setCurrentPage(currentTab, false, false);
	        this.activity.popFragment(RankingFragment.TAG);
        }
    }

    private void setupViewpager() {
        List<Fragment> fragmentList = new ArrayList<>();
        // Every page receives the category of the starting page as its second argument:
        // currentPage 3 gives HOURLY to all seven, and -1 gives ALL.
        Define.RankingType mTabCategory = processTabCategory(this.currentPage);
        Fragment all = RankingCategoryFragment.newInstance(Define.RankingType.ALL, mTabCategory);
        fragmentList.add(all);

        Fragment newcomer = RankingCategoryFragment.newInstance(Define.RankingType.NEWCOMER, mTabCategory);
        fragmentList.add(newcomer);

        Fragment blog = RankingCategoryFragment.newInstance(Define.RankingType.BLOG, mTabCategory);
        fragmentList.add(blog);

        Fragment hourly = RankingCategoryFragment.newInstance(Define.RankingType.HOURLY, mTabCategory);
        fragmentList.add(hourly);

        Fragment followers = RankingCategoryFragment.newInstance(Define.RankingType.FOLLOWERS, mTabCategory);
        fragmentList.add(followers);

	    Fragment videoCall = RankingCategoryFragment.newInstance(Define.RankingType.VIDEO_CALL, mTabCategory);
	    fragmentList.add(videoCall);

	    Fragment voiceCall = RankingCategoryFragment.newInstance(Define.RankingType.VOICE_CALL, mTabCategory);
	    fragmentList.add(voiceCall);

        // The title array is paired with fragmentList by index, so its order has to match the page
        // order above and the positions in processTabCategory.
        rankTitles = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.ranking_menu_1)));
        mAdapter = new CustomFragmentPagerAdapter(fragmentList, rankTitles, getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // With seven pages the limit is 6, so once built, every page stays loaded instead of being
        // recreated when swiped away.
        mViewPager.setOffscreenPageLimit(fragmentList.size() - 1);
        mViewPager.setCurrentItem(this.currentPage == -1 ? 0 : this.currentPage);
    }

    // Maps a tab position to its ranking category; unknown positions fall back to ALL
    private Define.RankingType processTabCategory(int position) {
        Define.RankingType mTabCategory;
        // The case numbers follow the page order in setupViewpager; position 0 and the -1 used for
        // a missing argument both reach the default.
        switch (position) {
            case 1:
                mTabCategory = Define.RankingType.NEWCOMER;
                break;
            case 2:
                mTabCategory = Define.RankingType.BLOG;
                break;
            case 3:
                mTabCategory = Define.RankingType.HOURLY;
                break;
            case 4:
                mTabCategory = Define.RankingType.FOLLOWERS;
                break;
			case 5:
				mTabCategory = Define.RankingType.VIDEO_CALL;
				break;
			case 6:
				mTabCategory = Define.RankingType.VOICE_CALL;
				break;
            default:
                mTabCategory = Define.RankingType.ALL;
                break;
        }
        return mTabCategory;
    }

    /**
     * StartLoading is posted both by tab selection here and by RankingListFragment.onResume;
     * LoadDone hides the same dialog.
     */
    @Subscribe
    public void onStartLoading(StartLoading event) {
        activity.showLoadingDialog(false);
    }

    @Subscribe
    public void onLoadDone(LoadDone eventLoadDone) {
        activity.hideLoadingDialog();
    }


}
