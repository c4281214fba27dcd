/*
 * Shows a two-column grid of blog posts fetched with kind KIND_FOLLOW_ONLY, along with a separate
 * ranking strip of performers in the same adapter. Blog pages of NUM_PER_PAGE come from
 * readBlogList. Each page is appended on scroll, or replaces the list on refresh, reload broadcast
 * or first visibility, and the fragment-wide isLoading flag allows only one request at a time. The
 * ranking strip pages independently through currentRankOffset, starting in initData and continuing
 * on each MoreRankingEvent. Both feeds can also refill the static caches in BlogDetailActivity and
 * FemaleDetailActivity and announce that by broadcast. Receivers and the EventBus subscription are
 * added in onCreate and removed in onDestroy, and the adapter built in setupBlogList must exist
 * before any result arrives.
 */
package com.renvalin.fateyandroid.fragment.blog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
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

public class BlogFollowOnlyFragment extends BaseSupportFragment implements View.OnClickListener {

    /**
     * Serves as the log tag and is also the category value that onMoreRankingEvent accepts.
     */
    private static final String TAG = "BlogFollowOnlyFragment";

    /**
     * Matched against the "category" extra of load-more broadcasts and handed to the adapter. In
     * loadRankingData it is the switch value, and since it equals neither "newlogin" nor
     * "newface", the default branch is taken.
     */
    public static final String category = "BlogFollowOnlyFragment";

    /**
     * Request code for the search screen. Only a result with SEARCH_RESULT_CODE_OK and non-null
     * data opens the search result fragment.
     */
    public static final int SEARCH_REQUEST_CODE = 1;
    public static final int SEARCH_RESULT_CODE_OK = 2;

    private RecyclerView gvBlogList;
    private Activity mActivity;

    private TextView tvEmpty;

    private BroadcastReceiver receiverReloadContent;
    private BroadcastReceiver receiverLoadMoreBlogList;
    private BroadcastReceiver receiverBlogLikeComment;

    /**
     * Held so onDestroy can cancel a blog request still in flight. Only the latest request is
     * kept.
     */
    private Call callReadBlogList;

    private FloatingActionButton btnBlogSearch;

    /**
     * Prefetch distance in adapter positions. For example, with 40 items, loading starts once the
     * last visible position reaches 29, because 40 <= 29 + 11.
     */
    private int visibleThreshold = 11;
    /**
     * Set by the load-more broadcast, so the next non-empty page also replaces
     * BlogDetailActivity.cacheBlogList.
     */
    private boolean updateMoreBlogList;
    /**
     * True while a blog request is pending. getBlogListFromServer returns early while it is set.
     */
    private boolean isLoading = false;
    /**
     * Server-side count from the response meta. More pages are requested only while blogDataList
     * holds fewer items than this.
     */
    private int totalItem = 0;

    private SwipeRefreshLayout swipeRefreshLayout;
    private BlogTopAdapter adapter;

    private ArrayList<BlogData> blogDataList = new ArrayList<>();

    private static final int BBSID = 500;
    private static final int KIND_FOLLOW_ONLY = 2;
    private static final int NUM_PER_PAGE = 20;
    /**
     * Records that the footer was added, so repeated scroll events do not add it again before it
     * is cleared.
     */
    private boolean isShowLoadingMore = false;

    private FateyLoadmoreView loadmoreView;

    /**
     * Offset for the next appended page, equal to blogDataList.size() after the last non-empty
     * response.
     */
    private int numItemLoaded;
    /**
     * Next ranking offset, advanced by the size of each received performer list.
     */
    private int currentRankOffset = 0;
    /**
     * True while a ranking request is pending, so onMoreRankingEvent ignores further events until
     * it ends.
     */
    private boolean isRankingLoading = false;
    /**
     * When true, the next ranking result also rebuilds FemaleDetailActivity.cacheFemaleList.
     */
    private boolean isupdateMoreRanking = false;

