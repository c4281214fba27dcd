/*
 * Shows blog search results in a two-column grid, pages them in from the server 20 at a time, and
 * offers pull-to-refresh. initView wires the swipe and scroll listeners. initData builds the
 * adapter with a load-more footer and asks for the first page, and every fetch goes through
 * getBlogListFromServer. The isLoading flag and numItemLoaded are shared by all paths: the flag
 * lets only one request run at a time, and the count is the offset of the next page. Each callback
 * path ends in updateUIAfterLoad, which clears the flag and stops every progress indicator.
 */
package com.renvalin.fateyandroid.fragment.blog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.custom.adapter.blog.BlogTopAdapter;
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

public class BlogSearchResultFragment extends BaseSupportFragment {
    private static final String TAG = BlogSearchResultFragment.class.getSimpleName();
    private static final int BBSID = 500;
    private static final int NUM_PER_PAGE = 20;

    private RecyclerView gvMovieList;

    private FateyLoadmoreView loadmoreView;

    /**
     * Set just before a request is sent and cleared on every callback path; while true, new
     * fetches and scroll-triggered loads are skipped.
     */
    private boolean isLoading = false;

    private TextView tvEmpty;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Offset for the next page: the list size after the last non-empty response, e.g. 20 after the
     * first page and 40 after the second.
     */
    private int numItemLoaded;

    private int totalItem = 0;

    private ArrayList<BlogData> blogDataList = new ArrayList<>();

    private BlogTopAdapter adapter;

    public static BlogSearchResultFragment newInstance() {
        BlogSearchResultFragment fragment = new BlogSearchResultFragment();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MainActivity) getActivity()).updateFateyToolbar(true, getString(R.string.blog_list_header_title_search_result), null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blog_search_result, container, false);
    }

    @Override
    public void initView(View view) {
        gvMovieList = view.findViewById(R.id.rvBlogSearchResult);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshBlogSearchResult);
        loadmoreView = new FateyLoadmoreView(getContext());
        initLoadingView((RelativeLayout) view.findViewById(R.id.rlBlogSearchResult));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes false because the swipe indicator already shows progress, so no dialog is
                // added on top.
                refreshBlogList(false);
            }
        });
        gvMovieList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // At the end of the list the next page is asked for; the footer spins meanwhile.
                if (dy > 0 && !isLoading && !recyclerView.canScrollVertically(1)) {
                    loadmoreView.startLoadingAnimation();
                    loadMoreBlogList();
                }
            }
        });
    }

    @Override
    public void initData() {
        adapter = new BlogTopAdapter(getContext(), TAG, blogDataList);
        // The footer is added once here and stays; later loads only start and stop its animation.
        adapter.addFooter(loadmoreView);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // blogs half width, header / footer / ranking rows the full width
                return adapter.getItemViewType(position) == BlogTopAdapter.TYPE_ITEM ? 1 : 2;
            }
        });
        gvMovieList.setLayoutManager(layoutManager);
        gvMovieList.setAdapter(adapter);
        // First page at offset 0, replacing any list content and showing the loading dialog.
        getBlogListFromServer(0, true, true);
    }

    public void refreshBlogList(boolean isShowLoading) {
        // Null until initView has bound the views, so a refresh asked for before then does
        // nothing.
        if (gvMovieList == null) {
            return;
        }

        if (isShowLoading) {
            showLoadingDialog(false);
        }

        // Scrolls back to the top so the replaced first page is what the user sees.
        gvMovieList.smoothScrollToPosition(0);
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

        // Without a token nothing is sent and isLoading is left unchanged.
        if (token == null) {
            return;
        }

        // A call made while another request is in flight is dropped, not queued; the indicators
        // stay on until that earlier request ends in updateUIAfterLoad.
        if (isLoading) {
            return;
        }
        isLoading = true;

        if (isShowLoadingDialog) {
            showLoadingDialog(true);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("token", Prefs.getInstance(getContext()).getAccessToken());
        params.put("adult", adult);
        params.put("uid", 0);
        params.put("offset", offset);
        params.put("limit", NUM_PER_PAGE);

        ApiManager.getInstance(getContext()).readBlogList(params, new ApiResponseCallback<ApiArrayResponse<BlogData>>() {
            @Override
            public void onSuccess(ApiArrayResponse<BlogData> data) {
                receiveReadBlogResponse(data, isRefresh);
            }

            @Override
            public void onError(Throwable t) {
                isLoading = false;
                updateUIAfterLoad();
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                isLoading = false;
                // A 204 on a refresh means no results: the list is emptied and the offset reset to
                // 0, so the grid shows nothing stale.
                if (code == 204 && isRefresh) {
                    blogDataList.clear();
                    numItemLoaded = 0;
                    adapter.setDataList(blogDataList);
                }
                updateUIAfterLoad();
            }
        });
    }

    private void receiveReadBlogResponse(ApiArrayResponse<BlogData> response, boolean isRefresh) {
        // An empty or missing page changes neither the list nor numItemLoaded, so the next scroll
        // to the end asks for the same offset again.
        if (response.getData() != null && !response.getData().isEmpty()) {
            isLoading = false;

            // A refresh replaces the list; a load-more appends to it.
            if (isRefresh) {
                blogDataList.clear();
            }

            blogDataList.addAll(response.getData());
            numItemLoaded = blogDataList.size();
            adapter.setDataList(blogDataList);
        }
        updateUIAfterLoad();
    }

    /**
     * Shared end point of the success path and both error paths.
     */
    private void updateUIAfterLoad() {
        isLoading = false;

        swipeRefreshLayout.setRefreshing(false);

        loadmoreView.stopLoadingAnimation();

        hideLoadingDialog();

    }
}
