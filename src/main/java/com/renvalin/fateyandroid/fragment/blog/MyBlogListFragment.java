/*
 * Lists blogs fetched with kind 3 in a vertical list and loads further pages of 20 as the user
 * nears the end. It also offers pull-to-refresh, and it refreshes when the tab becomes visible
 * with an empty list. All fetches go through getBlogListFromServer; the response path updates the
 * list, the server's total count, a first-time flag in Prefs and the load-more footer. Besides
 * scrolling, a MoreMyBlogEvent on EventBus can request the next page, which then also replaces
 * MyBlogDetailActivity.cacheBlogList and triggers a broadcast. isLoading, numItemLoaded and
 * totalItem are shared by all these paths.
 */
package com.renvalin.fateyandroid.fragment.blog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.blog.MyBlogDetailActivity;
import com.renvalin.fateyandroid.custom.adapter.blog.MyBlogAdapter;
import com.renvalin.fateyandroid.custom.listener.event.MoreMyBlogEvent;
import com.renvalin.fateyandroid.custom.view.FateyLoadmoreView;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.model.BlogData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyBlogListFragment extends BaseSupportFragment {
    private static final int NUM_PER_PAGE = 20;

    /**
     * Sent as the kind parameter with every request.
     */
    private static final int MY_BLOG = 3;

    private RecyclerView rvBlogList;

    private TextView tvEmpty;

    private FateyLoadmoreView loadmoreView;

    private boolean isLoading = false;

    /**
     * True while the footer is added or about to be; stops the scroll listener from adding a
     * second one.
     */
    private boolean isShowLoadingMore = false;

    /**
     * The next page is loaded once the last visible row is within this many rows of the end.
     */
    private int visibleThreshold = 11;

    /**
     * Server-side total from the response meta; the scroll listener stops asking for pages once
     * the list holds this many.
     */
    private int totalItem = 0;

    private SwipeRefreshLayout swipeRefreshLayout;

    private int numItemLoaded;

    private ArrayList<BlogData> blogDataList = new ArrayList<>();

    private MyBlogAdapter adapter;

    /**
     * Set by onMoreMyBlog, read and cleared in receiveReadBlogResponse, and cleared again in
     * updateUIAfterLoad.
     */
    private boolean updateMoreBlogList;

    public static MyBlogListFragment newInstance() {
        Bundle args = new Bundle();
        MyBlogListFragment fragment = new MyBlogListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requests the next page. The flag makes the response also replace
     * MyBlogDetailActivity.cacheBlogList and send the broadcast. It is cleared when any response
     * arrives, and a refresh at offset 0 never replaces the cache.
     */
    @Subscribe
    public void onMoreMyBlog(final MoreMyBlogEvent event) {
        // If a request is already in flight, loadMoreBlogList is dropped and that earlier response
        // consumes the flag instead. A non-refresh page with items fills the cache, and
        // updateUIAfterLoad clears the flag in every case.
        updateMoreBlogList = true;
        loadMoreBlogList();
    }

    private void sendBroadcastUpdateMoreBlogList() {
        getContext().sendBroadcast(new Intent("com.renvalin.fateyandroid.action.UPDATE_MORE_MY_BLOG_LIST"));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, matching the unregister call there.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blog_list, container, false);
    }

    @Override
    public void initView(View view) {
        rvBlogList = view.findViewById(R.id.rvBlog);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshMovieTopList);
        loadmoreView = new FateyLoadmoreView(getContext());
        initLoadingView((RelativeLayout) view.findViewById(R.id.rlBlogList));
    }

    @Override
    public void initData() {
        setupBlogList();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                        refreshBlogList(false);
                    }

                    @Override
                    public void networkIgnored() {
                        // No network: the indicator is stopped here, since no request will end it.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    private void setupBlogList() {
        // A fresh list is created before the adapter, so the adapter and this fragment share the
        // same instance.
        blogDataList = new ArrayList<>();

        rvBlogList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = rvBlogList.getLayoutManager().getItemCount();
                int lastItem = ((LinearLayoutManager) rvBlogList.getLayoutManager()).findLastVisibleItemPosition();

                // Example: with 20 of 50 loaded, 20 < 50. If the layout reports 20 items and the
                // last visible index is 9, then 20 <= 9 + 11 and the next page is asked for.
                if (!isLoading && blogDataList.size() < totalItem && totalItemCount <= lastItem + visibleThreshold) {
                    if (!isShowLoadingMore) {
                        addLoadingMore();
                    }
                    loadMoreBlogList();
                }
            }
        });

        adapter = new MyBlogAdapter(getContext(), blogDataList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvBlogList.setLayoutManager(layoutManager);
        rvBlogList.setAdapter(adapter);
    }

    public void refreshBlogList(boolean isShowLoading) {
        if (rvBlogList == null) {
            return;
        }
        // Scrolls to the top so the replaced first page is in view.
        rvBlogList.smoothScrollToPosition(0);

        if (isShowLoading) {
            showLoadingDialog(false);
        }

        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                getBlogListFromServer(0, true, false);
            }

            @Override
            public void networkIgnored() {

            }
        });
    }

    private void loadMoreBlogList() {
        getBlogListFromServer(numItemLoaded, false, false);
    }

    public void getBlogListFromServer(final int offset, final boolean isRefresh, boolean isShowLoadingDialog) {
        String token = Prefs.getInstance(getActivity()).getAccessToken();
        // 0: all blogs, 2: regular blogs only
        int adult = Prefs.getInstance(getContext()).getAdult() ? 0 : 2;
        // Without a token nothing is sent and no indicator is reset.
        if (token == null) {
            return;
        }

        // One request at a time; extra calls are dropped, not queued.
        if (isLoading) {
            return;
        }
        isLoading = true;

        if (isShowLoadingDialog) {
            showLoadingDialog(true);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("adult", adult);
        params.put("uid", 0);
        params.put("offset", offset);
        params.put("limit", NUM_PER_PAGE);
        params.put("kind", MY_BLOG);

        ApiManager.getInstance(getContext()).readBlogList(params, new ApiResponseCallback<ApiArrayResponse<BlogData>>() {
            @Override
            public void onSuccess(ApiArrayResponse<BlogData> data) {
                receiveReadBlogResponse(data, isRefresh);
            }

            @Override
            public void onError(Throwable t) {
                isLoading = false;
                updateUIAfterLoad();
                // On a network failure the footer is taken down; the scroll listener adds it back
                // while more pages remain.
                clearLoadingMore();
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                isLoading = false;
                // A 204 on a refresh means no blogs, so the list is emptied.
                if (code == 204 && isRefresh) {
                    blogDataList.clear();
                    adapter.notifyDataSetChanged();
                }
                updateUIAfterLoad();
            }
        });
    }

    private void receiveReadBlogResponse(ApiArrayResponse<BlogData> response, boolean isRefresh) {
        // Read before the data check, so even an empty page updates the total and the first-time
        // flag.
        totalItem = response.getResponseMeta().getCount();

        if (totalItem == 0) {
            // The Prefs first-time flag records whether the server total is 0.
            Prefs.getInstance(getContext()).setBlogFirstTime(true);
        } else {
            Prefs.getInstance(getContext()).setBlogFirstTime(false);
        }

        if (response.getData() != null && !response.getData().isEmpty()) {
            isLoading = false;

            // Removes the footer first. The addLoadingMore below posts to the same queue after
            // this, so the removal runs before the re-add and only one footer remains.
            clearLoadingMore();

            if (updateMoreBlogList && !isRefresh) {
                updateMoreBlogList = false;
                // The cache gets only this new page, not the whole list, and the broadcast signals
                // that it changed.
                MyBlogDetailActivity.cacheBlogList.clear();
                MyBlogDetailActivity.cacheBlogList.addAll(response.getData());
                sendBroadcastUpdateMoreBlogList();
            }

            if (isRefresh) {
                blogDataList.clear();
            }

            blogDataList.addAll(response.getData());
            adapter.notifyDataSetChanged();
            // The next offset equals the list size: 20 after the first page, 40 after the second.
            numItemLoaded = blogDataList.size();
            adapter.checkDataList();

            // The footer returns only while the server reports more items; with 40 of 40 loaded,
            // it stays off.
            if (blogDataList.size() < totalItem) {
                addLoadingMore();
            }
        }
        updateUIAfterLoad();
    }

    private void updateUIAfterLoad() {
        isLoading = false;
        // Clearing here keeps a MoreMyBlogEvent whose page failed or came back empty from
        // affecting a later, unrelated load.
        updateMoreBlogList = false;

        swipeRefreshLayout.setRefreshing(false);

        loadmoreView.stopLoadingAnimation();

        hideLoadingDialog();
    }

    private void addLoadingMore() {
        isShowLoadingMore = true;
        isLoading = false;
        // Posted so the adapter change runs after the current scroll callback or layout pass, not
        // inside it.
        rvBlogList.post(new Runnable() {
            @Override
            public void run() {
                adapter.addFooter(loadmoreView);
                loadmoreView.startLoadingAnimation();
            }
        });
    }

    private void clearLoadingMore() {
        isShowLoadingMore = false;
        isLoading = false;

        rvBlogList.post(new Runnable() {
            @Override
            public void run() {
                loadmoreView.stopLoadingAnimation();
                adapter.removeFooter(loadmoreView);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs when a pager makes this page visible. The list is fetched only if it is still
        // empty, so returning to a loaded tab does not reload it.
        if (isVisibleToUser) {
            // Before attachment there is no context or view to load into.
            if (!isAdded()) {
                return;
            }

            if (blogDataList.isEmpty()) {
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                        refreshBlogList(true);
                    }

                    @Override
                    public void networkIgnored() {
                    }
                });
            }
        }
    }
}