    /**
     * Idempotent: it returns when already registered. The receiver reacts only to broadcasts whose
     * category extra equals this fragment's, and then appends a page whose result also refills the
     * detail cache.
     */
    private void registerReceiverLoadMoreBlogList() {
        if (receiverLoadMoreBlogList != null) {
            return;
        }
        receiverLoadMoreBlogList = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String tag = intent.getStringExtra("category");
                if (category.equals(tag)) {
                    RLog.d(TAG, "registerReceiverLoadMoreBlogList - onReceive");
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
        receiverLoadMoreBlogList = null;
    }

    /**
     * Tells listeners that BlogDetailActivity.cacheBlogList now holds the newly loaded page.
     */
    private void sendBroadcastUpdateMoreBlogList() {
        Intent intent = new Intent("com.renvalin.fateyandroid.action.UPDATE_MORE_BLOG_LIST");
        getContext().sendBroadcast(intent);
    }

    /**
     * Any RELOAD_CONTENT broadcast reloads from offset 0, replacing the list and showing the
     * loading dialog.
     */
    private void registerReceiverReloadContent() {
        if (receiverReloadContent != null) {
            return;
        }
        receiverReloadContent = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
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

    /**
     * Applies like and comment counts sent back for one blog. The update happens only if the item
     * at the given position still has the same blog id, so a position that shifted after a reload
     * is ignored. A missing blog_id defaults to -1.
     */
    private void registerUpdateBlogLikeCmt() {
        if (receiverBlogLikeComment != null) {
            return;
        }
        receiverBlogLikeComment = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int like = intent.getIntExtra("like", 0);
                int comment = intent.getIntExtra("comment_count", 0);
                int position = intent.getIntExtra("position", 0);
                long blogId = intent.getLongExtra("blog_id", -1L);

                if (blogDataList != null && position >= 0 && position < blogDataList.size()
                        && blogDataList.get(position).getBlogId() == blogId) {
                    blogDataList.get(position).setLike(like);
                    blogDataList.get(position).setBlogsCommentListSize(comment);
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

    /**
     * Loads the next ranking page from currentRankOffset. Events arriving while a ranking request
     * is pending are dropped, not queued.
     */
    @Subscribe
    public void onMoreRankingEvent(MoreRankingEvent moreRankingEvent) {
        if (isRankingLoading) {
            return;
        }

        // The detail flag is recorded only for this fragment's category. It decides whether the
        // next ranking result refreshes the female cache.
        if (TextUtils.isEmpty(moreRankingEvent.getCategory())
                || moreRankingEvent.getCategory().equals(TAG)) {
            isupdateMoreRanking = moreRankingEvent.isDetail();
            isRankingLoading = true;
            // isRankingLoading is set before the request, and each completion path of the request
            // clears it.
            preGetRanking(currentRankOffset);
        }

    }

    public static BlogFollowOnlyFragment newInstance() {
        return new BlogFollowOnlyFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so sendBroadcastUpdateMoreFemaleList can check whether the host is MainActivity.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each register method ignores repeat calls, and onDestroy reverses every registration
        // made here.
        registerReceiverReloadContent();
        registerReceiverLoadMoreBlogList();
        registerUpdateBlogLikeCmt();
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blog_list, container, false);
    }

    @Override
    public void initView(View view) {
        gvBlogList = (RecyclerView) view.findViewById(R.id.rvBlog);
        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshMovieTopList);
        btnBlogSearch = (FloatingActionButton) view.findViewById(R.id.btnBlogSearch);

        // A single footer view is reused for every load-more cycle, and the adapter adds or
        // removes it.
        loadmoreView = new FateyLoadmoreView(getContext());
        initLoadingView((RelativeLayout)view.findViewById(R.id.rlBlogList));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If the network check is ignored, the spinner is stopped here; otherwise
                // updateUIAfterLoad stops it when the reload finishes.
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

        // Cancelling keeps a late response from reaching callbacks that touch this destroyed
        // fragment's views.
        if (callReadBlogList != null) {
            callReadBlogList.cancel();
        }
    }

    /**
     * Builds the list before anything can deliver data into the adapter, then requests the first
     * ranking page at the current offset, which starts at 0.
     */
    @Override
    public void initData() {
        setupBlogList();
        isRankingLoading = true;
        preGetRanking(currentRankOffset);
    }

    private void setupBlogList() {
        // A fresh list is created here so the adapter built below starts from this same instance.
        blogDataList = new ArrayList<>();
        gvBlogList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                int totalItemCount = gvBlogList.getLayoutManager().getItemCount();
                int lastVisibleItem = ((LinearLayoutManager) gvBlogList.getLayoutManager()).findLastVisibleItemPosition();

                // Loads more only when no request is pending, the server reports more items, and
                // the end is within the threshold. For example, with totalItem 45 and 40 loaded,
                // it fires near the end; with 45 loaded it never fires.
                if (!isLoading && blogDataList.size() < totalItem && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (!isShowLoadingMore) {
                        addLoadingMore();
                    }
                    loadMoreBlogList();
                }
            }
        });

