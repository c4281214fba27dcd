/*
 * Shows one tab of a two-column grid of media items that are fetched in pages of 20 from the
 * server through ApiManager, with the tab position choosing which request parameters are sent.
 * Pull-to-refresh, a reload broadcast and visibility changes reload from offset 0. The endless
 * scroll listener and a load-more broadcast from AdultVideoActivity append the next page at offset
 * numItemLoaded. The isLoading flag is shared by every path and keeps one request in flight.
 * updateUIAfterLoad resets the spinner, the footer, the loading dialog and the empty text after
 * each outcome.
 */
package com.renvalin.fateyandroid.fragment.movie;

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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.AdultVideoActivity;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.custom.adapter.MovieTopAdapter;
import com.renvalin.fateyandroid.custom.listener.EndlessRecyclerViewScrollListener;
import com.renvalin.fateyandroid.custom.view.FateyLoadmoreView;
import com.renvalin.fateyandroid.custom.view.RecyclerItemSpace;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.model.FemaleMediaData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Call;

public class MovieContentFragment extends BaseSupportFragment {

    private static final String TAG = MovieContentFragment.class.getSimpleName();
    private static final int BBSID = 500;
    /**
     * Sent as "limit". The next offset grows by the rows each response actually returned, not by
     * this constant.
     */
    private static final int NUM_PER_PAGE = 20;


    public MovieTopAdapter adapter;
    private RecyclerView gvMovieList;
    private TextView tvEmpty;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set just before a request is sent and cleared by every callback. While it is true,
     * getMovieListFromServer drops new requests and the load-more receiver ignores broadcasts.
     */
    private boolean isLoading = false;
    private FateyLoadmoreView loadmoreView;
    /**
     * The server's total count from the last response meta. When numItemLoaded reaches it, the
     * footer is hidden.
     */
    private int totalItem = 0;
    /**
     * The same list instance is handed to the adapter and is cleared and appended in place by
     * onSuccess.
     */
    private ArrayList<FemaleMediaData> femaleMediaDataList = new ArrayList<>();
    private TreeMap<Integer, String> categoryList = new TreeMap<>();
    private int categorySelected = 1;
    private int order = 1;
    private int tabPos;
    /**
     * Holds only the most recent request, which onDestroy cancels.
     */
    private Call callGetMovie;
    private BroadcastReceiver receiverLoadMoreMovieList;
    private BroadcastReceiver receiverReloadContent;
    private int target;
    private boolean isLoadingFromBackground;

    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Offset for the next page. It is reset to 0 when a first-page load succeeds, then increased
     * by each page's size.
     */
    private int numItemLoaded;
    /**
     * Set by the load-more broadcast. It stays set until a response with data arrives, so the next
     * successful load consumes it, whichever path started it.
     */
    private boolean updateMoreMovieList;

