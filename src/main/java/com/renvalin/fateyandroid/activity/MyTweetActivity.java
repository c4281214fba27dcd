/*
 * Shows the signed-in user's own tweets in a paged list with pull-to-refresh, scroll-triggered
 * paging and swipeable rows. initData loads the first page of 20 with a loading dialog. Scrolling
 * near the end requests the next page at an offset equal to the current list size, showing a
 * footer spinner, until the list reaches the total count the server reports. The scroll listener
 * and the load callbacks share isLoading, isShowLoadingMore and totalItem, and updateUIAfterLoad
 * resets them after each server response or failure. The adapter's click callback either asks to
 * delete a tweet or opens its likes list, and its swipe callbacks turn pull-to-refresh off while a
 * row slides.
 */
package com.renvalin.fateyandroid.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.adapter.MyTweetAdapter;
import com.renvalin.fateyandroid.custom.view.DialogBuilder;
import com.renvalin.fateyandroid.custom.view.FateyLoadmoreView;
import com.renvalin.fateyandroid.custom.view.RecyclerItemSpace;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.network.model.TweetData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;

import java.util.ArrayList;
import java.util.List;

public class MyTweetActivity extends BaseAppCompatActivity implements MyTweetAdapter.OnPinnedChangeListener, MyTweetAdapter.OnSwipeChangeListener {
    /**
     * Page size for both the first load and each further page.
     */
    public static final int NUM_PER_PAGE = 20;
    /**
     * Fragment tag used to find a confirm dialog that is already showing, so only one is created
     * at a time.
     */
    private static final String ALERT_TAG = "MyTweetActivity";
    private RecyclerView ryMyTweet;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared with the adapter; setupTweetList replaces it with a new list before the adapter is
     * created, and later loads change that same list in place.
     */
    private List<TweetData> tweetDataList = new ArrayList<>();
    private MyTweetAdapter myTweetAdapter;
    private FateyLoadmoreView loadmoreView;
    private DialogBuilder.ConfirmDialog confirmDialog;
    /**
     * Keeps the scroll listener from starting another page request while one is still outstanding.
     */
    private boolean isLoading = false;
    /**
     * Total count from the last successful response; it stays 0 until then, so no further page is
     * requested before the first one arrives.
     */
    private int totalItem = 0;
    /**
     * A further page is requested once the last visible position comes within this many items of
     * the end of the list.
     */
    private int visibleThreshold = 6;
    /**
     * Tracks whether the spinner footer is attached, so addLoadingMore is not repeated.
     */
    private boolean isShowLoadingMore = false;

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_tweet);

        ryMyTweet = findViewById(R.id.ryMyTweet);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshTweet);
        loadmoreView = new FateyLoadmoreView(this);

        RelativeLayout parentLayout = findViewById(R.id.rootView);
        initLoadingView(parentLayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads from offset 0 without the dialog; offset 0 makes the success
                // callback clear the list, so the new first page replaces everything. If the
                // network check is declined, the spinner is simply stopped.
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                        getDataFromServer(0, NUM_PER_PAGE, false);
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
        getFateyToolbar().setTitleByString(getResources().getString(R.string.title_my_tweet))
                .setBackOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        setupTweetList();
        getDataFromServer(0, NUM_PER_PAGE, true);
    }

    private void setupTweetList() {
        tweetDataList = new ArrayList<>();
        ryMyTweet.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag closes any row the user has swiped open.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && myTweetAdapter != null && myTweetAdapter.lastOpen != null) {
                    myTweetAdapter.lastOpen.close(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = ryMyTweet.getLayoutManager().getItemCount();
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) ryMyTweet.getLayoutManager();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 20 items loaded, totalItem 45 and last visible position 14, no
                // load is in progress, 20 < 45 and 20 <= 14 + 6, so the next page is requested.
                if (!isLoading && totalItemCount < totalItem && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (!isShowLoadingMore) {
                        addLoadingMore();
                    }
                    // Set after addLoadingMore, which clears isLoading, so the flag ends up true
                    // while the request runs.
                    isLoading = true;
                    loadMore();
                }
            }
        });

        // Only the swipe listener is registered with the adapter here.
        myTweetAdapter = new MyTweetAdapter(this, tweetDataList);
        myTweetAdapter.setOnSwipeChangeListener(this);
        ryMyTweet.setLayoutManager(new LinearLayoutManager(this));
        RecyclerItemSpace itemSpace = new RecyclerItemSpace(this, R.dimen.margin_tiny);
        ryMyTweet.addItemDecoration(itemSpace);
        ryMyTweet.setAdapter(myTweetAdapter);
        myTweetAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The adapter's callback tells the two actions apart by whether view is null: a
                // non-null view asks to delete the tweet at pos, and a null view opens
                // ListLikeTweetActivity with the tweet's kid and its author's uid.
                if (view != null) {
                    // In showAlert the negative (cancel) callback performs the deletion, and the
                    // positive button only closes the dialog and the open row.
                    showAlert(getResources().getString(R.string.are_you_delete),
                            getResources().getString(R.string.delete), getResources().getString(R.string.cancel_my_tweet), getResources().getString(R.string.delete), pos);
                } else {
                    Intent intent = new Intent(MyTweetActivity.this, ListLikeTweetActivity.class);
                    intent.putExtra("kid", tweetDataList.get(pos).getKid());
                    intent.putExtra("uid", tweetDataList.get(pos).getUser().getUid());
                    startActivity(intent);
                }
            }
        });
    }

    private void getDataFromServer(final int offset, final int size, boolean isShowLoadingDialog) {
        // The flag is set before the token check, so with no stored token this returns with
        // isLoading still true and no dialog shown.
        isLoading = true;
        String accessToken = Prefs.getInstance(this).getAccessToken();
        if (accessToken == null) return;
        if (isShowLoadingDialog) {
            showLoadingDialog(true);
        }
        ApiManager.getInstance(this).getMyTweet(accessToken, offset, size, new ApiHasTokenResponseCallback<ApiArrayResponse<TweetData>>() {
            @Override
            public void onAccessTokenInvalid() {
                // An invalid token only resets the loading UI; the request is not repeated.
                updateUIAfterLoad();
            }

            @Override
            public void onSuccess(ApiArrayResponse<TweetData> response) {
                // Only a code-0 response with at least one item changes the data. totalItem comes
                // from the response meta count, and a response with no items leaves both the list
                // and totalItem as they were.
                if (response.getResponseMeta().getCode() == 0 && response.getData().size() > 0) {
                    totalItem = response.getResponseMeta().getCount();
                    // Offset 0 means first load or refresh, so the old rows are dropped before the
                    // new page is added; any other offset appends.
                    if (offset == 0) tweetDataList.clear();
                    tweetDataList.addAll(response.getData());
                    myTweetAdapter.setDataList(tweetDataList);
                }
                updateUIAfterLoad();
            }

            @Override
            public void onError(Throwable throwable) {
                updateUIAfterLoad();
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                updateUIAfterLoad();
            }
        });
    }

    public void showAlert(String title, String msg, String positiveBtn, String negativeButton, final int pos) {
        // If a dialog with this tag already exists, nothing happens, so a second delete request
        // made while one dialog is open is ignored.
        confirmDialog = (DialogBuilder.ConfirmDialog) getSupportFragmentManager().findFragmentByTag(ALERT_TAG);
        if (confirmDialog == null) {
            confirmDialog = DialogBuilder.buildConfirmDialog(title, msg, positiveBtn, negativeButton,
                    new DialogBuilder.OnClickListener() {
                        @Override
                        public void onOkClick(Object data) {
                            // The positive button deletes nothing; it dismisses the dialog and
                            // closes the swiped row.
                            confirmDialog.dismiss();
                            if(myTweetAdapter != null && myTweetAdapter.lastOpen != null){
                                myTweetAdapter.lastOpen.close(true);
                            }
                        }

                        @Override
                        public void onCancelClick() {
                            confirmDialog.dismiss();
                            // Uses the position captured when the dialog was built to read the
                            // tweet's kid when the button is pressed.
                            long kid = tweetDataList.get(pos).getKid();
                            String mAccessToken = Prefs.getInstance(MyTweetActivity.this).getAccessToken();
                            ApiManager.getInstance(MyTweetActivity.this).deleteMyTweet(mAccessToken, kid,
                                    new ApiResponseCallback<ApiResponse<ResponseData>>() {
                                        @Override
                                        public void onSuccess(ApiResponse<ResponseData> response) {
                                            if (response.getResponseMeta().getCode() == 0) {
                                                // The row is removed by that same position only when
                                                // the server returns code 0; on other codes or
                                                // errors the list stays as it was, with no message.
                                                tweetDataList.remove(pos);
                                                myTweetAdapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                        }

                                        @Override
                                        public void onErrorFromServer(int errorCode, String errorMessage) {
                                        }
                                    });
                        }
                    });
            confirmDialog.show(getSupportFragmentManager(), ALERT_TAG);
            // Set after show so that back or an outside tap cannot dismiss the dialog; one of its
            // two buttons must be pressed.
            confirmDialog.setCancelable(false);
        }

    }

    @Override
    public void onPinnedChanged() {

    }

    @Override
    public void onSliding() {
        // Pull-to-refresh stays off while a row is sliding and is turned back on in
        // onFinishedSlide.
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onFinishedSlide() {
        swipeRefreshLayout.setEnabled(true);
    }

    private void loadMore() {
        loadmoreView.startLoadingAnimation();
        // The offset is the current list size; for example, with 20 tweets loaded this asks for
        // items 20 to 39.
        getDataFromServer(tweetDataList.size(), NUM_PER_PAGE, false);
    }

    /**
     * Shared by every server response and failure path of getDataFromServer, and by a declined
     * network check on refresh. It stops all spinners, hides the dialog and removes the footer.
     */
    private void updateUIAfterLoad() {
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        loadmoreView.stopLoadingAnimation();
        hideLoadingDialog();
        clearLoadingMore();
    }

    private void addLoadingMore() {
        isShowLoadingMore = true;
        isLoading = false;
        // The footer change is posted, so it runs after the current scroll callback returns, since
        // RecyclerView restricts adapter changes made inside one.
        ryMyTweet.post(new Runnable() {
            public void run() {
                myTweetAdapter.addFooter(loadmoreView);
                loadmoreView.startLoadingAnimation();
            }
        });
    }

    private void clearLoadingMore() {
        isShowLoadingMore = false;
        isLoading = false;
        // Also posted, and it runs even when no footer was attached.
        ryMyTweet.post(new Runnable() {
            public void run() {
                loadmoreView.stopLoadingAnimation();
                myTweetAdapter.removeFooter(loadmoreView);
            }
        });
    }
}
