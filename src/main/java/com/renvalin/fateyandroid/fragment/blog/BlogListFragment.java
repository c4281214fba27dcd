/*
 * Shows a two-column grid of blog posts, with a full-width ranking row, and pages it from the
 * server twenty posts at a time. Posts load on first visibility, swipe-to-refresh, reload
 * broadcasts and scrolling near the end; each page's offset is the count already loaded, and
 * paging continues while that count is below the server's total. The isLoading flag lets only one
 * blog request run at a time, and isRankingLoading does the same for the ranking requests, which
 * EventBus events can trigger. Broadcast receivers and the EventBus subscription are registered in
 * onCreate and released in onDestroy. setupBlogList must run before any response arrives, because
 * every load path writes into the adapter it creates.
 */
package com.renvalin.fateyandroid.fragment.blog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.activity.blog.BlogDetailActivity;
import com.renvalin.fateyandroid.activity.blog.BlogSearchActivity;
import com.renvalin.fateyandroid.custom.adapter.blog.BlogTopAdapter;
import com.renvalin.fateyandroid.custom.listener.event.MoreRankingEvent;
import com.renvalin.fateyandroid.custom.view.FateyLoadmoreView;
import com.renvalin.fateyandroid.custom.view.RecyclerItemSpace;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.model.BlogData;
import com.renvalin.fateyandroid.data.network.model.ranking.PerformerData;
import com.renvalin.fateyandroid.data.network.model.ranking.RankingResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.RLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Blog list fragment
 */

public class BlogListFragment extends BaseSupportFragment implements View.OnClickListener {
    private static final String TAG = "BlogListFragment";
    /**
     * Page size sent as the limit for both blog and ranking requests.
     */
    private static final int NUM_PER_PAGE = 20;
    private static final int BBSID = 500;
    /**
     * The search screen is started with this request code, and onActivityResult acts only when the
     * result code is SEARCH_RESULT_CODE_OK.
     */
    public static final int SEARCH_REQUEST_CODE = 1;
    public static final int SEARCH_RESULT_CODE_OK = 2;
    /**
     * Equals TAG, so load-more broadcasts must carry this class's tag in their category extra, and
     * the adapter is built with the same value.
     */
    public static final String category = TAG;

    private RecyclerView gvBlogList;
    private TextView tvEmpty;
    private BroadcastReceiver receiverLoadMoreBlogList;
    private BroadcastReceiver receiverReloadContent;
    private BroadcastReceiver receiverBlogLikeComment;
    private BlogTopAdapter adapter;
    private boolean updateMoreBlogList;
    private FateyLoadmoreView loadmoreView;
    /**
     * More posts are requested once the last visible position is within this many items of the
     * adapter's item count.
     */
    private int visibleThreshold = 11;
    /**
     * Blocks a second blog request while one is pending; every completion path and both footer
     * helpers set it back to false.
     */
    private boolean isLoading = false;
    /**
     * The server's total post count from the response meta; paging stops once blogDataList reaches
     * it.
     */
    private int totalItem = 0;
    private ArrayList<BlogData> blogDataList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Held so onDestroy can cancel a blog request that is still in flight.
     */
    private Call callReadBlogList;
    private FloatingActionButton btnBlogSearch;
    /**
     * Offset for the next page; after each successful page it equals blogDataList.size().
     */
    private int numItemLoaded;
    private boolean isShowLoadingMore = false;

    private Activity mActivity;
    /**
     * Advances by the size of each ranking page received, so the next request continues where the
     * last one ended.
     */
    private int currentRankOffset = 0;
    private boolean isRankingLoading = false;
    /**
     * Taken from the event's detail flag; when true, the next ranking page is copied into
     * FemaleDetailActivity's cache and announced by broadcast.
     */
    private boolean isupdateMoreRanking = false;

