/*
 * Shows one user's videos in a two-column staggered grid and fetches them from the server one page
 * at a time. initData registers a broadcast receiver, sets up the adapter with a loading footer,
 * reads the uid argument and starts a full refresh. Scrolling to the end and the
 * LOAD_MORE_MOVIE_LIST broadcast both request the next page, using the current list size as the
 * offset. Each request goes through getMovieListFromServer, and each of its three callbacks ends
 * in updateUIAfterLoad. Results fill femaleMediaDataList, which the adapter displays, and the
 * server's total goes to the OnShowVideoCount listener.
 */
package com.renvalin.fateyandroid.fragment.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.AdultVideoActivity;
import com.renvalin.fateyandroid.custom.adapter.VideoTabAdapter;
import com.renvalin.fateyandroid.custom.listener.EndlessRecyclerViewScrollListener;
import com.renvalin.fateyandroid.custom.view.FateyLoadmoreView;
import com.renvalin.fateyandroid.custom.view.RecyclerItemSpace;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.model.FemaleMediaData;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class FemaleDetailTabVideoFragment extends BaseSupportFragment {
    /**
     * Receives the server's total count from the response meta, which can be larger than the
     * number of items loaded so far.
     */
    public interface OnShowVideoCount {
        void setVideoCount(int count);
    }
    private static final String TAG = "FemaleDetailTabVideoFragment";
    private static final int BBSID = 500;
    /**
     * Sent as the request limit, but the next offset is the number of items actually received, not
     * a multiple of this.
     */
    private static final int NUM_PER_PAGE = 20;
    private static final int ORDER = 1;

    private RecyclerView gvVideoList;
    private EndlessRecyclerViewScrollListener scrollListener;
    private BroadcastReceiver receiverLoadMoreMovieList;
    /**
     * Handed to the adapter in initData and changed in place, followed by notifyDataSetChanged.
     * Its size is also the offset of the next load-more and is compared with totalItem to decide
     * when the footer goes away.
     */
    private ArrayList<FemaleMediaData> femaleMediaDataList = new ArrayList<>();
    private VideoTabAdapter adapter;
    private FateyLoadmoreView loadmoreView;
    private boolean isLoading = false;
    private Call callGetMovieList;

    private OnShowVideoCount onShowVideoCount;
    /**
     * Last total reported by the server. It is set on success, set to 0 by a 204 on refresh, and
     * left unchanged on other errors.
     */
    private int totalItem = 0;

    /**
     * Stays -1 until loadArgument runs. initData calls loadArgument before refreshMovieList, so
     * the first request already carries the argument.
     */
    private long uid = -1;

    /**
     * Set by the broadcast receiver and consumed when the next request starts. If it is still set
     * when a request ends, updateUIAfterLoad starts another load-more.
     */
    private boolean updateMoreMovieList;

    /**
     * The null check prevents a second registration if initData runs again. The receiver is
     * removed in onDestroy.
     */
    private void registerReceiverLoadMoreMovieList() {
        if (receiverLoadMoreMovieList != null) {
            return;
        }
        receiverLoadMoreMovieList = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String category = intent.getStringExtra("category");
                if (category != null && category.contains("AdultVideoActivity")) {
                    String[] temp = category.split("-");
                    // category has the form "<sender>-<event id>"; 5 requests more movies
                    if (temp.length == 2 && 5 == Integer.parseInt(temp[1])) {
                        // The flag is set before the call. If a request is already in flight,
                        // loadMoreMovieList returns at the isLoading guard, and updateUIAfterLoad
                        // sees the flag and loads once that request finishes.
                        updateMoreMovieList = true;
                        loadMoreMovieList();
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("com.renvalin.fateyandroid.action.LOAD_MORE_MOVIE_LIST");
        getContext().registerReceiver(receiverLoadMoreMovieList, intentFilter);
    }

    private void unregisterReceiverLoadMoreMovieList() {
        if (receiverLoadMoreMovieList == null) {
            return;
        }
        getContext().unregisterReceiver(receiverLoadMoreMovieList);
        // Clearing the field lets registerReceiverLoadMoreMovieList register again later, and
        // makes a repeated unregister a no-op.
        receiverLoadMoreMovieList = null;
    }

    private void sendBroadcastUpdateMoreMovieList() {
        Intent intent = new Intent("com.renvalin.fateyandroid.action.UPDATE_MORE_MOVIE_LIST");
        getContext().sendBroadcast(intent);
    }

    public void setOnShowVideoCount(OnShowVideoCount onShowVideoCount) {
        this.onShowVideoCount = onShowVideoCount;
    }

    /**
     * The uid is stored under "data", which is the key loadArgument reads back.
     */
    public static FemaleDetailTabVideoFragment newInstance(long uid) {
        Bundle args = new Bundle();
        args.putLong("data", uid);
        FemaleDetailTabVideoFragment fragment = new FemaleDetailTabVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_female_detail_tab_video, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver and cancels the pending request, so a late broadcast cannot start a
        // new load.
        unregisterReceiverLoadMoreMovieList();
        if (callGetMovieList != null) {
            callGetMovieList.cancel();
        }
    }

    @Override
    public void initView(View view) {
        gvVideoList = view.findViewById(R.id.gvDetailVideo);
        gvVideoList.setHasFixedSize(true);

        StaggeredGridLayoutManager rvLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        gvVideoList.setLayoutManager(rvLayoutManager);

        RecyclerItemSpace space = new RecyclerItemSpace(getContext(), R.dimen.margin_tiny);
        gvVideoList.addItemDecoration(space);

        RelativeLayout rlLoadingView = view.findViewById(R.id.rlMovieList);
        initLoadingView(rlLoadingView);
    }

    @Override
    public void initData() {
        registerReceiverLoadMoreMovieList();

        adapter = new VideoTabAdapter(getContext(), femaleMediaDataList);
        // The footer starts visible and animating because the first page is loading.
        // updateUIAfterLoad removes it once every item has arrived, and onLoadMore turns it back
        // on.
        adapter.setHasFooter(true);

        loadmoreView = new FateyLoadmoreView(getContext());
        loadmoreView.startLoadingAnimation();

        adapter.setFooterView(loadmoreView);

        // Only onLoadMore acts. The next page is requested only when checkAndHandleNetworkConnect
        // reports a connection.
        scrollListener = new EndlessRecyclerViewScrollListener(loadmoreView) {

            @Override
            public void onLoadMore(RecyclerView recyclerView) {
                Log.d(TAG, "onLoadMore : ");
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                        adapter.setHasFooter(true);
                        loadmoreView.startLoadingAnimation();
                        loadMoreMovieList();
                    }

                    @Override
                    public void networkIgnored() {

                    }
                });
            }

            @Override
            public void onLoadCancel(RecyclerView recyclerView) {

            }

            @Override
            public void onPrepareLoad(RecyclerView recyclerView) {

            }
        }.setLoadMoreMode(1);

        adapter.setLoadMoreListener(gvVideoList, scrollListener);
        gvVideoList.setAdapter(adapter);

        // Must run before refreshMovieList so that the request uses the uid passed to newInstance.
        loadArgument();

        refreshMovieList();
    }

    private void loadArgument() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.get("data") != null) {
            uid = bundle.getLong("data", uid);
        }
    }

    public void refreshMovieList() {
        // A refresh scrolls to the top and asks for offset 0 with removeAll and the loading
        // dialog. Old items stay on screen until a response with data clears them.
        gvVideoList.smoothScrollToPosition(0);
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                getMovieListFromServer(0, true, true);
            }

            @Override
            public void networkIgnored() {

            }
        });
    }

    private void loadMoreMovieList() {
        Log.d(TAG, "loadMoreMovieList from offset : " + femaleMediaDataList.size());
        // Example: with 40 items loaded the request asks for offset 40 and limit 20. If fewer than
        // 20 come back, the next offset is smaller than 60.
        getMovieListFromServer(femaleMediaDataList.size(), false, false);
    }

    /**
     * Call API get movie list from server.
     *
     * @param offset position for loading.
     * @param showLoading show loading or not.
     */
    public void getMovieListFromServer(final int offset, final boolean removeAll, boolean showLoading) {
        // isLoading drops overlapping requests rather than queueing them: while one call is in
        // flight, any further refresh or scroll load-more does nothing, and a broadcast load-more
        // waits until the call ends. The flag is cleared on success, on error and on a server error.
        if (isLoading) {
            return;
        }

        isLoading = true;
        // The flag is copied into a final local for the callback and cleared at once. A broadcast
        // that arrives during this request sets it again and is handled in updateUIAfterLoad.
        final boolean updateCache = updateMoreMovieList;
        updateMoreMovieList = false;
        if (showLoading) {
            showLoadingDialog(true);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("bbsid", BBSID);
        params.put("offset", offset);
        params.put("limit", NUM_PER_PAGE);
        params.put("order", ORDER);
        params.put("uid", uid);
        callGetMovieList = ApiManager.getInstance(getContext()).getAdultMedia(params, new ApiResponseCallback<ApiArrayResponse<FemaleMediaData>>() {
            @Override
            public void onSuccess(ApiArrayResponse<FemaleMediaData> object) {
                isLoading = false;

                // This is the server's total for the user, not the size of this page.
                totalItem = object.getResponseMeta().getCount();
                if (onShowVideoCount != null) {
                    onShowVideoCount.setVideoCount(totalItem);
                }

                // A load started by the broadcast replaces AdultVideoActivity's cache with this
                // page alone, not the whole list, and then tells the activity through
                // UPDATE_MORE_MOVIE_LIST. The flag is reset when the request starts, so later loads
                // leave the cache alone.
                if (updateCache) {
                    // AdultVideoActivity.cacheMovieList is static, so it is changed directly
                    // without going through an activity instance.
                    AdultVideoActivity.cacheMovieList.clear();
                    if (object.getData() != null) {
                        AdultVideoActivity.cacheMovieList.addAll(object.getData());
                    }
                    sendBroadcastUpdateMoreMovieList();
                }

                if (object.getData() != null) {
                    // The list is cleared only when a refresh returns data, so a refresh with null
                    // data keeps the old items.
                    if (removeAll) {
                        femaleMediaDataList.clear();
                    }

                    femaleMediaDataList.addAll(object.getData());
                    Log.d(TAG, "getMovieListFromServer onSuccess : " + femaleMediaDataList.size());

                    loadmoreView.stopLoadingAnimation();
                    adapter.notifyDataSetChanged();
                    scrollListener.loadCompleted();
                }

                updateUIAfterLoad();
            }

            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "getMovieListFromServer onError : " + error.getMessage());
                // On a network failure the list and totalItem stay as they were. Only the loading
                // state and the footer are updated.
                updateUIAfterLoad();
            }

            @Override
            public void onErrorFromServer(int statusCode, String errorMessage) {
                Log.e(TAG, "getMovieListFromServer onErrorFromServer : " + errorMessage);
                // 204: the user has no videos
                if (statusCode == 204) {
                    // A 204 clears the list only on refresh. During load-more the items already
                    // shown are kept.
                    if (removeAll) {
                        femaleMediaDataList.clear();
                        totalItem = 0;
                        if (onShowVideoCount != null) {
                            onShowVideoCount.setVideoCount(totalItem);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                updateUIAfterLoad();
            }
        });
    }

    private void updateUIAfterLoad() {
        isLoading = false;
        hideLoadingDialog();
        // Example: a total of 45 is reached after pages of 20, 20 and 5, giving a size of 45, so
        // the footer is removed. An empty list with a total of 0 also hides it. Until the two
        // numbers match, the footer stays.
        if (totalItem == femaleMediaDataList.size()) {
            adapter.setHasFooter(false);
        }
        // A broadcast load-more that arrived while another call was in flight runs now.
        if (updateMoreMovieList) {
            loadMoreMovieList();
        }
    }
}