        adapter = new BlogTopAdapter(getContext(), category, blogDataList);
        // Two columns, so a span size of 1 puts blogs side by side and 2 fills the row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, LinearLayoutManager.VERTICAL, false);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                int viewType = adapter.getItemViewType(position);

                // Only a blog takes a single column; the other known types span the full row
                switch (viewType) {
                    case BlogTopAdapter.TYPE_ITEM:
                        return 1;
                    case BlogTopAdapter.TYPE_HEADER:
                        return 2;
                    case BlogTopAdapter.TYPE_FOOTER:
                        return 2;
                    case BlogTopAdapter.TYPE_FLIP_RANKING:
                        return 2;
                    default:
                        return -1;
                }
            }
        });

        gvBlogList.setLayoutManager(layoutManager);
        RecyclerItemSpace itemSpace = new RecyclerItemSpace(getContext(), R.dimen.margin_tiny);
        gvBlogList.addItemDecoration(itemSpace);
        gvBlogList.setAdapter(adapter);
    }

    /**
     * Does nothing once blogs are present. Otherwise it loads page 0 replacing the list, and the
     * dialog is shown only when the caller says the fragment is visible.
     */
    public void loadFirstBlogList(boolean isVisible) {
        if (blogDataList != null && !blogDataList.isEmpty()) {
            return;
        }
        if (isVisible) {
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

    /**
     * Returns when the views are not built yet, because gvBlogList is set in initView. Otherwise
     * it scrolls to the top and reloads page 0, replacing the list.
     */
    public void refreshBlogList(boolean isVisible) {
        if (gvBlogList == null) {
            return;
        }
        gvBlogList.smoothScrollToPosition(0);
        if (isVisible) {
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

    /**
     * Appends after what is loaded. For example, with 40 items it requests offset 40 with limit
     * 20.
     */
    private void loadMoreBlogList() {
        getBlogListFromServer(numItemLoaded, false, false);
    }

    /**
     * Builds the blog query and sends it. isRemovAll decides whether the result replaces or
     * extends the list. The method returns without a request when there is no access token or one
     * is already pending.
     */
    public void getBlogListFromServer(int offset, final boolean isRemovAll, boolean showProgress) {
        String accessToken = Prefs.getInstance(getActivity()).getAccessToken();
        // The adult parameter is 0 when the stored preference is true, and 2 otherwise.
        int adult = Prefs.getInstance(getContext()).getAdult() ? 0 : 2;
        if (accessToken == null) {
            return;
        }
        if (isLoading) {
            return;
        }

        // Set before the call so scroll events and broadcasts during the request cannot start a
        // second one.
        isLoading = true;

        if (showProgress) {
            showLoadingDialog(true);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("adult", adult);
        params.put("uid", 0);
        params.put("offset", offset);
        params.put("limit", NUM_PER_PAGE);
        params.put("kind", KIND_FOLLOW_ONLY);

        callReadBlogList = ApiManager.getInstance(getContext()).readBlogList(params, new ApiResponseCallback<ApiArrayResponse<BlogData>>() {
            @Override
            public void onSuccess(ApiArrayResponse<BlogData> response) {
                Log.e(TAG, "onSuccess: data " + (response.getData() == null ? 0 : response.getData().size()));
                receiveReadBlogResponse(response, isRemovAll);
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "onError: data ");
                isLoading = false;
                updateUIAfterLoad();
                // Removes the footer after a failure, so scrolling can trigger a new attempt.
                clearLoadingMore();
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                Log.e(TAG, "onErrorFromServer: "+ code + " : " + message + " : " + isRemovAll);
                isLoading = false;
                // Code 204 during a replacing load empties both the detail cache and the list, so
                // the grid shows no stale posts. For an appending load the existing list stays.
                if (code == 204 && isRemovAll) {
                    BlogDetailActivity.cacheBlogList.clear();
                    blogDataList.clear();
                    adapter.setDataList(blogDataList);
                }
                updateUIAfterLoad();
            }
        });
    }

    /**
     * totalItem is taken from the meta even when the page is empty. For example, with a total of
     * 45, after pages of 20 and 40 the footer is re-added, and after 45 it is not.
     */
    private void receiveReadBlogResponse(ApiArrayResponse<BlogData> response, boolean isRemoveAll) {
        totalItem = response.getResponseMeta().getCount();
        if (response.getData() != null && !response.getData().isEmpty()) {
            isLoading = false;
            clearLoadingMore();

            // The flag is consumed by this response only, and only when it carries data.
            if (updateMoreBlogList) {
                updateMoreBlogList = false;
                BlogDetailActivity.cacheBlogList.clear();
                BlogDetailActivity.cacheBlogList.addAll(response.getData());
                sendBroadcastUpdateMoreBlogList();
            }

            // Clearing happens after the data is known to be non-empty, so a failed refresh keeps
            // the old list.
            if (isRemoveAll) {
                blogDataList.clear();
            }

            blogDataList.addAll(response.getData());
            numItemLoaded = blogDataList.size();
            adapter.setDataList(blogDataList);
            if (blogDataList.size() < totalItem) {
                addLoadingMore();
            }
        } else {
            clearLoadingMore();
        }
        updateUIAfterLoad();
    }

    /**
     * Common end of every blog request path. It releases the lock and stops the swipe spinner,
     * footer animation and dialog.
     */
    private void updateUIAfterLoad() {
        isLoading = false;

        swipeRefreshLayout.setRefreshing(false);
        loadmoreView.stopLoadingAnimation();

        hideLoadingDialog();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnBlogSearch) {
            Intent intentSearch = new Intent(getContext(), BlogSearchActivity.class);
            startActivityForResult(intentSearch, SEARCH_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SEARCH_REQUEST_CODE && data != null) {
            if (resultCode == SEARCH_RESULT_CODE_OK) {
                // Assumes the parent is a BlogContentFragment and asks it to switch to a new
                // search result fragment.
                BlogContentFragment fragment = (BlogContentFragment)getParentFragment();
                fragment.gotoFragment(BlogSearchResultFragment.newInstance());
            }
        }
    }

    /**
     * Marks the footer as shown and posts the adapter change to the list's message queue, so it
     * runs after the current scroll or layout pass.
     */
    private void addLoadingMore() {
        isShowLoadingMore = true;
        isLoading = false;
        gvBlogList.post(new Runnable() {
            @Override
            public void run() {
                adapter.addFooter(loadmoreView);
                loadmoreView.startLoadingAnimation();
            }
        });
    }

    /**
     * Resets both flags at once, so the next scroll can add the footer and load again. The view
     * change is posted like in addLoadingMore.
     */
    private void clearLoadingMore() {
        isShowLoadingMore = false;
        isLoading = false;
        gvBlogList.post(new Runnable() {
            @Override
            public void run() {
                loadmoreView.stopLoadingAnimation();
                adapter.removeFooter(loadmoreView);
            }
        });
    }

    /**
     * Shows the dialog only when the network check passes. If the check is ignored, the ranking
     * lock is released so a later event can try again.
     */
    private void preGetRanking(final int offset) {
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

    /**
     * Builds and sends a ranking request of 20 entries at the given offset. Without a token it
     * releases the lock and hides the dialog, because no callback will run.
     */
    private void loadRankingData(final int offset) {
        String accessToken = Prefs.getInstance(getContext()).getAccessToken();
        if (accessToken == null) {
            isRankingLoading = false;
            hideLoadingDialog();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("token", accessToken);

        // With the fixed category value, only the default parameters, term 2 and type 8, are ever
        // sent from this fragment.
        switch (category) {
            case "newlogin":
                params.put("term", 2);
                params.put("type", 4);
                params.put("optfilter", 4);
                break;
            case "newface":
                params.put("term", 2);
                params.put("type", 13);
                break;
            default:
                params.put("term", 2);
                params.put("type", 8);
                break;
        }
        params.put("offset", offset);
        params.put("limit", 20);

        ApiManager.getInstance(getActivity()).getRankingRequest(params, new ApiHasTokenResponseCallback<ApiResponse<RankingResponseData>>(
        ) {
            @Override
            public void onSuccess(ApiResponse<RankingResponseData> response) {
                RLog.d(TAG, "onSuccess - performer size : " + (response.getData() == null
                        || response.getData().getPerformerDataList() == null
                        ? 0 : response.getData().getPerformerDataList().size()));
                parseDataReceived(response);
            }

            @Override
            public void onError(Throwable error) {
                RLog.d(TAG, "onError - " + error.getMessage());
                hideLoadingDialog();
                isRankingLoading = false;
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                RLog.d(TAG, "onErrorFromServer - " + message);
                hideLoadingDialog();
                isRankingLoading = false;
            }

            // Retries with the same offset by calling this method again. isRankingLoading stays
            // set during the retry.
            @Override
            public void onAccessTokenInvalid() {
                loadRankingData(offset);
            }

        });
    }

    /**
     * Shows the received ranking performers in the adapter and, when requested,
     * refreshes the cached female list.
     *
     * @param response
     */
    private void parseDataReceived(ApiResponse<RankingResponseData> response) {
        // The lock is released before validation, so a malformed response still lets the next
        // event request again. In that case the offset stays unchanged.
        hideLoadingDialog();
        isRankingLoading = false;
        if (response == null || response.getData() == null || response.getData().getPerformerDataList() == null) {
            return;
        }

        // The strip shows only the latest page received, not an accumulation of earlier pages.
        adapter.setFlipRanking(response.getData().getPerformerDataList());

        // The cache is rebuilt from this page alone and skips entries that are null or have no
        // uid. Resetting the flag means only the result that followed a detail request refills it.
        if (isupdateMoreRanking) {
            FemaleDetailActivity.cacheFemaleList.clear();
            for (int i = 0; i < response.getData().getPerformerDataList().size(); i++) {
                PerformerData performerData = response.getData().getPerformerDataList().get(i);
                if (performerData == null || performerData.getUid() == null) {
                    continue;
                }
                FemaleDetailActivity.cacheFemaleList.add(performerData);
            }
            sendBroadcastUpdateMoreFemaleList();
            isupdateMoreRanking = false;
        }

        // Advances by the received count whether or not the cache was updated. For example, an
        // offset of 0 plus 20 performers gives a next request at offset 20.
        currentRankOffset += response.getData().getPerformerDataList().size();
    }

    /**
     * The broadcast is sent only when hosted by MainActivity.
     */
    private void sendBroadcastUpdateMoreFemaleList() {
        if (mActivity instanceof MainActivity) {
            Intent intentUpdateFragment = new Intent("com.renvalin.fateyandroid.action.UPDATE_MORE_FEMALE_LIST");
            mActivity.sendBroadcast(intentUpdateFragment);
        }
    }

    /**
     * When the fragment becomes visible while attached and still empty, it reloads page 0 with the
     * dialog shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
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
