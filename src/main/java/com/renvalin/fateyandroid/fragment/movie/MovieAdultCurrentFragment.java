/*
 * Hosts a pager of five MovieContentFragment pages, one for each TAB_ constant. The tab strip and
 * the horizontal category row live in MainActivity's top bar, not in this fragment's layout.
 * initData attaches adapters to the views that initView looks up, so it has to run after initView.
 * Each page change updates tabPos and calls setupForTab, which refills the shared categoryList,
 * shows or hides the category row and resets order. A category tap then reaches
 * onCategorySelected, which reloads the current page with tabPos, order and the chosen id.
 * EventBus events and refresh requests are passed on to the child pages.
 */
package com.renvalin.fateyandroid.fragment.movie;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.custom.adapter.CategoryAdapter;
import com.renvalin.fateyandroid.custom.adapter.MovieAdultCurrentTabAdapter;
import com.renvalin.fateyandroid.custom.listener.event.LikeVideoClickEvent;
import com.renvalin.fateyandroid.custom.listener.event.UpdateMovieListEvent;
import com.renvalin.fateyandroid.custom.view.CustomSwipeViewPager;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.model.CategoryData;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MovieAdultCurrentFragment extends BaseSupportFragment implements CategoryAdapter.CategorySelectionListener {
    private static final String TAG = "MovieAdultCurrentFragment";

    private TabLayout tabLayout;
    private LinearLayout lnMovieTopBar;
    private CustomSwipeViewPager viewPager;
    private MovieAdultCurrentTabAdapter adapter;
    /**
     * Pages in pager order; index i holds the fragment created with the TAB_ constant whose value
     * is i.
     */
    private final List<Fragment> movieFragments = new ArrayList<>();
    private MovieContentFragment movieTopFragment;
    private MovieContentFragment movieFollowOnlyFragment;
    private MovieContentFragment movieRankingFragment;
    private MovieContentFragment movieCategoryFragment;
    private MovieContentFragment moviePurchasedFragment;

    private RecyclerView rvTag;
    private CategoryAdapter categoryAdapter;
    /**
     * Refilled in place by setupForTab rather than replaced, so the object handed to
     * CategoryAdapter stays the same across tab changes; TreeMap keeps the keys in ascending
     * order.
     */
    private final TreeMap<Integer, String> categoryList = new TreeMap<>();
    /**
     * Replaced by getCategoryList's success callback. It is copied into categoryList only when
     * setupForTab next runs for TAB_CATEGORY.
     */
    private TreeMap<Integer, String> categoryListData = new TreeMap<>();

    /**
     * Set by onPageSelected; it starts at 0, so the first setupForTab call handles TAB_TOP.
     */
    private int tabPos;
    public static final int TAB_TOP = 0;
    public static final int TAB_FOLLOW_ONLY = 1;
    public static final int TAB_RANKING = 2;
    public static final int TAB_CATEGORY = 3;
    public static final int TAB_PURCHASED = 4;
    public static final int IS_DETAIL = 5;

    /**
     * Sort value passed to getMovieListFromServer; setupForTab sets it per tab, and
     * onCategorySelected changes it on the ranking tab.
     */
    private int order = 1;
    /**
     * Held so onDestroy can cancel a pending category request.
     */
    private Call callGetCategory;

    public static MovieAdultCurrentFragment newInstance() {
        return new MovieAdultCurrentFragment();
    }

    @Subscribe
    public void OnUpdateMovieListEvent(UpdateMovieListEvent event) {
        // Only the purchased page is refreshed; events for other tab positions do nothing.
        if (event.getTabPos() == TAB_PURCHASED) {
            moviePurchasedFragment.refreshMovieList(false);
        }
    }

    @Subscribe
    public void OnLikeVideoClickEvent(LikeVideoClickEvent event) {
        // The same kid/uid pair goes to all five page adapters, whichever page the like came from.
        Long kid = event.getKid();
        Long uid = event.getUid();
        movieTopFragment.adapter.updateLikeCount(kid, uid);
        movieFollowOnlyFragment.adapter.updateLikeCount(kid, uid);
        movieRankingFragment.adapter.updateLikeCount(kid, uid);
        movieCategoryFragment.adapter.updateLikeCount(kid, uid);
        moviePurchasedFragment.adapter.updateLikeCount(kid, uid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_movie_adult_current, container, false);
    }

    @Override
    public void initView(View view) {
        // lnMovieTopBar is set only when the host is MainActivity, and the two lookups below read
        // from it.
        if (getActivity() instanceof MainActivity) {
            lnMovieTopBar = ((MainActivity) getActivity()).getMovieTopBar();
        }
        tabLayout = lnMovieTopBar.findViewById(R.id.movieAdultCurrentTabLayout);
        rvTag = lnMovieTopBar.findViewById(R.id.rvTag);

        viewPager = view.findViewById(R.id.movieAdultCurrentPager);
        // Both swipes and tab taps end in onPageSelected, which keeps tabPos in step with the
        // visible page before setupForTab reads it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabPos = position;
                setupForTab();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Category chips scroll sideways in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        rvTag.setLayoutManager(layoutManager);
    }

    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy, so the @Subscribe methods receive events
        // only between those two calls.
        EventBus.getDefault().register(this);
        // The insertion order below must match the TAB_ constants, since pager positions index
        // this list.
        movieTopFragment = MovieContentFragment.newInstance(TAB_TOP);
        movieFollowOnlyFragment = MovieContentFragment.newInstance(TAB_FOLLOW_ONLY);
        movieRankingFragment = MovieContentFragment.newInstance(TAB_RANKING);
        movieCategoryFragment = MovieContentFragment.newInstance(TAB_CATEGORY);
        moviePurchasedFragment = MovieContentFragment.newInstance(TAB_PURCHASED);
        movieFragments.add(movieTopFragment);
        movieFragments.add(movieFollowOnlyFragment);
        movieFragments.add(movieRankingFragment);
        movieFragments.add(movieCategoryFragment);
        movieFragments.add(moviePurchasedFragment);

        adapter = new MovieAdultCurrentTabAdapter(getContext(), movieFragments, getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Builds one tab per adapter page; the loop below then gives each tab its own TextView.
        tabLayout.setupWithViewPager(viewPager);
        // Custom text view for each tab
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                TextView text = new TextView(getContext());
                tabAt.setCustomView(text);
                // Layout params are read only after setCustomView has attached the text view to
                // the tab.
                text.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                text.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                text.setText(tabAt.getText());
                text.setTextSize(12);
                // Tab 0 starts bold because it is the first page shown; the listener below moves
                // the bold style to each newly selected tab.
                if (i == 0) text.setTypeface(null, Typeface.BOLD);
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The cast relies on every tab having the TextView set in the loop above.
                viewPager.setCurrentItem(tab.getPosition());
                ((TextView) tab.getCustomView()).setTypeface(null, Typeface.BOLD);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((TextView) tab.getCustomView()).setTypeface(null, Typeface.NORMAL);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // categoryList starts empty; setupForTab fills it for the ranking and category tabs.
        categoryAdapter = new CategoryAdapter(categoryList, this);
        rvTag.setAdapter(categoryAdapter);
        preLoadCategoryList();
        // Applies the TAB_TOP setup by hand, since ViewPager does not call onPageSelected for the
        // page shown first.
        setupForTab();
    }

    private void preLoadCategoryList() {
        // The request goes out only when the base class reports a connection; networkIgnored
        // leaves categoryListData as it was.
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                getCategoryList();
            }

            @Override
            public void networkIgnored() {
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded keeps the first page from loading before it is attached under the child fragment
        // manager.
        if (isVisibleToUser && movieTopFragment.isAdded()) {
            movieTopFragment.loadFirstMovieList(true);
        }
    }

    public void shouldScrollToTopAndRefresh() {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                // Reads the tab strip's selection, not tabPos; only the selected page is refreshed
                // and the others are left alone.
                switch (tabLayout.getSelectedTabPosition()) {
                    case TAB_TOP:
                        movieTopFragment.refreshMovieList(true);
                        break;
                    case TAB_FOLLOW_ONLY:
                        movieFollowOnlyFragment.refreshMovieList(true);
                        break;
                    case TAB_RANKING:
                        movieRankingFragment.refreshMovieList(true);
                        break;
                    case TAB_CATEGORY:
                        movieCategoryFragment.refreshMovieList(true);
                        break;
                    case TAB_PURCHASED:
                        moviePurchasedFragment.refreshMovieList(true);
                        break;
                }
            }

            @Override
            public void networkIgnored() {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The category request, if one was made, is cancelled along with the fragment.
        EventBus.getDefault().unregister(this);
        if (callGetCategory != null) {
            callGetCategory.cancel();
        }
    }

    @Override
    public void onCategorySelected(int categoryId) {
        Log.d(TAG, "onCategorySelected : " + categoryId);
        // A tap is routed by the last selected page; on the top and follow-only pages it is
        // ignored.
        switch (tabPos) {
            case TAB_RANKING:
                // On the ranking page the chip id picks the order before the reload, e.g. id 3
                // gives order 14; any other id keeps the order already set.
                if (categoryId == 1) {
                    order = 19;
                } else if (categoryId == 2) {
                    order = 11;
                } else if (categoryId == 3) {
                    order = 14;
                } else if (categoryId == 4) {
                    order = 10;
                }
                movieRankingFragment
                        .getMovieListFromServer(tabPos, order, categoryId,
                                0, true, true);
                break;
            case TAB_CATEGORY:
                // Uses order as setupForTab left it for this page, which is 1.
                movieCategoryFragment.getMovieListFromServer(tabPos, order, categoryId,
                        0, true, true);
                break;
            case TAB_PURCHASED:
                // Id 1 passes false and any other id passes true, e.g. id 2 gives true.
                moviePurchasedFragment.setExpired(categoryId == 1 ? false : true, categoryId);
                break;
        }
    }

    public void getCategoryList() {
        // Each call replaces the stored reference, so onDestroy cancels only the latest request.
        callGetCategory = ApiManager.getInstance(getContext())
                .getCategoryList(new ApiResponseCallback<ApiResponse<CategoryData>>() {
                    @Override
                    public void onSuccess(ApiResponse<CategoryData> response) {
                        // A response without data leaves the previous map in place, and errors are
                        // ignored. A new map appears only the next time the category tab is set
                        // up.
                        if (response.getData() != null) {
                            categoryListData = response.getData().getCategory();
                        }
                    }

                    @Override
                    public void onErrorFromServer(int errorCode, String message) {
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });
    }

    private void setupForTab() {
        int selectedPos;
        // selectedPos is the page's stored category id minus one, because keys from
        // convertArrayToHashMap start at 1 while adapter positions start at 0, e.g. id 2 selects
        // position 1.
        switch (tabPos) {
            case TAB_TOP:
                rvTag.setVisibility(View.GONE);
                selectedPos = movieTopFragment.getCategorySelected() - 1;
                order = 1;
                break;
            case TAB_FOLLOW_ONLY:
                rvTag.setVisibility(View.GONE);
                selectedPos = movieFollowOnlyFragment.getCategorySelected() - 1;
                order = 1;
                break;
            case TAB_RANKING:
                // The ranking names come from a string array resource and are rebuilt on every
                // visit to this tab.
                categoryList.clear();
                categoryList.putAll(convertArrayToHashMap(
                        getResources().getStringArray(R.array.ranking_category)));
                selectedPos = movieRankingFragment.getCategorySelected() - 1;
                order = 19;
                rvTag.setVisibility(View.VISIBLE);
                break;
            // order is reset here to the default, so no value from the tab shown before is kept.
            case TAB_CATEGORY:
                order = 1;
                categoryList.clear();
                categoryList.putAll(categoryListData);
                selectedPos = movieCategoryFragment.getCategorySelected() - 1;
                rvTag.setVisibility(View.VISIBLE);
                break;
            case TAB_PURCHASED:
                selectedPos = moviePurchasedFragment.getCategorySelected() - 1;
                rvTag.setVisibility(View.GONE);
                order = 1;
                break;
            default:
                // Any other position keeps the current category list and selects position 1.
                selectedPos = 1;
                break;

        }
        // categoryList was changed in place rather than through the adapter, so a full refresh is
        // needed for the chips to redraw.
        categoryAdapter.setSelectedPos(selectedPos);
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Keys each string by its 1-based index, e.g. {"A","B"} gives {1="A", 2="B"}; an empty array
     * gives an empty map.
     */
    private TreeMap<Integer, String> convertArrayToHashMap(String[] sourceArray) {
        TreeMap<Integer, String> listResult = new TreeMap<>();
        for (int i = 0; i < sourceArray.length; i++) {
            listResult.put(i + 1, sourceArray[i]);
        }
        return listResult;
    }
}
