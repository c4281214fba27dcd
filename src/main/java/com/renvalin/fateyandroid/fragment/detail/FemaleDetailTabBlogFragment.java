/*
 * Shows one user's blog posts in a two-column grid, with a full-width header and footer, and loads
 * more pages from the server as the user scrolls down. A "LOAD_MORE_BLOG_LIST" broadcast carrying
 * this class's category also fetches the next page. The resulting page is copied into
 * BlogDetailActivity.cacheBlogList and announced with "UPDATE_MORE_BLOG_LIST". A second broadcast,
 * "UPDATE_LIKE_CMT_COUNT", updates the like state and comment count of a post already shown. Both
 * receivers are registered in onCreate and removed in onDestroy, which also cancels the running
 * list request. The isLoading flag, the loading footer and totalItem, the server's total count,
 * decide when another page may be requested.
 */
package com.renvalin.fateyandroid.fragment.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.blog.BlogDetailActivity;
import com.renvalin.fateyandroid.custom.adapter.blog.BlogTopFooterAdapter;
import com.renvalin.fateyandroid.custom.view.FateyLoadmoreView;
import com.renvalin.fateyandroid.custom.view.RecyclerItemSpace;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.model.BlogData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.RLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class FemaleDetailTabBlogFragment extends BaseSupportFragment {

    private static final String TAG = "FemaleDetailTabBlogFragment";

    /**
     * Passed to the adapter and compared with the "category" extra of load-more broadcasts, so
     * only broadcasts tagged with this value trigger a fetch here.
     */
    public static final String category = "FemaleDetailTabBlogFragment";

    private RecyclerView gvBlog;
    private NestedScrollView nsvEmptyBlog;
    private LinearLayoutManager llmBlog;

    private BlogTopFooterAdapter blogListAdapter;
    private ArrayList<BlogData> blogDatas;
    private FateyLoadmoreView flvLoadMoreBlog;

    /**
     * The latest list request, kept so onDestroy can cancel it.
     */
    private Call callReadBlog;

    /**
     * Set by the load-more broadcast so that the next successful page is also copied into
     * BlogDetailActivity.cacheBlogList and announced.
     */
    private boolean updateMoreBlogList;

    /**
     * User id sent with every request. It stays -1 when the arguments carry no "data" value.
     */
    private long uid = -1;

    //blog list
    private final int firstTimeOffset = 0;
    private int secondTimeOffset = 4;
    private final int firstTimeLimit = 10;
    public final int nextTimeLimit = 10;

    /**
     * The next page is requested once the last visible position is within 5 of the item count. For
     * example, with 10 items the request starts when position 5 becomes visible.
     */
    private int visibleThreshold = 5;
    private boolean isLoading = false;
    /**
     * The server's total post count, taken from the response meta. Paging continues while
     * blogDatas holds fewer posts than this.
     */
    private int totalItem = 0;
    private boolean isShowLoadingMore = false;

    private BroadcastReceiver receiverLoadMoreBlogList;
    private BroadcastReceiver receiverBlogLikeComment;

    private OnShowBlogCount onShowBlogCount;

    private void registerReceiverLoadMoreBlogList() {
        // Registers at most once. The field is nulled again only by
        // unregisterReceiverLoadMoreBlogList.
        if (receiverLoadMoreBlogList != null) {
            return;
        }
        receiverLoadMoreBlogList = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String cat = intent.getStringExtra("category");
                if (category.equals(cat)) {
                    RLog.d(TAG, "registerReceiverLoadMoreBlogList - onReceive - blogDatas.size() : " + blogDatas.size());
                    // The flag is set even when a request is already running, so that request's
                    // result is the one copied to the cache and announced.
                    updateMoreBlogList = true;
                    if (!isLoading) {
                        // Requests the posts right after those already held, using the same page
                        // size as scroll paging.
                        preReadBlogRequest(blogDatas.size(), nextTimeLimit);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.renvalin.fateyandroid.action.LOAD_MORE_BLOG_LIST");
        getContext().registerReceiver(receiverLoadMoreBlogList, filter);
    }

    private void unregisterReceiverLoadMoreBlogList() {
        RLog.d(TAG, "unregisterReceiverLoadMoreBlogList");
        // Returns without calling unregisterReceiver when nothing is registered.
        if (receiverLoadMoreBlogList == null) {
            return;
        }
        getContext().unregisterReceiver(receiverLoadMoreBlogList);
        receiverLoadMoreBlogList = null;
    }

    private void sendBroadcastUpdateMoreBlogList() {
        Intent intent = new Intent("com.renvalin.fateyandroid.action.UPDATE_MORE_BLOG_LIST");
        getContext().sendBroadcast(intent);
    }

    private void registerUpdateBlogLikeCmt() {
        if (receiverBlogLikeComment != null) {
            return;
        }
        receiverBlogLikeComment = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing extras fall back to 0 or false, so a broadcast without "blog_id" looks
                // for a post with id 0.
                int like = intent.getIntExtra("like", 0);
                int commentCount = intent.getIntExtra("comment_count", 0);
                long blogId = intent.getLongExtra("blog_id", 0);
                boolean isLiked = intent.getBooleanExtra("is_liked", false);
                // Passes blogDatas itself as the list to search, so the index found there is valid
                // for blogDatas.
                updateFooterBlogList(blogId, blogDatas, commentCount, like, isLiked);
            }
        };
        IntentFilter filter = new IntentFilter("com.renvalin.fateyandroid.action.UPDATE_LIKE_CMT_COUNT");
        getContext().registerReceiver(receiverBlogLikeComment, filter);
    }

    private void unregisterUpdateBlogLikeCmt() {
        if (receiverBlogLikeComment == null) {
            return;
        }
        getContext().unregisterReceiver(receiverBlogLikeComment);
        receiverBlogLikeComment = null;
    }

    public void setOnShowBlogCount(OnShowBlogCount onShowBlogCount) {
        this.onShowBlogCount = onShowBlogCount;
    }

    public FemaleDetailTabBlogFragment() {
    }

    public static FemaleDetailTabBlogFragment newInstance(long uid) {

        Bundle args = new Bundle();
        args.putLong("data", uid);

        FemaleDetailTabBlogFragment fragment = new FemaleDetailTabBlogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before any view exists, so broadcasts can arrive before initData
        // has created blogDatas.
        registerReceiverLoadMoreBlogList();
        registerUpdateBlogLikeCmt();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_female_detail_tab_blog, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels only the request stored by preReadBlogRequest. Calls returned by the public send
        // methods are stored only if the caller stores them.
        if (callReadBlog != null) {
            callReadBlog.cancel();
        }

        unregisterReceiverLoadMoreBlogList();
        unregisterUpdateBlogLikeCmt();
    }

    @Override
    public void initView(View view) {
        gvBlog = view.findViewById(R.id.gvBlog);
        nsvEmptyBlog = view.findViewById(R.id.nsvEmptyBlog);
        flvLoadMoreBlog = new FateyLoadmoreView(getContext());
    }

    @Override
    public void initData() {
        loadArgument();
        setupBlogList();
    }

    private void loadArgument() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The explicit check keeps uid at -1 when the key is absent.
            if (arguments.get("data") != null) {
                uid = arguments.getLong("data", uid);
            }
        }
    }

    public void preReadBlogRequest(final int offset, final int limit) {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                // Stores the Call so onDestroy can cancel it.
                callReadBlog = sendReadBlogListRequest(offset, limit);
            }

            @Override
            public void networkIgnored() {
                // Clears the flag set by the scroll listener, so a later scroll can try again.
                isLoading = false;
            }
        });
    }

    public Call sendFirstReadBlogListRequest() {

        // Returns null when called before setupBlogList has created the list.
        if (blogDatas == null) return null;

        secondTimeOffset = 3;
        // Empties the list and redraws before the first page is requested again, so old posts do
        // not stay on screen during the reload.
        blogDatas.clear();
        blogListAdapter.notifyDataSetChanged();

        return sendReadBlogListRequest(firstTimeOffset, firstTimeLimit);

    }

    public Call sendReadBlogListRequest(final int offset, final int limit) {
        // Set before sending. It is cleared by clearLoadingMore on errors and on non-empty pages,
        // and by addLoadingMore.
        isLoading = true;
        // A true getAdult preference sends 0; false sends 2.
        int adult = Prefs.getInstance(getContext()).getAdult() ? 0 : 2;
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("token", Prefs.getInstance(getContext()).getAccessToken());
        requestData.put("adult", adult);
        requestData.put("uid", uid);
        requestData.put("offset", offset);
        requestData.put("limit", limit);

        return ApiManager.getInstance(getContext()).readBlogList(requestData, new ApiResponseCallback<ApiArrayResponse<BlogData>>() {
            @Override
            public void onSuccess(ApiArrayResponse<BlogData> apiResponse) {
                receiveReadBlogResponse(apiResponse, limit);
            }

            @Override
            public void onError(Throwable error) {
                clearLoadingMore();
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                clearLoadingMore();
                // Code 204 for the first page shows the empty view and reports the current
                // totalItem. For later pages, the footer is only removed.
                if (errorCode == 204 && offset == 0) {
                    setupEmptyBlog(true);
                    if (onShowBlogCount != null) {
                        onShowBlogCount.setBlogCount(totalItem);
                    }
                }
            }
        });
    }

    private void receiveReadBlogResponse(ApiArrayResponse<BlogData> apiResponse, int limit) {

        // Only a non-empty page replaces the empty view and updates the total.
        if (apiResponse.getData() != null && !apiResponse.getData().isEmpty()) {
            setupEmptyBlog(false);
            clearLoadingMore();
            totalItem = apiResponse.getResponseMeta().getCount();
            if (onShowBlogCount != null) {
                onShowBlogCount.setBlogCount(totalItem);
            }
            if (updateMoreBlogList) {
                updateMoreBlogList = false;
                // The cache is replaced with just this page, not the whole list.
                BlogDetailActivity.cacheBlogList.clear();
                BlogDetailActivity.cacheBlogList.addAll(apiResponse.getData());
                sendBroadcastUpdateMoreBlogList();
            }

            int rangeStart = blogDatas.size();
            int size = apiResponse.getData().size();
            // Inserting at rangeStart, the current size, appends the page to the end.
            blogDatas.addAll(rangeStart,  apiResponse.getData());
            blogListAdapter.setBlogData(blogDatas);
            // Example: totalItem 25 after a first page of 10 gives 10 < 25, so the footer is shown
            // again for the next page.
            if (blogDatas.size() < totalItem) {
                addLoadingMore();
            }
            // A rangeStart of 0 means the first page, which is not scrolled. For later pages, the
            // post runs after the new items are laid out and nudges the grid 80 pixels so they
            // come into view.
            if (rangeStart != firstTimeOffset) {
                gvBlog.post(new Runnable() {
                    @Override
                    public void run() {
                        gvBlog.smoothScrollBy(0, 80);
                    }
                });
            }
        } else {
            // The limit is compared by value, and firstTimeLimit and nextTimeLimit are both 10. So
            // an empty page requested with either limit takes this branch and hides the empty
            // view.
            if (limit == firstTimeLimit) {
                setupEmptyBlog(false);
                clearLoadingMore();
            } else {
                setupEmptyBlog(true);
            }
        }
    }

    private void setupBlogList() {

        blogDatas = new ArrayList<>();

        gvBlog.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    int visibleItemCount = recyclerView.getChildCount();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    int lastItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                    if (blogDatas.size() < totalItem && totalItemCount <= lastItem + visibleThreshold && !isLoading) {
                        if (!isShowLoadingMore) {
                            addLoadingMore();
                        }
                        // Set after addLoadingMore, which clears the flag, so further scroll
                        // events during the 500 ms delay do not schedule another request.
                        isLoading = true;

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // blogDatas.size() is read when the delayed task runs, so the
                                // offset reflects any posts added during the delay.
                                preReadBlogRequest(blogDatas.size(), nextTimeLimit);
                            }
                        }, 500);
                    }
                }
            }
        });

        blogListAdapter = new BlogTopFooterAdapter(getContext(), category, blogDatas, true);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        // GridLayoutManager asks each position for its width in columns out of the 2 set above.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // top and footer items take the full width, child items half of it
                switch (blogListAdapter.getItemViewType(position)) {
                    case BlogTopFooterAdapter.TYPE_HEADER:
                    case BlogTopFooterAdapter.TYPE_FOOTER:
                        return 2;
                    case BlogTopFooterAdapter.TYPE_ITEM:
                        return 1;
                    default:
                        return -1;
                }
            }
        });

        gvBlog.setLayoutManager(gridLayoutManager);

        RecyclerItemSpace recyclerItemSpace = new RecyclerItemSpace(getContext(), R.dimen.margin_tiny);
        gvBlog.addItemDecoration(recyclerItemSpace);
        gvBlog.setAdapter(blogListAdapter);
    }

    /**
     * Changes to the adapter are posted to the RecyclerView so they are not made inside the scroll
     * or network callback that calls this method.
     */
    private void addLoadingMore() {
        isShowLoadingMore = true;
        isLoading = false;
        gvBlog.post(new Runnable() {
            @Override
            public void run() {
                blogListAdapter.addFooter(flvLoadMoreBlog);
                flvLoadMoreBlog.startLoadingAnimation();
            }
        });
    }

    private void clearLoadingMore() {
        // The flags are reset at once, while removing the footer waits for the posted task.
        isShowLoadingMore = false;
        isLoading = false;
        gvBlog.post(new Runnable() {
            @Override
            public void run() {
                flvLoadMoreBlog.stopLoadingAnimation();
                blogListAdapter.removeFooter(flvLoadMoreBlog);
            }
        });
    }

    private void setupEmptyBlog(boolean show) {
        if (show) {
            nsvEmptyBlog.setVisibility(View.VISIBLE);
            gvBlog.setVisibility(View.GONE);
        } else {
            nsvEmptyBlog.setVisibility(View.GONE);
            gvBlog.setVisibility(View.VISIBLE);
        }
    }

    private void updateFooterBlogList(Long blogId, List<BlogData> cacheBlogList, Integer commentCount, int like, boolean isLiked) {
        // If no post matches, index ends equal to the list size and nothing is changed.
        int index = 0;

        for (BlogData blog : cacheBlogList) {
            if (blogId.equals(blog.getBlogId())) {
                break;
            }
            ++index;
        }
        if (index < cacheBlogList.size()) {
            // The like count and comment count come from the broadcast. The liked flag is stored
            // as 1 or 0.
            blogDatas.get(index).setLike(like);
            if (isLiked) {
                blogDatas.get(index).setIsLiked(1);
            } else {
                blogDatas.get(index).setIsLiked(0);
            }
            blogDatas.get(index).setBlogsCommentListSize(commentCount);
            blogListAdapter.setBlogData(blogDatas);
        }
    }

    /**
     * Receives totalItem after each non-empty page, and after a code 204 on the first page.
     */
    public interface OnShowBlogCount {
        void setBlogCount(int blogCount);
    }
}
