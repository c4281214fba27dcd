/*
 * Shows a three-page blog screen. A ViewPager holds the pages, and a TabLayout in the host
 * MainActivity's top bar, not in this fragment's own layout, switches between them. initView
 * builds the pages, links the tabs to the pager, and gives each tab a TextView label that turns
 * bold when its tab is selected; onDestroyView removes that listener again. When the fragment
 * becomes visible, or the post screen returns RESULT_OK, shouldScrollToTopAndRefresh checks the
 * network and asks the current page to reload its list.
 */
package com.renvalin.fateyandroid.fragment.blog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.activity.blog.PostMyBlogActivity;
import com.renvalin.fateyandroid.custom.adapter.CustomFragmentPagerAdapter;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.Helpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BlogContentFragment extends BaseSupportFragment {
    private static final String TAG = "BlogContentFragment";
    /**
     * Request code sent by postNewBlog and matched again in onActivityResult.
     */
    private static final Integer GO_TO_NEW_BLOG = 1508;

    /**
     * These page indexes follow the order in which setUpViewPager adds the pages.
     */
    private static final Integer ALL_BLOG_TAB = 0;
    private static final Integer FOLLOW_ONLY_BLOG_TAB = 1;
    private static final Integer MY_BLOG_TAB = 2;

    private TabLayout blogTabLayout;
    private ViewPager vpBlog;
    private LinearLayout lnBlogTopBar;

    private CustomFragmentPagerAdapter mAdapter;
    /**
     * The position of each page in this list is its tab position, and the titles from
     * R.array.blog_tab are read in the same order.
     */
    private List<Fragment> fragmentList;
    /**
     * Only gotoFragment sets this; changing pages in the pager leaves it untouched.
     */
    private BaseSupportFragment currentFragment;

    private BlogListFragment blogListFragment;

    private TabLayout.OnTabSelectedListener tabSelectedListener;

    public BlogContentFragment() {
        // Required empty public constructor
    }

    public static BlogContentFragment newInstance() {
        return new BlogContentFragment();
    }

    public BaseSupportFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blog_content, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initView(View view) {
        if (getActivity() instanceof MainActivity) {
            // The tab strip lives in MainActivity's top bar, so it is looked up there rather than
            // in the view inflated for this fragment.
            lnBlogTopBar = ((MainActivity) getActivity()).getBlogTopBar();
        }
        blogTabLayout = lnBlogTopBar.findViewById(R.id.blog_tab);

        vpBlog = view.findViewById(R.id.vp_blog);
        setUpViewPager();
        // setupWithViewPager builds one tab per adapter page from its title, so the adapter must
        // be set first by setUpViewPager.
        blogTabLayout.setupWithViewPager(vpBlog);

        for (int i = 0; i < blogTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = blogTabLayout.getTabAt(i);
            if (tab != null) {
                final TextView tv = new TextView(getContext());
                // setCustomView attaches the TextView to the tab, which gives it layout params;
                // the two lines below read those params, so they must come after this call.
                tab.setCustomView(tv);
                tv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                tv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tv.setText(tab.getText());
                tv.setTextSize(12);

                // First tab is selected at beginning
                if (i == 0) {
                    // Page 0 is current from the start, and the listener is not attached yet, so
                    // the first label is made bold here by hand.
                    tv.setTypeface(null, Typeface.BOLD);
                }
            }
        }
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Make text is bold when tab selected
                TextView text = (TextView) tab.getCustomView();
                if (text != null) {
                    text.setTypeface(null, Typeface.BOLD);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Remove bold text when tab not selected
                TextView text = (TextView) tab.getCustomView();
                if (text != null) {
                    text.setTypeface(null, Typeface.NORMAL);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab p0) {
            }
        };
        blogTabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    @Override
    public void onDestroyView() {
        // The TabLayout belongs to the activity and outlives this fragment's view, so the listener
        // is removed here to stop it acting on labels from a view that is gone.
        if (blogTabLayout != null && tabSelectedListener != null) {
            blogTabLayout.removeOnTabSelectedListener(tabSelectedListener);
            tabSelectedListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded guards the case where the hint arrives before the fragment is attached, when the
        // pager and page list may not be ready.
        if (isVisibleToUser && isAdded()) {
            shouldScrollToTopAndRefresh();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code counts. On success the pager moves to page 2 (my blogs) and that
        // page is then refreshed.
        if ((requestCode == 1006 || requestCode == GO_TO_NEW_BLOG) && resultCode == Activity.RESULT_OK) {
            vpBlog.setCurrentItem(MY_BLOG_TAB);
            shouldScrollToTopAndRefresh();
        }
    }

    public void gotoFragment(BaseSupportFragment fragment) {
        this.currentFragment = fragment;
        // Uses the child fragment manager, so the fragment placed in fm_blog_container belongs to
        // this fragment.
        Helpers.replaceFragment(getChildFragmentManager(), R.id.fm_blog_container, this.currentFragment);
    }

    public void shouldScrollToTopAndRefresh() {
        // The refresh runs only when the network check reports a connection; networkIgnored does
        // nothing.
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                // The current pager index picks the page to refresh, for example index 2 gives
                // MyBlogListFragment. A page of neither type below is left as it is.
                Fragment target = fragmentList.get(vpBlog.getCurrentItem());
                if (target instanceof BlogListFragment) {
                    ((BlogListFragment) target).refreshBlogList(true);
                } else if (target instanceof MyBlogListFragment) {
                    ((MyBlogListFragment) target).refreshBlogList(true);
                }

            }

            @Override
            public void networkIgnored() {
            }
        });
    }

    private void setUpViewPager() {
        fragmentList = new ArrayList<>();
        fragmentList.add(BlogListFragment.newInstance());
        fragmentList.add(BlogFollowOnlyFragment.newInstance());
        fragmentList.add(MyBlogListFragment.newInstance());

        String[] strArr = getResources().getStringArray(R.array.blog_tab);
        List<String> titleStrings = new ArrayList<>(Arrays.asList(strArr));

        mAdapter = new CustomFragmentPagerAdapter(fragmentList, titleStrings, getChildFragmentManager());
        vpBlog.setAdapter(mAdapter);
        // With three pages the limit is 2, so every page stays alive and the indexes into
        // fragmentList always point to live fragments.
        vpBlog.setOffscreenPageLimit(fragmentList.size() - 1);
        vpBlog.setCurrentItem(ALL_BLOG_TAB);
    }

    public void postNewBlog() {
        Intent mIntent = new Intent(getContext(), PostMyBlogActivity.class);
        // The result comes back to onActivityResult under GO_TO_NEW_BLOG.
        startActivityForResult(mIntent, GO_TO_NEW_BLOG);
    }

    public void goToBlogTab(int tabPosition) {
        // tabPosition is a pager index, 0 to 2 for the pages built in setUpViewPager.
        vpBlog.setCurrentItem(tabPosition);
    }
}