    private void registerReceiverLoadMoreBlogList() {
        // The null check makes repeated registration a no-op until the unregister method clears
        // the field.
        if (receiverLoadMoreBlogList != null) {
            return;
        }
        receiverLoadMoreBlogList = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String category = intent.getStringExtra("category");
                // A missing extra gives null, which equals() rejects, so only broadcasts tagged
                // for this fragment trigger a load.
                if (BlogListFragment.category.equals(category)) {
                    RLog.d(TAG, "registerReceiverLoadMoreBlogList - onReceive");
                    // Marks the next successful page to be copied into BlogDetailActivity's cache
                    // and announced with UPDATE_MORE_BLOG_LIST.
                    updateMoreBlogList = true;
                    loadMoreBlogList();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.renvalin.fateyandroid.action.LOAD_MORE_BLOG_LIST");
        getContext().registerReceiver(receiverLoadMoreBlogList, intentFilter);
    }

    private void unregisterReceiverLoadMoreBlogList() {
        if (receiverLoadMoreBlogList == null) {
            return;
        }
        getContext().unregisterReceiver(receiverLoadMoreBlogList);
        // Clearing the field lets the register method install a new receiver later.
        receiverLoadMoreBlogList = null;
    }

    private void sendBroadcastUpdateMoreBlogList() {
        Intent intent = new Intent("com.renvalin.fateyandroid.action.UPDATE_MORE_BLOG_LIST");
        getContext().sendBroadcast(intent);
    }

    private void registerReceiverReloadContent() {
        if (receiverReloadContent != null) {
            return;
        }
        receiverReloadContent = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads the first page with the loading dialog; refreshBlogList does nothing
                // until the view has been built.
                refreshBlogList(true);
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.renvalin.fateyandroid.action.RELOAD_CONTENT");
        getContext().registerReceiver(receiverReloadContent, intentFilter);
    }

    private void unregisterReceiverReloadContent() {
        if (receiverReloadContent == null) {
            return;
        }
        getContext().unregisterReceiver(receiverReloadContent);
        receiverReloadContent = null;
    }

    private void registerUpdateBlogLikeCmt() {
        if (receiverBlogLikeComment != null) {
            return;
        }
        receiverBlogLikeComment = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing position defaults to 0 and a missing blog id to -1, so an incomplete
                // intent changes a row only if its stored id matches.
                int blogLike = intent.getIntExtra("like", 0);
                int blogCmtCnt = intent.getIntExtra("comment_count", 0);
                int position = intent.getIntExtra("position", 0);
                long blogId = intent.getLongExtra("blog_id", -1);
                // The position must be in range and must still hold the same blog id. For example,
                // position 3 with id 42 is ignored after a refresh has left only three posts, or
                // has put a different post at index 3.
                if (blogDataList != null && position >= 0 && position < blogDataList.size() && blogDataList.get(position).getBlogId() == blogId) {
                    blogDataList.get(position).setLike(blogLike);
                    blogDataList.get(position).setBlogsCommentListSize(blogCmtCnt);
                    // The whole list is passed back to the adapter and rebound, not only the
                    // changed row.
                    adapter.setDataList(blogDataList);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.renvalin.fateyandroid.action.UPDATE_LIKE_CMT_COUNT");
        getContext().registerReceiver(receiverBlogLikeComment, intentFilter);
    }

    private void unregisterUpdateBlogLikeCmt() {
        if (receiverBlogLikeComment == null) {
            return;
        }
        getContext().unregisterReceiver(receiverBlogLikeComment);
        receiverBlogLikeComment = null;
    }

    @Subscribe
    public void onMoreRankingEvent(MoreRankingEvent event) {
        // Events are dropped while a ranking request is pending. An event with an empty category,
        // or this fragment's tag, requests the page starting at currentRankOffset.
        if (!isRankingLoading) {
            if (TextUtils.isEmpty(event.getCategory()) || event.getCategory().equals(TAG)) {
                isupdateMoreRanking = event.isDetail();
                isRankingLoading = true;
                preGetRanking(currentRankOffset);
            }
        }
    }

    public static BlogListFragment newInstance() {
        return new BlogListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for sendBroadcastUpdateMoreFemaleList, which broadcasts only when the host is a
        // MainActivity.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receivers are tied to onCreate and onDestroy rather than the view, so broadcasts can
        // arrive before initView. refreshBlogList guards this with its null view check.
        registerReceiverReloadContent();
        registerReceiverLoadMoreBlogList();
        registerUpdateBlogLikeCmt();
        // Needed for onMoreRankingEvent; balanced by the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blog_list, container, false);
    }

    @Override
    public void initView(View view) {
        gvBlogList = view.findViewById(R.id.rvBlog);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshMovieTopList);
        btnBlogSearch = view.findViewById(R.id.btnBlogSearch);
        // A single footer view is created here, then added and removed repeatedly by the footer
        // helpers.
        loadmoreView = new FateyLoadmoreView(getContext());
        initLoadingView((RelativeLayout) view.findViewById(R.id.rlBlogList));

        // A pull reloads the first page without the dialog. If the network check is ignored, the
        // spinner is stopped so it does not keep turning.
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
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

            }
        });

        btnBlogSearch.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiverReloadContent();
        unregisterReceiverLoadMoreBlogList();
        unregisterUpdateBlogLikeCmt();
        EventBus.getDefault().unregister(this);
        // Cancelling keeps the callbacks, which touch the adapter and views, from running after
        // the fragment is gone.
        if (callReadBlogList != null) {
            callReadBlogList.cancel();
        }
    }

    @Override
    public void initData() {
        // Runs first because the ranking response calls adapter.setFlipRanking, which needs the
        // adapter built here.
        setupBlogList();
        // Set before the request so a MoreRankingEvent that arrives meanwhile does not start a
        // second one.
        isRankingLoading = true;
        preGetRanking(currentRankOffset);
    }

    private void setupBlogList() {
        // This fresh list is the one passed to the adapter below, and every later load writes into
        // it.
        blogDataList = new ArrayList<>();
        gvBlogList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The count includes the header, ranking and footer rows. Example: with 30 adapter
                // items and last visible position 19, 30 <= 19 + 11 is true, so a load starts if
                // fewer than totalItem posts are held.
                int totalItemCount = gvBlogList.getLayoutManager().getItemCount();
                int visibleItemCount = ((LinearLayoutManager) gvBlogList.getLayoutManager()).findLastVisibleItemPosition();
                if (!isLoading && blogDataList.size() < totalItem && (totalItemCount <= visibleItemCount + visibleThreshold)) {
                    // The footer is added only once per load cycle; clearLoadingMore resets the
                    // flag.
                    if (!isShowLoadingMore) {
                        addLoadingMore();
                    }
                    loadMoreBlogList();
                }
            }
        });

        final String category = BlogListFragment.category;
        adapter = new BlogTopAdapter(getContext(), category, blogDataList);
        // Two spans, so a blog item takes half the width and the other row types fill a whole
        // line.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // full width for the header, footer and ranking rows, half width for a blog
                switch (adapter.getItemViewType(position)) {
                    case BlogTopAdapter.TYPE_HEADER:
                    case BlogTopAdapter.TYPE_FOOTER:
                        return 2;
                    case BlogTopAdapter.TYPE_ITEM: {
                        return 1;
                    }
                    case BlogTopAdapter.TYPE_FLIP_RANKING: {
                        return 2;
                    }
                }
                return -1;
            }
        });
        gvBlogList.setLayoutManager(layoutManager);
        RecyclerItemSpace gridItemDecoration = new RecyclerItemSpace(getContext(), R.dimen.margin_tiny);
        gvBlogList.addItemDecoration(gridItemDecoration);
        gvBlogList.setAdapter(adapter);
    }

    public void loadFirstBlogList(boolean shouldRemoveAll) {
        // Does nothing once any post is loaded. Otherwise it fetches offset 0 and replaces the
        // list; the flag here only decides whether the loading dialog appears.
        if (blogDataList != null && !blogDataList.isEmpty()) {
            return;
        }

        if (shouldRemoveAll) {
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

    public void refreshBlogList(boolean shouldLoadAll) {
        if (gvBlogList == null) {
            return;
        }
        // Scrolls to the top before the list is replaced from offset 0.
        gvBlogList.smoothScrollToPosition(0);
        if (shouldLoadAll) {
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
        // Appends the next page; the offset is the number of posts already held.
        getBlogListFromServer(numItemLoaded, false, false);
    }

    public void getBlogListFromServer(int offset, final boolean shouldRemoveAll, boolean shouldShowProgress) {
        // With no access token the method returns before touching isLoading, so no flag or spinner
        // changes.
        String accessToken = Prefs.getInstance(getActivity()).getAccessToken();
        // The adult parameter is 0 when the adult preference is on, and 2 otherwise.
        int sex = Prefs.getInstance(getContext()).getAdult() ? 0 : 2;
        if (accessToken == null) {
            return;
        }
        // Only one blog request runs at a time; a refresh made during a load-more is dropped, not
        // queued.
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (shouldShowProgress) {
            showLoadingDialog(true);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("adult", sex);
        params.put("uid", 0);
        params.put("offset", offset);
        params.put("limit", NUM_PER_PAGE);
        callReadBlogList = ApiManager.getInstance(getContext()).readBlogList(params, new ApiResponseCallback<ApiArrayResponse<BlogData>>() {

            @Override
            public void onSuccess(ApiArrayResponse<BlogData> response) {
                receiveReadBlogResponse(response, shouldRemoveAll);
            }

            @Override
            public void onError(Throwable exception) {
                // A network failure keeps the current list, stops every spinner and removes the
                // footer.
                isLoading = false;
                updateUIAfterLoad();
                clearLoadingMore();
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                isLoading = false;
                // On 204 for a first page the list is emptied.
                if (code == 204 && shouldRemoveAll) {
                    blogDataList.clear();
                    numItemLoaded = 0;
                    adapter.setDataList(blogDataList);
                }
                // Server errors other than a 204 on a first-page load leave the list as it was.
                updateUIAfterLoad();
                clearLoadingMore();
            }
        });

    }

    private void receiveReadBlogResponse(ApiArrayResponse<BlogData> response, boolean shouldRemoveAll) {
        // The total is updated before the empty check, so an empty page still refreshes the paging
        // limit.
        totalItem = response.getResponseMeta().getCount();
        // An empty page leaves the list untouched, even on a refresh, and only resets the loading
        // UI.
        if (response.getData() == null || response.getData().isEmpty()) {
            updateUIAfterLoad();
            clearLoadingMore();
            return;
        }
        isLoading = false;
        clearLoadingMore();

        // The cache is replaced with just this page, not the whole list, before the broadcast goes
        // out.
        if (updateMoreBlogList) {
            updateMoreBlogList = false;
            BlogDetailActivity.cacheBlogList.clear();
            BlogDetailActivity.cacheBlogList.addAll(response.getData());
            sendBroadcastUpdateMoreBlogList();
        }

        // A first-page load replaces the list; a load-more appends. Example: with totalItem 45,
        // pages of 20, 20 and 5 give offsets 0, 20 and 40, and no footer is shown after the last
        // page.
        if (shouldRemoveAll) {
            blogDataList.clear();
        }

        blogDataList.addAll(response.getData());
        numItemLoaded = blogDataList.size();

        adapter.setDataList(blogDataList);

        // The footer shows again only while more posts remain on the server.
        if (blogDataList.size() < totalItem) {
            addLoadingMore();
        }

        updateUIAfterLoad();
    }

    /**
     * Shared by every completion path; it clears the blog loading flag, the pull spinner, the
     * footer animation and the dialog.
     */
    private void updateUIAfterLoad() {
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        loadmoreView.stopLoadingAnimation();
        hideLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBlogSearch) {
            Intent searchIntent = new Intent(getContext(), BlogSearchActivity.class);
            startActivityForResult(searchIntent, SEARCH_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only SEARCH_RESULT_CODE_OK with non-null data switches screens. The parent must be a
        // BlogContentFragment, because the cast below requires it.
        if (requestCode == SEARCH_REQUEST_CODE && data != null) {
            switch (resultCode) {
                case SEARCH_RESULT_CODE_OK: {
                    BlogContentFragment blogContentFragment = (BlogContentFragment) getParentFragment();
                    blogContentFragment.gotoFragment(BlogSearchResultFragment.newInstance());
                    break;
                }
            }
        }
    }

    /**
     * The adapter change is posted to the RecyclerView's queue, so it runs after the current
     * scroll or layout pass instead of inside it.
     */
    private void addLoadingMore() {
        isShowLoadingMore = true;
        isLoading = false;
        gvBlogList.post(new Runnable() {
            public void run() {
                adapter.addFooter(loadmoreView);
                loadmoreView.startLoadingAnimation();
            }
        });
    }

    /**
     * Also posted, so the footer's removal is ordered after any footer insertion already queued.
     */
    private void clearLoadingMore() {
        isShowLoadingMore = false;
        isLoading = false;
        gvBlogList.post(new Runnable() {
            public void run() {
                loadmoreView.stopLoadingAnimation();
                adapter.removeFooter(loadmoreView);
            }
        });

    }

    private void preGetRanking(final int offset) {
        // Shows the dialog and fetches ranking data. If the network check is ignored, the flag is
        // released so a later event can try again.
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                showLoadingDialog(false);
                loadRankingData(offset);
            }

            @Override
            public void networkIgnored() {
                isRankingLoading = false;
            }
        });
    }

    private void loadRankingData(final int offset) {
        // get access_token from SharedPreferences
        String accessToken = Prefs.getInstance(getContext()).getAccessToken();
        // Without a token the flag and dialog are released, so later events are not blocked.
        if (accessToken == null) {
            isRankingLoading = false;
            hideLoadingDialog();
            return;
        }
        // get women's ranking from server
        Map<String, Object> params = new HashMap<>();
        params.put("token", accessToken);
        // category is fixed to this class's tag, so the default branch supplies the term and type
        // values.
        switch (category) {
            case "newface": {
                params.put("term", 2);
                params.put("type", 13);
                break;
            }
            case "newlogin": {
                params.put("term", 2);
                params.put("type", 4);
                params.put("optfilter", 4);
                break;
            }
            default: {
                params.put("term", 2);
                params.put("type", 8);
                break;
            }
        }

        params.put("offset", offset);
        params.put("limit", NUM_PER_PAGE);

        ApiManager.getInstance(getActivity())
                .getRankingRequest(params, new ApiHasTokenResponseCallback<ApiResponse<RankingResponseData>>() {
                    @Override
                    public void onSuccess(ApiResponse<RankingResponseData> response) {
                        if (response != null && response.getData() != null && response.getData().getPerformerDataList() != null) {
                            RLog.d(TAG, "onSuccess - performer size : " + response.getData().getPerformerDataList().size());
                        }
                        parseDataReceived(response);
                    }

                    @Override
                    public void onError(Throwable exception) {
                        RLog.d(TAG, "onError - " + exception.getMessage());
                        hideLoadingDialog();
                        isRankingLoading = false;
                    }

                    @Override
                    public void onErrorFromServer(int statusCode, String errorMessage) {
                        RLog.d(TAG, "onErrorFromServer - " + errorMessage);
                        hideLoadingDialog();
                        isRankingLoading = false;
                    }

                    @Override
                    public void onAccessTokenInvalid() {
                        // Requests the same offset again; the token is read fresh from Prefs on
                        // each call.
                        loadRankingData(offset);
                    }
                });
    }

    private void parseDataReceived(ApiResponse<RankingResponseData> response) {
        // The dialog and flag are released before the null checks, so every outcome frees the next
        // ranking request.
        hideLoadingDialog();
        isRankingLoading = false;
        if (response == null || response.getData() == null || response.getData().getPerformerDataList() == null) {
            return;
        }
        adapter.setFlipRanking(response.getData().getPerformerDataList());
        // update load more ranking to MainActivity
        if (isupdateMoreRanking) {
            FemaleDetailActivity.cacheFemaleList.clear();
            for (int i = 0; i < response.getData().getPerformerDataList().size(); i++) {
                PerformerData mPerformer = response.getData().getPerformerDataList().get(i);
                // Entries that are null or lack a uid are left out of the shared cache.
                if (mPerformer != null && mPerformer.getUid() != null) {
                    FemaleDetailActivity.cacheFemaleList.add(mPerformer);
                }
            }
            sendBroadcastUpdateMoreFemaleList();
            isupdateMoreRanking = false;
        }
        // Example: at offset 0, a page of 20 performers moves the offset to 20, so the next event
        // asks for offset 20.
        currentRankOffset = currentRankOffset + response.getData().getPerformerDataList().size();
    }

    private void sendBroadcastUpdateMoreFemaleList() {
        // The broadcast is sent only when the fragment is hosted by a MainActivity.
        if (mActivity instanceof MainActivity) {
            Intent intent = new Intent("com.renvalin.fateyandroid.action.UPDATE_MORE_FEMALE_LIST");
            mActivity.sendBroadcast(intent);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the tab becomes visible while attached and no post is loaded yet, the first page
        // loads with the dialog. refreshBlogList returns early if the view is not built yet.
        if (isVisibleToUser && isAdded() && blogDataList.isEmpty()) {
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
