/*
 * Hosts the female-list screen: a swipeable pager of four pages (waiting-talk, all, new-face, and
 * a search-result page at index 3), whose tab labels live in the host activity's top bar rather
 * than in this fragment's layout. initData hands the adapter to the pager that initView looks up,
 * so it needs initView's field to be set first. Page changes from taps, swipes, a local broadcast,
 * EventBus search events and the search activity's result all pass through updateTapLayoutTap or
 * updateTapLayoutWhenSwipe, which keep currentPage and the label styling in step. Pages are looked
 * up again in the fragment manager by their adapter tag before use, so live instances replace the
 * ones created in initData.
 */
package com.renvalin.fateyandroid.fragment.femalelist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FemaleSearchActivity;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.custom.adapter.FemaleTabAdapter;
import com.renvalin.fateyandroid.custom.listener.event.SearchFemaleEvent;
import com.renvalin.fateyandroid.custom.view.CustomSwipeViewPager;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FemaleListFragment extends BaseSupportFragment implements View.OnClickListener {

    /**
     * Bundle key under which onSaveInstanceState stores currentPage; onViewStateRestored reads it
     * back to decide whether to restore the search page.
     */
    public static final String CURRENT_PAGE = "current_page";

    /**
     * Pager indexes; they must match the order in which initData adds pages to
     * listDetailFragments, and the literal index 3 used in the tag lookups equals TAB_SEARCH.
     */
    public static final int TAB_WAITING_TALK = 0;
    public static final int TAB_ALL_FEMALE = 1;
    public static final int TAB_NEW_FACE = 2;
    public static final int TAB_SEARCH = 3;

    /**
     * Request code for launching FemaleSearchActivity, and the result code that onActivityResult
     * treats as a confirmed search; any other result code only stores the returned bundle.
     */
    public static final int SEARCH_REQUEST_CODE = 1;
    public static final int SEARCH_RESULT_CODE_OK = 2;

    /**
     * Pages in pager order, indexed by the TAB_ constants; shouldScrollToTopAndRefresh uses an
     * entry as the fallback when no page is found by tag.
     */
    private List<Fragment> listDetailFragments;

    private CustomSwipeViewPager viewPager;

    /**
     * Index of the page last chosen through either tab-update method; shouldScrollToTopAndRefresh
     * relies on it to pick the page to refresh.
     */
    private int currentPage = 0;

    private FemaleListDetailFragment waitingTalkFragment;
    private FemaleListDetailFragment newLoginFragment;
    private FemaleSearchResultFragment searchResultFragment;
    private FemaleListDetailFragment newFaceFragment;

    /**
     * Last search conditions returned by FemaleSearchActivity, or null before the first search;
     * sent back as an extra on the next launch and saved across recreation under the key
     * search_param.
     */
    private Bundle searchParamBundle = null;

    private TabLayout tabLayout;
    private LinearLayout lnWaitingTalk;
    private LinearLayout lnNewFace;
    private LinearLayout lnSearchFemale;

    private Activity mActivity;
    /**
     * Top bar owned by MainActivity that holds the tab layout and the labels this fragment styles;
     * it stays null when the host is not a MainActivity, and initView then wires no listeners.
     */
    private LinearLayout lnFemaleTopBar;

    private TextView tvAllFemale, tvWaitingTalk, tvNewFace;
    private FemaleTabAdapter adapter;

    /**
     * Called by EventBus for each posted SearchFemaleEvent while registered (from onCreate to
     * onDestroy). It makes MainActivity show its female tab, switches this pager to the search
     * page without animation and starts a fetch using the event's key and value; nothing happens
     * if the search page is not yet in the fragment manager.
     */
    @Subscribe
    public void onSearchFemaleEvent(SearchFemaleEvent searchFemaleEvent) {
        String key = searchFemaleEvent.getKey();
        String value = searchFemaleEvent.getValue();
        if (mActivity != null) {
            ((MainActivity) mActivity).setCurrentPage(((MainActivity) mActivity).TAB_FEMALE, false, false);
            // Set to false before moving to the search page; each list-tab branch of
            // updateTapLayoutTap sets it back to true.
            adapter.setFakeCount(false);
            // Looks up the live page at index 3 by the adapter's tag rather than using the field,
            // which may hold an instance the pager is not showing.
            searchResultFragment = (FemaleSearchResultFragment) getFragmentManager().findFragmentByTag(FemaleTabAdapter.makeFragmentName(R.id.femaleListPager, 3));
            if (searchResultFragment != null) {
                // Results are cleared and the pager switched before the key and value are set and
                // the fetch begins.
                searchResultFragment.clearListResult();
                viewPager.setCurrentItem(TAB_SEARCH, false);
                updateTapLayoutTap(TAB_SEARCH);
                searchResultFragment.key = key;
                searchResultFragment.value = value;
                searchResultFragment.getFemaleListFromServer(0, true, true);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment can only attach to a MainActivity; any other host throws
        // ClassCastException here.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so search events are delivered for the
        // fragment's whole life, including while its view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_female_list, container, false);
    }

    public static FemaleListFragment newInstance() {

        return new FemaleListFragment();
    }

    @Override
    public void initData() {
        // The receiver switches to the waiting-talk tab; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver,
                new IntentFilter("app.fatey.action.go.femalelist"));

        listDetailFragments = new ArrayList<>();
        searchResultFragment = FemaleSearchResultFragment.newInstance();
        waitingTalkFragment = FemaleListDetailFragment.newInstance("talkwait");
        newLoginFragment = FemaleListDetailFragment.newInstance("newlogin");
        newFaceFragment = FemaleListDetailFragment.newInstance("newface");

        // The order of these add calls defines the pager indexes and must match TAB_WAITING_TALK
        // through TAB_SEARCH.
        listDetailFragments.add(waitingTalkFragment);
        listDetailFragments.add(newLoginFragment);
        listDetailFragments.add(newFaceFragment);

        listDetailFragments.add(searchResultFragment);

        adapter = new FemaleTabAdapter(listDetailFragments, getFragmentManager(), true);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // searchParamBundle may be null here; null is stored and onViewStateRestored then takes
        // the tag-lookup branch.
        outState.putInt(CURRENT_PAGE, currentPage);
        outState.putBundle("search_param", searchParamBundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView(View view) {
        viewPager = view.findViewById(R.id.femaleListPager);
        if (getActivity() instanceof MainActivity) {
            lnFemaleTopBar = ((MainActivity) getActivity()).getLnFemaleTopBar();
        }
        if (lnFemaleTopBar != null) {
            tabLayout = lnFemaleTopBar.findViewById(R.id.femaleListTabLayout);

            tvAllFemale = lnFemaleTopBar.findViewById(R.id.tvAllFemale);
            lnWaitingTalk = lnFemaleTopBar.findViewById(R.id.lnWaitingTalk);
            tvWaitingTalk = lnFemaleTopBar.findViewById(R.id.tvWaitingTalk);
            tvNewFace = lnFemaleTopBar.findViewById(R.id.tvNewFace);
            lnNewFace = lnFemaleTopBar.findViewById(R.id.lnNewFace);
            lnSearchFemale = lnFemaleTopBar.findViewById(R.id.lnSearchFemale);
            lnWaitingTalk.setOnClickListener(this);
            tvAllFemale.setOnClickListener(this);
            lnNewFace.setOnClickListener(this);
            // Ties the top-bar TabLayout to this pager so tab selection and page swipes follow
            // each other.
            tabLayout.setupWithViewPager(viewPager);
            // With four pages, a limit of 3 keeps every other page alive around whichever page is
            // selected, so tag lookups for indexes 0 to 3 keep finding them once created.
            viewPager.setOffscreenPageLimit(3);
            lnSearchFemale.setOnClickListener(this);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Swipes only restyle labels and clear old search results; unlike
                    // updateTapLayoutTap this path leaves the adapter flag, the tab layout
                    // visibility and the swipe direction alone.
                    updateTapLayoutWhenSwipe(position);

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState == null)
            return;
        listDetailFragments = new ArrayList<>();
        // Only pages 0 to 2 are added, so the list has three entries after restore; index 3 is
        // never read from it, since shouldScrollToTopAndRefresh handles TAB_SEARCH separately.
        listDetailFragments.add(getFragmentManager().findFragmentByTag(FemaleTabAdapter.makeFragmentName(R.id.femaleListPager, 0)));

        listDetailFragments.add(getFragmentManager().findFragmentByTag(FemaleTabAdapter.makeFragmentName(R.id.femaleListPager, 1)));

        listDetailFragments.add(getFragmentManager().findFragmentByTag(FemaleTabAdapter.makeFragmentName(R.id.femaleListPager, 2)));

        if (savedInstanceState.getInt(CURRENT_PAGE, 0) == 3) {
            if (savedInstanceState.getBundle("search_param") != null) {

                searchParamBundle = savedInstanceState.getBundle("search_param");
                // These keys must match the ones FemaleSearchActivity puts in the bundle; a
                // missing key yields false, 0 or null.
                boolean searchWaitTalk = searchParamBundle.getBoolean("search_wait_talk");
                boolean searchNewFace = searchParamBundle.getBoolean("search_newface");
                boolean searchPrVideo = searchParamBundle.getBoolean("search_pr_video");
                String searchAddress = searchParamBundle.getString("search_address");
                int searchJob = searchParamBundle.getInt("search_job");
                int searchType = searchParamBundle.getInt("search_type");
                String searchRegisterType = searchParamBundle.getString("search_register_type");
                String searchNick = searchParamBundle.getString("search_name");
                int searchAgeMin = searchParamBundle.getInt("search_age_from");
                int searchAgeMax = searchParamBundle.getInt("search_age_to");
                String searchHandle = searchParamBundle.getString("search_handle");

                adapter.setFakeCount(false);
                searchResultFragment.clearListResult();
                viewPager.setCurrentItem(TAB_SEARCH, false);
                updateTapLayoutTap(TAB_SEARCH);
                // Unlike onActivityResult, this only sets the conditions; it does not call
                // clearKeyValue or getFemaleListFromServer.
                searchResultFragment.setSearchCondition(searchWaitTalk, searchNewFace, searchPrVideo, searchAddress, searchJob, searchType, searchNick,
                        searchAgeMin, searchAgeMax, searchHandle, searchRegisterType);
            } else {
                searchResultFragment = (FemaleSearchResultFragment) getFragmentManager().findFragmentByTag(FemaleTabAdapter.makeFragmentName(R.id.femaleListPager, 3));
            }
        }
    }

    /**
     * Refreshes the page currentPage points to. For pages 0 to 2 it prefers the live tagged
     * fragment and falls back to the list entry; e.g. currentPage 2 looks up the tag for index 2
     * and, if absent, uses listDetailFragments.get(2), the new-face page.
     */
    public void shouldScrollToTopAndRefresh() {
        if (currentPage == TAB_SEARCH) {
            searchResultFragment.refreshFemaleList();
        } else {
            FemaleListDetailFragment fragmentToDisplay = (FemaleListDetailFragment) findPage(currentPage, listDetailFragments.get(currentPage));
            fragmentToDisplay.refreshFemaleList();
        }
    }

    /**
     * Used for tapped and programmatic tab changes. It resets all three labels to normal, then for
     * pages 0 to 2 bolds the matching label, shows the tab layout, allows swiping in all
     * directions and clears search results; for page 3 it hides the tab layout and blocks swiping.
     * Note the mapping: 0 bolds tvWaitingTalk, 1 tvAllFemale and 2 tvNewFace.
     */
    private void updateTapLayoutTap(int position) {
        this.currentPage = position;

        tvAllFemale.setTextColor(ContextCompat.getColor(getContext(), R.color.textFemaleTopNormal));
        tvAllFemale.setTypeface(Typeface.DEFAULT);
        tvWaitingTalk.setTextColor(ContextCompat.getColor(getContext(), R.color.textFemaleTopNormal));
        tvWaitingTalk.setTypeface(Typeface.DEFAULT);
        tvNewFace.setTextColor(ContextCompat.getColor(getContext(), R.color.textFemaleTopNormal));
        tvNewFace.setTypeface(Typeface.DEFAULT);
        // Looked up on every call because the field may hold another instance; null until the
        // pager has created page 3.
        searchResultFragment = (FemaleSearchResultFragment) getFragmentManager().findFragmentByTag(FemaleTabAdapter.makeFragmentName(R.id.femaleListPager, 3));
        if (position == 1) {
            adapter.setFakeCount(true);
            tabLayout.setVisibility(View.VISIBLE);
            if (searchResultFragment != null) {
                searchResultFragment.clearListResult();
            }
            viewPager.setAllowedSwipeDirection(CustomSwipeViewPager.SwipeDirection.ALL);
            tvAllFemale.setTextColor(ContextCompat.getColor(getContext(), R.color.textFemaleTopSelected));
            tvAllFemale.setTypeface(Typeface.DEFAULT_BOLD);

        } else if (position == 0) {
            adapter.setFakeCount(true);
            tabLayout.setVisibility(View.VISIBLE);
            if (searchResultFragment != null) {
                searchResultFragment.clearListResult();
            }
            viewPager.setAllowedSwipeDirection(CustomSwipeViewPager.SwipeDirection.ALL);
            tvWaitingTalk.setTextColor(ContextCompat.getColor(getContext(), R.color.textFemaleTopSelected));
            tvWaitingTalk.setTypeface(Typeface.DEFAULT_BOLD);

        } else if (position == 2) {
            adapter.setFakeCount(true);
            tabLayout.setVisibility(View.VISIBLE);
            if (searchResultFragment != null) {
                searchResultFragment.clearListResult();
            }
            viewPager.setAllowedSwipeDirection(CustomSwipeViewPager.SwipeDirection.ALL);
            tvNewFace.setTextColor(ContextCompat.getColor(getContext(), R.color.textFemaleTopSelected));
            tvNewFace.setTypeface(Typeface.DEFAULT_BOLD);
        } else if (position == TAB_SEARCH) {
            viewPager.setAllowedSwipeDirection(CustomSwipeViewPager.SwipeDirection.NONE);
            // INVISIBLE rather than GONE keeps the tab layout's space in the top bar.
            tabLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs from the page-change listener on every selection, including those caused by
     * setCurrentItem in the tap paths, so after a tap that changes page both update methods run.
     * Position 3 has no branch and only gets the reset to normal style.
     */
    private void updateTapLayoutWhenSwipe(int position) {
        this.currentPage = position;

        tvAllFemale.setTextColor(ContextCompat.getColor(getContext(), R.color.textFemaleTopNormal));
        tvAllFemale.setTypeface(Typeface.DEFAULT);
        tvWaitingTalk.setTextColor(ContextCompat.getColor(getContext(), R.color.textFemaleTopNormal));
        tvWaitingTalk.setTypeface(Typeface.DEFAULT);
        tvNewFace.setTextColor(ContextCompat.getColor(getContext(), R.color.textFemaleTopNormal));
        tvNewFace.setTypeface(Typeface.DEFAULT);
        searchResultFragment = (FemaleSearchResultFragment) getFragmentManager().findFragmentByTag(FemaleTabAdapter.makeFragmentName(R.id.femaleListPager, 3));
        if (position == 1) {
            if (searchResultFragment != null) {
                searchResultFragment.clearListResult();
            }
            tvAllFemale.setTextColor(ContextCompat.getColor(getContext(), R.color.textFemaleTopSelected));
            tvAllFemale.setTypeface(Typeface.DEFAULT_BOLD);

        } else if (position == 0) {
            if (searchResultFragment != null) {
                searchResultFragment.clearListResult();
            }
            tvWaitingTalk.setTextColor(ContextCompat.getColor(getContext(), R.color.textFemaleTopSelected));
            tvWaitingTalk.setTypeface(Typeface.DEFAULT_BOLD);

        } else if (position == 2) {
            if (searchResultFragment != null) {
                searchResultFragment.clearListResult();
            }
            tvNewFace.setTextColor(ContextCompat.getColor(getContext(), R.color.textFemaleTopSelected));
            tvNewFace.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignore clicks that follow the previous one too quickly
        long now = System.currentTimeMillis();
        // The timestamp is a static field on MainActivity, so the 450 ms window is shared with any
        // other code that writes it; e.g. clicks at 1000 and 1300 ms drop the second, while 1000
        // and 1460 ms let both through.
        if (now - MainActivity.mLastClickTime < 450L) {
            return;
        }
        MainActivity.mLastClickTime = now;
        switch (v.getId()) {
            case R.id.lnWaitingTalk:
                // Each of the three list tabs clears the search page's key and value before
                // switching; the search button does not.
                clearSearchParams();
                viewPager.setCurrentItem(TAB_WAITING_TALK, true);
                updateTapLayoutTap(TAB_WAITING_TALK);
                break;
            case R.id.tvAllFemale:
                clearSearchParams();
                viewPager.setCurrentItem(TAB_ALL_FEMALE, true);
                updateTapLayoutTap(TAB_ALL_FEMALE);
                break;
            case R.id.lnNewFace:
                clearSearchParams();
                viewPager.setCurrentItem(TAB_NEW_FACE, true);
                updateTapLayoutTap(TAB_NEW_FACE);
                break;
            case R.id.lnSearchFemale:
                Intent searchFemaleIntent = new Intent(getContext(), FemaleSearchActivity.class);
                // Passes the last returned conditions, or null on first use; the answer comes back
                // through onActivityResult with SEARCH_REQUEST_CODE.
                searchFemaleIntent.putExtra("search_param", searchParamBundle);
                startActivityForResult(searchFemaleIntent, SEARCH_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with data replaces searchParamBundle, but only SEARCH_RESULT_CODE_OK switches
        // pages and fetches.
        if (requestCode == SEARCH_REQUEST_CODE && data != null) {

            searchParamBundle = data.getBundleExtra("search_param");
            boolean searchWaitTalk = searchParamBundle.getBoolean("search_wait_talk");
            boolean searchNewFace = searchParamBundle.getBoolean("search_newface");
            boolean searchPrVideo = searchParamBundle.getBoolean("search_pr_video");
            String searchAddress = searchParamBundle.getString("search_address");
            int searchJob = searchParamBundle.getInt("search_job");
            int searchType = searchParamBundle.getInt("search_type");
            String searchRegisterType = searchParamBundle.getString("search_register_type");
            String searchNick = searchParamBundle.getString("search_name");
            int searchAgeMin = searchParamBundle.getInt("search_age_from");
            int searchAgeMax = searchParamBundle.getInt("search_age_to");
            String searchHandle = searchParamBundle.getString("search_handle");

            if (resultCode == SEARCH_RESULT_CODE_OK) {
                adapter.setFakeCount(false);
                searchResultFragment = (FemaleSearchResultFragment) getFragmentManager().findFragmentByTag(FemaleTabAdapter.makeFragmentName(R.id.femaleListPager, 3));
                if (searchResultFragment != null) {
                    searchResultFragment.clearListResult();
                    viewPager.setCurrentItem(TAB_SEARCH, false);
                    updateTapLayoutTap(TAB_SEARCH);
                    searchResultFragment.setSearchCondition(searchWaitTalk, searchNewFace, searchPrVideo, searchAddress, searchJob, searchType, searchNick,
                            searchAgeMin, searchAgeMax, searchHandle, searchRegisterType);
                    // Drops any key and value an earlier SearchFemaleEvent set before fetching
                    // with the form conditions.
                    searchResultFragment.clearKeyValue();
                    searchResultFragment.getFemaleListFromServer(0, true, true);
                }
            }
        }
    }

    /**
     * Entry points for other screens to change tabs; both need initView to have found the top bar,
     * since updateTapLayoutTap styles its labels.
     */
    public void setGoFirstTab() {
        viewPager.setCurrentItem(TAB_WAITING_TALK, true);
        updateTapLayoutTap(TAB_WAITING_TALK);
    }

    public void setGoNewComerTab() {
        viewPager.setCurrentItem(TAB_NEW_FACE, true);
        updateTapLayoutTap(TAB_NEW_FACE);
    }

    private void clearSearchParams() {
        searchResultFragment = (FemaleSearchResultFragment) getFragmentManager().findFragmentByTag(FemaleTabAdapter.makeFragmentName(R.id.femaleListPager, 3));
        if (searchResultFragment != null) {
            searchResultFragment.clearKeyValue();
        }
    }

    /**
     * Returns the fragment the adapter registered for position, or fallback when there is no
     * fragment manager or no page under that tag yet.
     */
    private Fragment findPage(int position, Fragment fallback) {
        if (getFragmentManager() == null) return fallback;
        Fragment page = getFragmentManager().findFragmentByTag(FemaleTabAdapter.makeFragmentName(R.id.femaleListPager, position));
        return page != null ? page : fallback;
    }

    // Switches back to the waiting-talk tab when the go-to-female-list broadcast arrives
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            viewPager.setCurrentItem(TAB_WAITING_TALK, true);
            updateTapLayoutTap(TAB_WAITING_TALK);
        }
    };

    /**
     * Resolves each list page to its live instance, keeping the field when none is found, and
     * calls updateTag only on those currently visible; the search page is not included.
     */
    public void updateTag() {
        waitingTalkFragment = (FemaleListDetailFragment) findPage(TAB_WAITING_TALK, waitingTalkFragment);
        newLoginFragment = (FemaleListDetailFragment) findPage(TAB_ALL_FEMALE, newLoginFragment);
        newFaceFragment = (FemaleListDetailFragment) findPage(TAB_NEW_FACE, newFaceFragment);
        if (waitingTalkFragment != null && waitingTalkFragment.isVisible())
            waitingTalkFragment.updateTag();
        if (newLoginFragment != null && newLoginFragment.isVisible())
            newLoginFragment.updateTag();
        if (newFaceFragment != null && newFaceFragment.isVisible())
            newFaceFragment.updateTag();
    }
}
