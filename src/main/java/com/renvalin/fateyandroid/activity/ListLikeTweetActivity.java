/*
 * Shows a paged list of the members who liked a tweet, picked by the kid and uid extras, using
 * getLikeTweet in pages of NUM_PER_PAGE. The first page loads on open and on pull-to-refresh at
 * offset 0, which replaces the list. The scroll listener asks for the next page at an offset equal
 * to the number of members loaded, attaching a loading footer while more remain. isLoading blocks
 * overlapping requests, and updateUIAfterLoad clears it and every spinner after each response,
 * success or failure.
 */
package com.renvalin.fateyandroid.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.adapter.ListLikeTweetAdapter;
import com.renvalin.fateyandroid.custom.view.FateyLoadmoreView;
import com.renvalin.fateyandroid.custom.view.RecyclerItemSpace;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;

import java.util.ArrayList;
import java.util.List;

public class ListLikeTweetActivity extends BaseAppCompatActivity {

    /**
     * Type value sent with every getLikeTweet request from this screen.
     */
    public static final int TYPE_LIST_LIKE = 4;
    public static final int NUM_PER_PAGE = 20;

    private ListLikeTweetAdapter listLikeTweetAdapter;
    private List<MemberData> listMember;
    private RecyclerView ryListLike;
    private SwipeRefreshLayout swipeRefreshListTweet;

    /**
     * Both ids come from the intent and default to 0 when missing.
     */
    private Long uid;
    private Long kid;
    private boolean isLoading = false;
    /**
     * Server-side total from the response meta; it stays 0 until the first successful load, so no
     * paging starts before then.
     */
    private int totalItem = 0;
    /**
     * Paging starts once the last visible row is within this many rows of the adapter's item
     * count.
     */
    private int visibleThreshold = 6;

    private FateyLoadmoreView loadmoreView;
    /**
     * Tracks whether the footer has been requested, so it is added and removed only once per
     * paging run.
     */
    private boolean isShowLoadingMore = false;


    @Override
    public void initView() {
        setContentView(R.layout.activity_list_like_tweet);

        loadmoreView = new FateyLoadmoreView(this);

        initLoadingView((RelativeLayout) findViewById(R.id.rootView));

        ryListLike = (RecyclerView) findViewById(R.id.ryLikeTweet);
        swipeRefreshListTweet = findViewById(R.id.swipeRefreshListTweet);

        swipeRefreshListTweet.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                        // A refresh reloads from offset 0; when the network is ignored, only the
                        // refresh spinner is stopped.
                        getListLikeFromServer(0, NUM_PER_PAGE);
                    }

                    @Override
                    public void networkIgnored() {
                        updateUIAfterLoad();
                    }
                });
            }
        });
    }

    @Override
    public void initData() {
        getFateyToolbar().setTitleByString(getResources().getString(R.string.title_list_like_tweet))
                .setBackOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        Intent intent = getIntent();
        if (intent != null) {
            kid = intent.getLongExtra("kid", 0);
            uid = intent.getLongExtra("uid", 0);
        }

        showLoadingDialog(false);
        setupListLike();
        getListLikeFromServer(0, NUM_PER_PAGE);
    }

    private void getListLikeFromServer(final int offset, int num) {
        // Set before the request and cleared by updateUIAfterLoad on all three callback paths.
        isLoading = true;
        String token = Prefs.getInstance(this).getAccessToken();
        ApiManager.getInstance(this).getLikeTweet(offset, num, token, uid, kid, TYPE_LIST_LIKE, new ApiResponseCallback<ApiArrayResponse<MemberData>>() {
            @Override
            public void onSuccess(ApiArrayResponse<MemberData> data) {
                if (data != null) {
                    if (data.getData() != null) {
                        // A response with data is expected to carry response meta, since its count
                        // is read without a check.
                        totalItem = data.getResponseMeta().getCount();
                        // Offset 0 replaces the list, while any other offset appends a page.
                        if (offset == 0){
                            listMember.clear();
                        }
                        listMember.addAll(data.getData());
                        listLikeTweetAdapter.setListData(listMember);
                        // The footer is removed once every member is loaded; for example, with a
                        // total of 45, pages of 20, 20 and 5 bring the size to 45, which clears
                        // it.
                        if (isShowLoadingMore && listMember.size() >= totalItem) {
                            clearLoadingMore();
                        }
                    }
                }

                // Also reached when the response or its data is null, so the spinners always stop.
                updateUIAfterLoad();
            }

            @Override
            public void onError(Throwable error) {
                updateUIAfterLoad();
            }

            @Override
            public void onErrorFromServer(int httpCode, String message) {
                updateUIAfterLoad();
            }
        });
    }

    private void setupListLike() {
        listMember = new ArrayList<>();
        ryListLike.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // This count comes from the adapter, so it includes the footer row when one is
                // attached.
                int totalItemCount = ryListLike.getLayoutManager().getItemCount();
                int lastVisibleItem = ((LinearLayoutManager) ryListLike.getLayoutManager()).findLastVisibleItemPosition();
                // For example, with totalItem 45, 20 items loaded and row 14 visible, 20 <= 20
                // holds, so offset 20 is requested. The members, not the rows with the footer, are
                // compared with totalItem.
                if (!isLoading && listMember.size() < totalItem && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    if (!isShowLoadingMore) {
                        addLoadingMore();
                    }
                    // addLoadingMore resets isLoading to false, so the flag is set again after it
                    // to block a second request during this one.
                    isLoading = true;
                    loadMore();
                }
            }
        });
        // The adapter is built on the same list instance that the responses fill.
        listLikeTweetAdapter = new ListLikeTweetAdapter(this, listMember);
        ryListLike.setLayoutManager(new LinearLayoutManager(this));
        RecyclerItemSpace itemSpace = new RecyclerItemSpace(this, R.dimen.margin_tiny);
        ryListLike.addItemDecoration(itemSpace);
        ryListLike.setAdapter(listLikeTweetAdapter);
    }

    private void loadMore() {
        loadmoreView.startLoadingAnimation();
        // The offset is the number of members already loaded, so each page continues where the
        // last one ended.
        getListLikeFromServer(listMember.size(), NUM_PER_PAGE);
    }

    private void updateUIAfterLoad(){
        isLoading = false;
        swipeRefreshListTweet.setRefreshing(false);
        loadmoreView.stopLoadingAnimation();
        hideLoadingDialog();
    }

    private void addLoadingMore() {
        isShowLoadingMore = true;
        isLoading = false;
        // Posted so the adapter gains the footer after the current scroll callback instead of
        // during it.
        ryListLike.post(new Runnable() {
            @Override
            public void run() {
                listLikeTweetAdapter.addFooter(loadmoreView);
                loadmoreView.startLoadingAnimation();
            }
        });
    }

    private void clearLoadingMore() {
        isShowLoadingMore = false;
        // Both flags are reset here so paging can start again after a later refresh.
        isLoading = false;
        ryListLike.post(new Runnable() {
            @Override
            public void run() {
                loadmoreView.stopLoadingAnimation();
                listLikeTweetAdapter.removeFooter(loadmoreView);
            }
        });
    }
}