    /**
     * Does nothing if the receiver is already registered, so repeated calls never register a
     * second receiver.
     */
    private void registerReceiverLoadMoreMovieList() {
        if (receiverLoadMoreMovieList != null) {
            return;
        }
        receiverLoadMoreMovieList = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra is expected as "AdultVideoActivity-<tabPos>". Only the fragment whose
                // tabPos matches the number after the dash loads more. An extra whose part after
                // the dash is not numeric is ignored.
                String caller = intent.getStringExtra("category");
                if (caller != null && caller.contains("AdultVideoActivity")) {
                    String[] callerList = caller.split("-");
                    if (callerList.length != 2) {
                        return;
                    }
                    int callerTabPos;
                    try {
                        callerTabPos = Integer.parseInt(callerList[1]);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (tabPos == callerTabPos && !isLoading) {
                        // The flag is set before the request so that onSuccess copies this page
                        // into the activity's cache and answers with a broadcast.
                        updateMoreMovieList = true;
                        loadMoreMovieList();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.renvalin.fateyandroid.action.LOAD_MORE_MOVIE_LIST");
        // Registered as not exported, so only broadcasts from within this app reach it.
        ContextCompat.registerReceiver(getContext(), receiverLoadMoreMovieList, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Clearing the field lets a later register call create and register a fresh receiver.
     */
    private void unregisterReceiverLoadMoreMovieList() {
        if (receiverLoadMoreMovieList == null) {
            return;
        }
        getContext().unregisterReceiver(receiverLoadMoreMovieList);
        receiverLoadMoreMovieList = null;
    }

    /**
     * The broadcast carries no extras. The page itself is passed through the static
     * AdultVideoActivity.cacheMovieList, which onSuccess fills just before this call.
     */
    private void sendBroadcastUpdateMoreMovieList() {
        Intent intent = new Intent("com.renvalin.fateyandroid.action.UPDATE_MORE_MOVIE_LIST");
        getContext().sendBroadcast(intent);
    }

    private void registerReceiverReloadContent() {
        if (receiverReloadContent != null) {
            return;
        }
        receiverReloadContent = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads from offset 0 with the loading dialog shown. refreshMovieList returns
                // early while the view is not yet set up.
                isLoadingFromBackground = true;
                refreshMovieList(true);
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

    public static MovieContentFragment newInstance(int position) {
        MovieContentFragment movieContentFragment = new MovieContentFragment();
        // Kept in the arguments too, so an instance re-created from saved state reads it back in
        // onCreate.
        Bundle bundle = new Bundle();
        bundle.putInt("tabPos", position);
        movieContentFragment.setArguments(bundle);
        // Also set directly so the value is there before onCreate runs.
        movieContentFragment.tabPos = position;
        return movieContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_movie_content, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to the field's current value when the argument is absent.
            tabPos = getArguments().getInt("tabPos", tabPos);
        }

        //Register receiver
        registerReceiverLoadMoreMovieList();
        registerReceiverReloadContent();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Unregister receiver
        unregisterReceiverLoadMoreMovieList();
        unregisterReceiverReloadContent();

        //通信中のリクエストをキャンセル
        if (callGetMovie != null) {
            callGetMovie.cancel();
        }
    }

    /**
     * Lays out a two-column vertical staggered grid and wires pull-to-refresh to a first-page
     * reload.
     */
    @Override
    public void initView(View view) {
        gvMovieList = view.findViewById(R.id.movie_top_view);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshMovieTopList);
        gvMovieList.setHasFixedSize(true);
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        gvMovieList.setLayoutManager(gridLayoutManager);
        RecyclerItemSpace itemSpace = new RecyclerItemSpace(getContext(), R.dimen.margin_tiny);
        gvMovieList.addItemDecoration(itemSpace);
        initLoadingView((RelativeLayout) view.findViewById(R.id.rlMovieList));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When there is no network, the refresh spinner is stopped here, because no load
                // will run to stop it.
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                        refreshMovieList(false);
                    }

                    @Override
                    public void networkIgnored() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * Builds the adapter on the shared list, with a footer whose animation shows while a page
     * loads, and attaches the endless scroll listener.
     */
    @Override
    public void initData() {

        //アダプターにデータ渡す為に実行
        adapter = new MovieTopAdapter(getContext(), femaleMediaDataList, tabPos);

        //フッターを表示
        adapter.setHasFooter(true);

        //   ロードモアビューのアニメーションをスタート
        loadmoreView = new FateyLoadmoreView(getContext());
        loadmoreView.startLoadingAnimation();
        adapter.setFooterView(loadmoreView);

        //   set scroll listener
        scrollListener = new EndlessRecyclerViewScrollListener(loadmoreView) {
            @Override
            public void onPrepareLoad(RecyclerView rvList) {

            }

            @Override
            public void onLoadMore(RecyclerView rvList) {
                Log.d(TAG, "onLoadMore : ");
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                        // The footer is shown again because updateUIAfterLoad may have hidden it
                        // after an earlier page.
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
            public void onLoadCancel(RecyclerView rvList) {

            }

        }.setLoadMoreMode(1);
        adapter.setLoadMoreListener(gvMovieList, scrollListener);

        gvMovieList.setAdapter(adapter);
        // Tab 0 is not loaded here. For other tabs, the first load runs only if the list is empty
        // and the tab is visible.
        if (femaleMediaDataList.isEmpty() && tabPos != 0 && getUserVisibleHint()) {
            refreshMovieList(true);
        }
    }

    /**
     * This may run before initView. In that case refreshMovieList returns because gvMovieList is
     * null, and initData's own check starts the load later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && femaleMediaDataList.isEmpty()) {
            refreshMovieList(true);
        }
    }

    /**
     * Does nothing once the list has data. The dialog is shown here, so the request itself is sent
     * with showLoadingDialog false.
     */
    public void loadFirstMovieList(boolean showDialogLoading) {

        //リストにデータがある時は何もしない
        if (femaleMediaDataList != null && !femaleMediaDataList.isEmpty()) {
            return;
        }

        if (showDialogLoading) {
            ((MainActivity) getActivity()).showLoadingDialog(false);
        }
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                getMovieListFromServer(tabPos, order, categorySelected, 0, true, false);
            }

            @Override
            public void networkIgnored() {

            }
        });
    }

    /**
     * Scrolls to the top and requests offset 0 with removeAllData true. The old items stay visible
     * until onSuccess clears them.
     */
    public void refreshMovieList(boolean showLoadingDialog) {
        if (gvMovieList == null) {
            return;
        }
        if (showLoadingDialog) {
            ((MainActivity) getActivity()).showLoadingDialog(false);
        }
        gvMovieList.smoothScrollToPosition(0);
        getMovieListFromServer(tabPos, order, categorySelected, 0, true, false);
    }

    /**
     * Continues from the rows already received. For example, after pages of 20 and 20, the next
     * offset is 40.
     */
    private void loadMoreMovieList() {
        getMovieListFromServer(tabPos, order, categorySelected, numItemLoaded, false, false);
    }

    //   Call  サーバーからデータを取得する場合は ApiManager クラス
    public void getMovieListFromServer(int pos, int sortType, int category, int offset, boolean removeAllData, boolean showLoadingDialog) {

        // These fields are assigned before either early return, so even a dropped call changes the
        // parameters that later loads reuse.
        this.tabPos = pos;
        this.order = sortType;
        this.categorySelected = category;

        String token = Prefs.getInstance(getActivity()).getAccessToken();
        // With no access token, nothing is sent and only the UI is reset.
        if (token == null) {
            updateUIAfterLoad();
            return;
        }

        if (isLoading) {
            return;
        }
        isLoading = true;
        if (showLoadingDialog) {
            ((MainActivity) getActivity()).showLoadingDialog(false);
        }

        Map<String, Object> optionsMap = new HashMap<>();
        optionsMap.put("bbsid", BBSID);
        optionsMap.put("offset", offset);
        optionsMap.put("limit", NUM_PER_PAGE);
        optionsMap.put("order", sortType);
        // Tab 4 sends the token and target 3. Tab 3 sends the category. Tab 1 sends target 1 and
        // the token. All other tabs send only bbsid, offset, limit and order.
        if (pos == 4) {
            optionsMap.put("token", token);
            target = 3;
            optionsMap.put("target", 3);
        }
        if (pos == 3) {
            optionsMap.put("category", category);
        }
        if (pos == 1) {
            optionsMap.put("target", 1);
            optionsMap.put("token", token);
        }
        callGetMovie = ApiManager.getInstance(getContext()).getAdultMedia(optionsMap,
                new ApiResponseCallback<ApiArrayResponse<FemaleMediaData>>() {
                    @Override
                    public void onSuccess(ApiArrayResponse<FemaleMediaData> response) {
                        // Read before the data null check, so a response with no data still
                        // updates the total.
                        totalItem = response.getResponseMeta().getCount();
                        ArrayList<FemaleMediaData> femaleMediaDataListData = new ArrayList<>();
                        if (response.getData() != null) {
                            femaleMediaDataListData.addAll(response.getData());

                            Utils.filterVideoData(femaleMediaDataListData);

                            //AdultVideoActivityの動画リストを更新
                            if (updateMoreMovieList) {
                                updateMoreMovieList = false;
                                // The cache is replaced with this page alone, not with the whole
                                // accumulated list.
                                AdultVideoActivity.cacheMovieList.clear();
                                AdultVideoActivity.cacheMovieList.addAll(femaleMediaDataListData);
                                sendBroadcastUpdateMoreMovieList();
                            }
                            isLoading = false;
                            if (removeAllData) {
                                femaleMediaDataList.clear();
                                numItemLoaded = 0;
                            }
                            femaleMediaDataList.addAll(femaleMediaDataListData);
                            // Counted from response.getData(), not from the filtered copy. The
                            // offset therefore follows the server's row count whatever the filter
                            // does to the copy.
                            numItemLoaded += response.getData().size();
                            // On tab 4, category 1 marks items as not expired, and any other
                            // category marks them as expired.
                            if (pos == 4) {  // tab purchased
                                if (category == 1) {
                                    adapter.setExpired(false);
                                } else {
                                    adapter.setExpired(true);
                                }
                            }
                            adapter.setDataList(femaleMediaDataList);
                            scrollListener.loadCompleted();
                        }
                        updateUIAfterLoad();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Cleared here as well because updateUIAfterLoad returns early once the
                        // fragment is detached.
                        isLoading = false;
                        updateUIAfterLoad();
                    }

                    @Override
                    public void onErrorFromServer(int code, String message) {
                        isLoading = false;
                        // A 204 on a first-page load only redraws the adapter. femaleMediaDataList
                        // is not cleared on this path.
                        if (code == 204 && removeAllData) {
                            adapter.notifyDataSetChanged();
                        }
                        updateUIAfterLoad();
                    }
                });
    }

    public int getCategorySelected() {
        return categorySelected;
    }

    /**
     * Skipped entirely when the fragment is detached. When it runs, it stops the refresh and
     * footer animations and closes the dialog.
     */
    private void updateUIAfterLoad() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        loadmoreView.stopLoadingAnimation();
        // The footer is hidden once the rows received reach the server count. Until then, it
        // stays.
        if (numItemLoaded >= totalItem) {
            // Both counters start at 0, so a load that returns before any response, such as one
            // with no token, also hides the footer.
            adapter.setHasFooter(false);
        }
        ((MainActivity) getActivity()).hideLoadingDialog();
        // The empty message applies only to tab 4. Category 1 shows the unexpired text, and any
        // other category shows the expired text.
        if (tabPos == 4 && adapter.getItemCount() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            if (categorySelected == 1) {
                tvEmpty.setText(getString(R.string.movie_adult_current_purchased_unexpired_empty));
            } else {
                tvEmpty.setText(getString(R.string.movie_adult_current_purchased_expired_empty));
            }
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Switches the category and the expired flag without a new request. The full updateUIAfterLoad
     * then refreshes the empty text and also clears isLoading.
     */
    public void setExpired(boolean isExpired, int category) {
        this.categorySelected = category;
        adapter.setExpired(isExpired);
        adapter.notifyDataSetChanged();
        updateUIAfterLoad();
    }
}
