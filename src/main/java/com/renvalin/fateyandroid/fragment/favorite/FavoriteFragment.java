/*
 * Lists favorite members, or followers when the is_follower argument is set, in a two-column grid
 * fetched from the server twenty at a time, with pull-to-refresh, a load-more footer and an
 * empty-state view. Every load goes through a network check and then a single request path that
 * shares isLoading, currentOffset and totalItem, and every request outcome ends in
 * updateViewWhenReload. A broadcast carrying this fragment's category asks for the next page; that
 * page is then copied into FemaleDetailActivity.cacheFemaleList and an update broadcast is sent.
 * The host must be a FavoriteListActivity, and initView must run before initData.
 */
package com.renvalin.fateyandroid.fragment.favorite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FavoriteListActivity;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.custom.adapter.FavoriteListAdapter;
import com.renvalin.fateyandroid.custom.listener.event.ReloadFavoriteEvent;
import com.renvalin.fateyandroid.custom.view.FateyLoadmoreView;
import com.renvalin.fateyandroid.custom.view.RecyclerItemSpace;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FavoriteFragment extends BaseSupportFragment {
    /**
     * Sent as the request limit and used in the last-page check in onSuccess.
     */
    private static final int NUM_PER_PAGE = 20;
    /**
     * Given to the adapter and matched against a broadcast's "category" extra; a broadcast without
     * an equal value is ignored.
     */
    private String category = "FavoriteListActivity";
    private RecyclerView gvFavoriteList;
    private FavoriteListAdapter adapter;
    private List<MemberData> favoriteList;
    /**
     * Position of the last loaded item; -1 means none, so the next page asks for offset -1 + 1 =
     * 0. After a first page of 20 it is 19 and the next page starts at 20.
     */
    private int currentOffset = -1;
    /**
     * Set when a request is sent and cleared in updateViewWhenReload or before a token retry;
     * while it is set, new requests are dropped.
     */
    private boolean isLoading = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout lnEmpty;
    private Activity mContext;
    /**
     * Server's count of items; the scroll listener stops asking for pages once the list size
     * reaches it. onSuccess lowers it on the last page.
     */
    private int totalItem = 0;
    /**
     * Raised by ReloadFavoriteEvent and cleared only when a RESULT_OK activity result turns it
     * into a full reload.
     */
    private boolean shouldRefresh = false;
    private boolean isFollower;

    // Load more female list
    private FateyLoadmoreView loadmoreView;
    /**
     * Number of items below the last visible one at which the next page is requested.
     */
    private final int visibleThreshold = 12;
    /**
     * Set when the footer is added and never cleared here, so the footer is added at most once.
     */
    private boolean isShowLoadingMore = false;

    /**
     * Chooses what the offline path and server errors reset: the swipe spinner for a pull refresh,
     * the empty-state view and the list for a first load.
     */
    private enum LoadDataType {
        LOAD_FIRST,
        LOAD_MORE,
        LOAD_PULL_REFRESH
    }

    // Receiver update more female
    private BroadcastReceiver receiverLoadMoreFemaleList;
    /**
     * When set, the next successful response replaces the shared detail cache with its page and
     * broadcasts the update.
     */
    private boolean updateMoreFemaleList;
    /**
     * Records a broadcast that came in during a load; updateViewWhenReload replays it once that
     * load ends.
     */
    private boolean pendingLoadMoreFemaleList;

    private void registerReceiverLoadMoreFemaleList() {
        // Makes registration idempotent; onCreate registers and onDestroy unregisters.
        if (receiverLoadMoreFemaleList != null) {
            return;
        }

        receiverLoadMoreFemaleList = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String categoryReceiver = intent.getStringExtra("category");
                // equals on a missing extra returns false, so such broadcasts are ignored.
                if (category.equals(categoryReceiver)) {
                    // A request now would be dropped by the isLoading guard, so it is deferred
                    // instead of lost.
                    if (isLoading) {
                        pendingLoadMoreFemaleList = true;
                        return;
                    }
                    updateMoreFemaleList = true;
                    loadMoreFemaleList();
                }
            }
        };

        IntentFilter filter = new IntentFilter("com.renvalin.fateyandroid.action.LOAD_MORE_FEMALE_LIST");
        getContext().registerReceiver(receiverLoadMoreFemaleList, filter);
    }

    private void unregisterReceiverLoadMoreFemaleList() {
        if (receiverLoadMoreFemaleList == null) {
            return;
        }

        getContext().unregisterReceiver(receiverLoadMoreFemaleList);
        // Cleared so a later register call is not skipped.
        receiverLoadMoreFemaleList = null;
    }

    private void sendBroadcastUpdateMoreFemaleList() {
        getContext().sendBroadcast(new Intent("com.renvalin.fateyandroid.action.UPDATE_MORE_FEMALE_LIST"));
    }

    @Subscribe
    public void OnReloadFavorite(ReloadFavoriteEvent e) {
        // Only flags the reload; it happens when onActivityResult next gets RESULT_OK.
        shouldRefresh = true;
    }

    public static FavoriteFragment newInstance(boolean isFollower) {
        Bundle args = new Bundle();
        args.putBoolean("is_follower", isFollower);
        FavoriteFragment fragment = new FavoriteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException for any other host activity.
        mContext = (FavoriteListActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiverLoadMoreFemaleList();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiverLoadMoreFemaleList();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void initView(View view) {
        gvFavoriteList = view.findViewById(R.id.gv_favorite_List);
        swipeRefreshLayout = view.findViewById(R.id.swipe_Refresh_Favorite_List);
        lnEmpty = view.findViewById(R.id.ln_Favorite_Empty);
        loadmoreView = new FateyLoadmoreView(mContext);
        // Created idle; its animation starts only when it is added as a footer or a load-more
        // request begins.
        loadmoreView.stopLoadingAnimation();

        initLoadingView(view.findViewById(R.id.rlBoundFemaleList));
    }

    @Override
    public void initData() {
        // This list is shared with the adapter; later loads change it in place and then notify the
        // adapter.
        favoriteList = new ArrayList<>();
        adapter = new FavoriteListAdapter(mContext, category, favoriteList);
        gvFavoriteList.setAdapter(adapter);
        loadArguments();
        // First load: offset 0, clears any old items and shows the blocking loading dialog.
        loadDataFavorite(0, true, true, LoadDataType.LOAD_FIRST);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No dialog here, since the swipe spinner already shows progress.
                loadDataFavorite(0, true, false, LoadDataType.LOAD_PULL_REFRESH);
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 222 spans the whole row, 111 a single column
                switch (adapter.getItemViewType(position)) {
                    case 222:
                        return 2;
                    case 111:
                        return 1;
                    default:
                        return -1;
                }
            }
        });
        gvFavoriteList.setLayoutManager(layoutManager);
        RecyclerItemSpace itemDecoration = new RecyclerItemSpace(getContext(), R.dimen.margin_tiny);
        gvFavoriteList.addItemDecoration(itemDecoration);

        gvFavoriteList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = gvFavoriteList.getLayoutManager().getItemCount();
                // GridLayoutManager extends LinearLayoutManager, so this cast holds for the
                // manager set above.
                int lastVisibleItem = ((LinearLayoutManager) gvFavoriteList.getLayoutManager())
                        .findLastVisibleItemPosition();
                // Stops once every item the server reported is loaded.
                if (favoriteList.size() >= totalItem) {
                    return;
                }
                // With 40 items in the adapter, a last visible position of 28 gives 28 + 12 = 40,
                // which triggers the next page; at 27 it does not.
                if (totalItemCount <= lastVisibleItem + visibleThreshold && !isLoading) {
                    if (!isShowLoadingMore) {
                        addLoadingMore();
                    }
                    loadMoreFemaleList();
                }
            }
        });
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            isFollower = args.getBoolean("is_follower");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored.
        if (requestCode != 2) {
            return;
        }

        // Reload
        if (resultCode == 1002) {
            // Result code 1002 reloads from the first page without the dialog, whether or not a
            // refresh was flagged.
            loadDataFavorite(0, true, false, LoadDataType.LOAD_FIRST);
            return;
        }

        // Update
        if (resultCode == Activity.RESULT_OK) {
            if (shouldRefresh) {
                loadDataFavorite(0, true, false, LoadDataType.LOAD_FIRST);
                shouldRefresh = false;
                return;
            }

            // -1 means no uid was returned; otherwise the grid scrolls to the first item with that
            // uid, and does nothing if none matches.
            long lastUid = data.getLongExtra("lastUid", -1);
            if (lastUid == -1) {
                return;
            }

            for (int i = 0, size = favoriteList.size(); i < size; i++) {
                if (lastUid == favoriteList.get(i).getUid()) {
                    gvFavoriteList.smoothScrollToPosition(i);
                    return;
                }
            }
        }
    }

    private void loadMoreFemaleList() {
        // The next page starts one past the last loaded item.
        loadDataFavorite(currentOffset + 1, false, false, LoadDataType.LOAD_MORE);
    }

    private void loadDataFavorite(final int offset, final boolean shouldRemoveAll, final boolean showLoading,
                                  final LoadDataType type) {

        // On the ignored path no request is sent; only the view tied to the load type is reset,
        // and for a load-more nothing changes.
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                if (type == LoadDataType.LOAD_MORE) {
                    loadmoreView.startLoadingAnimation();
                }
                loadDataFavoriteFromServer(offset, shouldRemoveAll, showLoading, type);
            }

            @Override
            public void networkIgnored() {
                if (type == LoadDataType.LOAD_PULL_REFRESH) {
                    swipeRefreshLayout.setRefreshing(false);
                } else if (type == LoadDataType.LOAD_FIRST) {
                    viewModeVisible();
                }
            }
        });
    }

    private void loadDataFavoriteFromServer(final int offset, final boolean shouldRemoveAll, final boolean showLoading,
                                            final LoadDataType type) {

        // A call while a request is in flight is dropped, not queued; only the broadcast path
        // remembers it, through pendingLoadMoreFemaleList.
        if (isLoading) {
            return;
        }
        isLoading = true;

        if (showLoading) {
            showLoadingDialog(false);
        }

        // Read Api
        String accessToken = Prefs.getInstance(mContext).getAccessToken();

        Map<String, Object> params = new HashMap<>();
        // adult is 0 when the stored adult flag is true and 2 otherwise.
        params.put("adult", Prefs.getInstance(mContext).getAdult() ? 0 : 2);
        params.put("offset", offset);
        params.put("limit", NUM_PER_PAGE);
        params.put("is_follower", (isFollower ? 1 : 0));

        ApiManager.getInstance(mContext).readFavoriteMember(accessToken, params,
                new ApiHasTokenResponseCallback<ApiArrayResponse<MemberData>>() {

                    @Override
                    public void onSuccess(ApiArrayResponse<MemberData> data) {
                        // Read before the null check, so the count is updated even when the page
                        // has no data.
                        totalItem = data.getResponseMeta().getCount();

                        if (data.getData() != null) {
                            // Update more female to DetailActivity
                            if (updateMoreFemaleList) {
                                updateMoreFemaleList = false;

                                // The cache ends up holding only this page, not the whole list.
                                FemaleDetailActivity.cacheFemaleList.clear();
                                FemaleDetailActivity.cacheFemaleList.addAll(data.getData());
                                sendBroadcastUpdateMoreFemaleList();
                            }
                            if (shouldRemoveAll) {
                                // Reset before appending, so the offset counts from 0 again.
                                currentOffset = -1;
                                favoriteList.clear();
                            }
                            // Marks the last page so the scroll listener stops: with 20 loaded and
                            // a total of 35, 20 + 20 >= 35 sets totalItem to 20, and after 15 more
                            // are added 35 >= 20 ends paging. With a total of 100 the value is
                            // kept.
                            if (favoriteList.size() + NUM_PER_PAGE >= totalItem) {
                                totalItem = favoriteList.size();
                            }
                            favoriteList.addAll(data.getData());
                            // Moves the offset to the last loaded position: -1 plus a page of 20
                            // gives 19.
                            currentOffset += data.getData().size();
                            adapter.notifyDataSetChanged();
                        }
                        // Runs even when the page is null, so the loading flags are cleared.
                        updateViewWhenReload();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Keeps the current list; only the loading views are reset.
                        updateViewWhenReload();
                    }

                    @Override
                    public void onErrorFromServer(int errorCode, String message) {
                        // Only a failed first load empties the list, so the empty-state view
                        // shows; a failed refresh or load-more keeps what is shown.
                        if (type == LoadDataType.LOAD_FIRST) {
                            currentOffset = -1;
                            favoriteList.clear();
                        }
                        updateViewWhenReload();
                    }

                    @Override
                    public void onAccessTokenInvalid() {
                        // Cleared first, or the guard at the top would drop the retry; the retry
                        // repeats the same request with the same arguments.
                        isLoading = false;
                        loadDataFavoriteFromServer(offset, shouldRemoveAll, showLoading, type);
                    }
                });
    }

    /**
     * Common end of every request outcome.
     */
    private void updateViewWhenReload() {
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        loadmoreView.stopLoadingAnimation();
        hideLoadingDialog();
        viewModeVisible();
        // A deferred broadcast request runs only after isLoading is cleared above, so the guard
        // does not drop it.
        if (pendingLoadMoreFemaleList) {
            pendingLoadMoreFemaleList = false;
            updateMoreFemaleList = true;
            loadMoreFemaleList();
        }
    }

    private void viewModeVisible() {
        // Shows either the empty-state view or the grid, never both.
        if (favoriteList.isEmpty()) {
            lnEmpty.setVisibility(View.VISIBLE);
            gvFavoriteList.setVisibility(View.GONE);
        } else {
            lnEmpty.setVisibility(View.GONE);
            gvFavoriteList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from onScrolled; the footer change is posted so it runs after the current scroll
     * callback rather than during it.
     */
    private void addLoadingMore() {
        isShowLoadingMore = true;
        isLoading = false;
        gvFavoriteList.post(new Runnable() {
            @Override
            public void run() {
                adapter.addFooter(loadmoreView);
                loadmoreView.startLoadingAnimation();
            }
        });
    }
}
