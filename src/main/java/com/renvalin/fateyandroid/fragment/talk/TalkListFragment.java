/*
 * Shows one tab of the chat-room list, paging rooms from the server into talkList and keeping
 * pinned rooms at its head. Every load goes through getTalkListFromServer, which first reads
 * MyData (its unread count goes to MainActivity) and then requests the room list. It hands the
 * result to onLoadDataSuccess, which branches on EnumLoadDataType. Scroll paging, pull-to-refresh,
 * resume, the reload broadcast, EventBus events and the return from a talk room all share
 * isLoading, currentOffset and totalItem, so a new load is dropped while isLoading is set and
 * later pages continue from the last loaded row. A banner row opens push settings depending on the
 * notification state.
 */
package com.renvalin.fateyandroid.fragment.talk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.activity.PushSettingActivity;
import com.renvalin.fateyandroid.activity.TalkRoomActivity;
import com.renvalin.fateyandroid.custom.adapter.TalkListAdapter;
import com.renvalin.fateyandroid.custom.listener.event.NewMessageEvent;
import com.renvalin.fateyandroid.custom.view.FateyLoadmoreView;
import com.renvalin.fateyandroid.custom.view.RecyclerItemSpace;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.JsonResponseCallback;
import com.renvalin.fateyandroid.data.network.model.ChatRoomData;
import com.renvalin.fateyandroid.data.network.model.MyData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.Define;
import com.renvalin.fateyandroid.utils.RLog;
import com.renvalin.fateyandroid.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Implements the adapter's pin and swipe listeners, so pinning a row triggers a reload and sliding
 * a row pauses pull-to-refresh.
 */
public class TalkListFragment extends BaseSupportFragment implements TalkListAdapter.OnPinnedChangeListener, TalkListAdapter.OnSwipeChangeListener {

    /**
     * Base page size; each request asks for this many rows plus the number of uids currently in
     * the adapter's pinned set.
     */
    private static final int NUM_PER_PAGE = 10;
    //region field
    private final String TAG = TalkListFragment.class.getName();

    /**
     * The list view, looked up by the gvFemaleList id in the shared layout.
     */
    private RecyclerView lvTalkList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout lnEmpty;

    private LinearLayout lnTurnOffNotification;
    private ImageView ivCloseNotification;

    /**
     * Backing list handed to the adapter; loads clear, reorder or extend it in place and then pass
     * it back through setDataList.
     */
    private List<ChatRoomData> talkList = new ArrayList<>();
    /**
     * Index of the last row loaded so far, so -1 means nothing loaded; loadMore requests from
     * currentOffset + 1 and the full reloads use currentOffset + 1 as the limit.
     */
    private int currentOffset = -1;
    private boolean isLoading = false;
    /**
     * Total room count reported in the last response's meta; paging stops once the loaded row
     * count reaches it.
     */
    private int totalItem = 0;

    /**
     * Timestamp of the last accepted click, shared by the banner and the list rows, so one 450 ms
     * window blocks double taps across both; it starts at construction time.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private TalkListAdapter adapter;
    private FateyLoadmoreView loadmoreView;
    /**
     * Number of rows before the end at which scrolling starts the next page.
     */
    private final int visibleThreshold = 6;
    /**
     * Whether the loading footer is meant to be shown; the scroll listener checks it so the footer
     * is not added again before each loadMore.
     */
    private boolean isShowLoadingMore = false;
    private boolean isRefreshFirstTab = false;
    /**
     * Handles for in-flight requests; each is kept so it can be cancelled before a replacement
     * call or in onDestroy.
     */
    private Call callReadMessageList;
    private Call callChatRoomList;
    private Call callReadMyData;
    /**
     * Host activity captured in onAttach; only used to push the unread count when it is a
     * MainActivity.
     */
    private Activity mActivity;
    /**
     * Tab category that selects the server filter (unread, sent, follow-only or all) and the
     * resume behaviour.
     */
    private int tabPos;
    private BroadcastReceiver receiverReloadContent;

    //endregion

    //region public method

    private void registerReceiverReloadContent() {
        // Returning early keeps one receiver registered even if onCreate runs the registration
        // again before onDestroy clears it.
        if (receiverReloadContent != null) {
            return;
        }

        receiverReloadContent = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any reload-content broadcast discards the current list and fetches the first
                // page again, with the loading dialog.
                loadFirstPage();
            }
        };

        IntentFilter filter = new IntentFilter("com.renvalin.fateyandroid.action.RELOAD_CONTENT");
        // Registered on the context in onCreate and removed in onDestroy, so the receiver lives as
        // long as the fragment instance.
        getContext().registerReceiver(receiverReloadContent, filter);
    }

    /**
     * Clearing the field after unregistering lets a later registerReceiverReloadContent call
     * create a fresh receiver.
     */
    private void unregisterReceiverReloadContent() {
        if (receiverReloadContent == null) {
            return;
        }

        getContext().unregisterReceiver(receiverReloadContent);
        receiverReloadContent = null;
    }

    /**
     * Optional callback that receives the response meta of every successful list load, through
     * onCountReady.
     */
    private OnReadMessageListener onReadMessageListener;

    public void setOnReadMessageListener(OnReadMessageListener onReadMessageListener) {
        this.onReadMessageListener = onReadMessageListener;
    }

    /**
     * Called by the adapter while a row is being slid sideways; pull-to-refresh is disabled so the
     * gesture cannot also start a refresh.
     */
    @Override
    public void onSliding() {
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Restores pull-to-refresh once the row slide ends.
     */
    @Override
    public void onFinishedSlide() {
        swipeRefreshLayout.setEnabled(true);
    }

    /**
     * Enum handle load more data
     */
    public enum EnumLoadDataType {
        /**
         * LOAD_FIRST_PAGE replaces the list and re-extracts pinned rooms; UPDATE_FIRST_PAGE merges
         * fresh rows into the existing list; LOAD_MORE appends after re-extracting pinned rooms;
         * BACK_FROM_CHAT_ROOM and PINNED_ITEM_CHANGED replace the list with a refetch of every row
         * loaded so far.
         */
        LOAD_FIRST_PAGE,
        UPDATE_FIRST_PAGE,
        LOAD_MORE,
        BACK_FROM_CHAT_ROOM,
        PINNED_ITEM_CHANGED
    }

    /**
     * new instance
     *
     * @return
     */
    public static TalkListFragment newInstance(int pos) {
        // The tab position travels in the arguments bundle under "tabPos", which onCreate reads
        // back.
        Bundle bundle = new Bundle();
        TalkListFragment fragment = new TalkListFragment();
        bundle.putInt("tabPos", pos);
        fragment.setArguments(bundle);
        // tabPos is also kept in the arguments bundle, so an instance re-created from saved
        // state reads it back in onCreate.
        fragment.tabPos = pos;
        return fragment;
    }
    //endregion

    //region override life cicle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is an Activity; a non-Activity context would throw
        // ClassCastException here.
        mActivity = (Activity) context;
    }

    /**
     * Handle on create
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The current tabPos is the fallback, so an instance without the key keeps the value
            // set by newInstance.
            tabPos = getArguments().getInt("tabPos", tabPos);
        }

        registerReceiverReloadContent();

        // The registration check avoids EventBus throwing on a second register call for the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Implement change view
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_talk_list, container, false);
    }

    //endregion

    //region super method

    /**
     * Handle on destroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiverReloadContent();

        // All three outstanding requests are cancelled once the fragment is destroyed; the
        // receiver and EventBus registration made in onCreate are released here too.
        if (callChatRoomList != null) {
            callChatRoomList.cancel();
        }

        if (callReadMyData != null) {
            callReadMyData.cancel();
        }

        if (callReadMessageList != null) {
            callReadMessageList.cancel();
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Handle init view
     *
     * @param view
     */
    @Override
    public void initView(View view) {
        // Views come from the fragment_talk_list layout; the load-more footer view is created in
        // code and attached to the adapter only when needed.
        lvTalkList = view.findViewById(R.id.gvFemaleList);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshFemaleList);
        lnEmpty = view.findViewById(R.id.lnFemaleEmpty);
        lnTurnOffNotification = view.findViewById(R.id.lnTurnOffNotification);
        ivCloseNotification = view.findViewById(R.id.ivCloseNotification);

        loadmoreView = new FateyLoadmoreView(getContext());
        initLoadingView(view.findViewById(R.id.rlBoundFemaleList));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                        // Pull-to-refresh reloads from offset 0 without the loading dialog, since
                        // the refresh spinner already shows progress.
                        getTalkListFromServer(0, NUM_PER_PAGE, EnumLoadDataType.LOAD_FIRST_PAGE, false);
                    }

                    @Override
                    public void networkIgnored() {
                        // With no network, updateUIAfterLoad stops the spinner and refreshes the
                        // empty state without a request.
                        updateUIAfterLoad();
                    }
                });
            }
        });

        ivCloseNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing hides the banner only until the next onResume, which runs
                // checkNotificationEnabled again.
                lnTurnOffNotification.setVisibility(View.GONE);
            }
        });

        lnTurnOffNotification.setOnClickListener((view1) -> {
            long now = System.currentTimeMillis();
            // Debounce: a click within 450 ms of the last accepted click on the banner or a row is
            // ignored.
            if (now - mLastClickTime < 450)
                return;

            mLastClickTime = now;

            // When click notification banner, it will move to setting screen
            Intent newIntent = new Intent(getContext(), PushSettingActivity.class);
            startActivity(newIntent);

        });
    }

    /**
     * Handle init data
     */
    @Override
    public void initData() {
        setupTalkList();
    }
    //endregion

    /***
     * Init talkListView
     */
    private void setupTalkList() {
        // A new list is created here, and the adapter below is built on this same instance, so
        // talkList and the adapter start out sharing one list.
        talkList = new ArrayList<>();

        lvTalkList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When the user starts dragging the list, any row the adapter left slid open is
                // closed and forgotten.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (adapter != null && adapter.lastOpen != null) {
                        adapter.lastOpen.close(true);
                        adapter.lastOpen = null;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = lvTalkList.getLayoutManager().getItemCount();

                int lastVisibleItem = ((LinearLayoutManager) lvTalkList.getLayoutManager()).findLastVisibleItemPosition();
                // Starts the next page only when no load is running, fewer rows are shown than the
                // server total, and the last visible row is within visibleThreshold of the end;
                // for example with totalItem 35, 10 rows and the last visible at position 4, 10 <=
                // 4 + 6 triggers a load.
                if (!isLoading && totalItemCount < totalItem && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    if (!isShowLoadingMore) {
                        addLoadingMore();
                    }
                    loadMore();
                }
            }
        });

        adapter = new TalkListAdapter(getContext(), talkList);
        adapter.setOnPinnedChangeListener(this);
        adapter.setOnSwipeChangeListener(this);
        // The tab position goes to the adapter's setLockDrag.
        adapter.setLockDrag(tabPos);
        lvTalkList.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerItemSpace recyclerItemSpace = new RecyclerItemSpace(getContext(), R.dimen.margin_tiny);
        lvTalkList.addItemDecoration(recyclerItemSpace);
        lvTalkList.setAdapter(adapter);
        // Tapping a row opens its talk room for a result, so onActivityResult can refresh the list
        // when the user comes back.
        adapter.setOnItemClickListener((adapterView, view, i, l) -> {
            long now = System.currentTimeMillis();
            if (now - mLastClickTime < 450)
                return;

            mLastClickTime = now;

            // Request code 4: open talk room
            Intent newIntent = TalkRoomActivity.newInstance(getContext(), talkList.get(i));
            startActivityForResult(newIntent, 4);
        });
    }

    /**
     * Loads lazily: the first page is fetched only when the tab becomes visible while attached and
     * still empty; later visibility changes keep the existing rows.
     */
    @Override
    public void setUserVisibleHint(boolean userHintVisible) {
        super.setUserVisibleHint(userHintVisible);
        if (userHintVisible && isAdded() && talkList.isEmpty()) {
            loadFirstPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a list that has already been loaded is refreshed here; an empty list waits for
        // setUserVisibleHint.
        if (!talkList.isEmpty()) {
            // Update when load data thread tab unread.
            if (tabPos == Define.TalkListCategory.TAB_UNREAD) {
                // The unread tab is fully reloaded because rooms read in the meantime must leave
                // it; the other tabs merge the fresh first page into the rows already shown.
                loadFirstPage();
            } else {
                updateFirstPage();
            }
        }

        // Check the notification status whenever come back to this activity
        checkNotificationEnabled();
    }

    // Check notification enabled or not then show the notification banner
    public void checkNotificationEnabled() {
        // With system notifications enabled, the banner depends on the MeMailRCV value from
        // MyData; with them disabled, the banner is shown without a request.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.getContext());
        boolean areNotificationsEnabled = notificationManager.areNotificationsEnabled();

        // If system notification is turned on
        if (areNotificationsEnabled) {

            showLoadingDialog(false);
            String token = Prefs.getInstance(this.getContext()).getAccessToken();
            ApiManager.getInstance(this.getContext()).readMyData(token, new ApiHasTokenResponseCallback<ApiResponse<MyData>>() {
                @Override
                public void onSuccess(ApiResponse<MyData> response) {
                    if (response != null) {
                        // Show banner only MeMailRCV != 4
                        if (response.getData().getNotification().getMeMailRCV() != 4) {
                            lnTurnOffNotification.setVisibility(View.VISIBLE);
                        } else {
                            lnTurnOffNotification.setVisibility(View.GONE);
                        }
                    }
                    // Every callback hides the dialog, so the loading dialog shown above is always
                    // dismissed, whatever the outcome.
                    hideLoadingDialog();
                }

                @Override
                public void onError(Throwable t) {
                    hideLoadingDialog();
                }

                @Override
                public void onErrorFromServer(int code, String message) {

                    hideLoadingDialog();
                }

                @Override
                public void onAccessTokenInvalid() {
                    hideLoadingDialog();
                }
            });

        } else {
            lnTurnOffNotification.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Update content when send message read
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the talk room opened with request code 4 and result 1001 is handled.
        if (requestCode == 4 && resultCode == 1001) {
            if (data != null && data.hasExtra("data")) {
                // -1 is the default when the "data" extra is missing or unusable, and is treated
                // as no message to mark.
                long messageId = data.getLongExtra("data", -1L);
                if (messageId != -1L) {
                    sendReadMessageListRequest(messageId);
                }
            }
        }
    }

    /***
     * Update fragment when bellow tab click and fragment visible
     */
    public void shouldScrollToTopAndRefresh() {
        // Called when the tab is selected again; with a network connection the list is reloaded
        // from the first page.
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                loadFirstPage();
            }

            @Override
            public void networkIgnored() {
                updateUIAfterLoad();
            }
        });
    }

    /***
     * Load first page data
     */
    public void loadFirstPage() {
        getTalkListFromServer(0, NUM_PER_PAGE, EnumLoadDataType.LOAD_FIRST_PAGE, true);
    }

    /***
     * Load more item
     */
    private void loadMore() {
        loadmoreView.startLoadingAnimation();
        // Continues from the row after the last loaded one; for example after a first page of 10
        // rows currentOffset is 9, so the next request starts at offset 10.
        getTalkListFromServer(currentOffset + 1, NUM_PER_PAGE, EnumLoadDataType.LOAD_MORE, false);
    }

    /***
     * Update first page data
     */
    public void updateFirstPage() {
        // Unlike loadFirstPage, the result is merged into the existing rows by
        // handleUpdateFirstPage instead of replacing them.
        getTalkListFromServer(0, NUM_PER_PAGE, EnumLoadDataType.UPDATE_FIRST_PAGE, true);
    }

    /***
     * Update current item when user do something in chat room
     */
    private void updateCurrentWhenBackFromChatRoom() {
        // Pending calls are cancelled and isLoading is reset so the guard in getTalkListFromServer
        // cannot drop this refresh.
        if (callChatRoomList != null) {
            callChatRoomList.cancel();
        }

        if (callReadMyData != null) {
            callReadMyData.cancel();
        }

        isLoading = false;
        // Refetches from offset 0 as many rows as are loaded; with currentOffset 19 the limit is
        // 20, plus the pinned count added in getTalkListFromServer.
        getTalkListFromServer(0, currentOffset + 1, EnumLoadDataType.BACK_FROM_CHAT_ROOM, false);
    }

    /***
     * When a item is pinned or unpinned -> update
     */
    @Override
    public void onPinnedChanged() {
        updateWhenPinnedItemsChanged();
    }

    private void updateWhenPinnedItemsChanged() {
        // Refetches every loaded row so the new pin order replaces the whole list; unlike the
        // return from a talk room, this passes through the isLoading guard.
        getTalkListFromServer(0, currentOffset + 1, EnumLoadDataType.PINNED_ITEM_CHANGED, true);
    }

    /**
     * Handle get list chat room from server
     *
     * @param offset
     * @param limit
     * @param loadingDataType
     * @param showDialog:     show or not loading dialog
     */
    private void getTalkListFromServer(int offset, int limit, EnumLoadDataType loadingDataType, boolean showDialog) {
        // Drops the call while another load is marked as running; the flag is cleared by
        // updateUIAfterLoad, addLoadingMore or clearLoadingMore.
        if (isLoading) return;
        isLoading = true;
        // Despite its name, this flag is what reaches showLoadingDialog, and it is false only for
        // PINNED_ITEM_CHANGED.
        boolean loadpinItem = loadingDataType != EnumLoadDataType.PINNED_ITEM_CHANGED;
        if (showDialog) {
            showLoadingDialog(loadpinItem);
        }
        String token = Prefs.getInstance(getContext()).getAccessToken();
        String pin_item = Prefs.getInstance(getContext()).getPinnedItem();
        Map<String, Object> params = new HashMap<>();
        params.put("offset", offset);
        // The limit is widened by the size of the adapter's pinned set; for example NUM_PER_PAGE
        // 10 with 2 pinned uids asks for 12 rows.
        params.put("limit", limit + adapter.getUidPinedSet().size());
        params.put("mail", 1);
        // Each tab adds its own filter: unread replies, sent rooms or favourites only.
        if (tabPos == Define.TalkListCategory.TAB_UNREAD) {
            params.put("read_reply", 0);
        }

        if (tabPos == Define.TalkListCategory.TAB_SENT) {
            params.put("sent", 1);
        }

        if (tabPos == Define.TalkListCategory.TAB_FOLLOW_ONLY) {
            params.put("is_favorite", 1);
        }

        // Only the all tab sends the pinned uid string saved in Prefs by the last pinned-set
        // update.
        if (tabPos == Define.TalkListCategory.TAB_ALL) {
            if (pin_item != null) {
                params.put("pin", pin_item);
            }
        }

        // The MyData read is chained before the room list, and a previous pending read is
        // cancelled so only the latest chain continues.
        if (callReadMyData != null) {
            callReadMyData.cancel();
        }

        callReadMyData = ApiManager.getInstance(getContext())
                .readMyData(token, new ApiHasTokenResponseCallback<ApiResponse<MyData>>() {
                    @Override
                    public void onSuccess(ApiResponse<MyData> myDataResponse) {
                        if (myDataResponse == null) {
                            return;
                        }
                        if (callChatRoomList != null) {
                            callChatRoomList.cancel();
                        }
                        // The room list is requested only after MyData arrives, and the inner
                        // callbacks read that MyData for the unread badge.
                        callChatRoomList = ApiManager.getInstance(getContext()).readChatRoomList(token, params, new ApiHasTokenResponseCallback<ApiArrayResponse<ChatRoomData>>() {
                            @Override
                            public void onSuccess(ApiArrayResponse<ChatRoomData> response) {
                                if (myDataResponse.getData() != null && myDataResponse.getData().getUnReadMessages() != null) {
                                    // The unread count goes to the host only when it is a
                                    // MainActivity and MyData carries the value.
                                    if (mActivity instanceof MainActivity)
                                        ((MainActivity) mActivity).setTalkListUnreadMsgCount(myDataResponse.getData().getUnReadMessages());
                                }

                                onLoadDataSuccess(response, loadingDataType);
                                updateUIAfterLoad();
                                callReadMyData.cancel();
                            }

                            // Failures pass a null response to onLoadDataSuccess, which leaves the
                            // rows unchanged apart from the follow-only reset, and then end the
                            // load state.
                            @Override
                            public void onError(Throwable t) {
                                onLoadDataSuccess(null, loadingDataType);
                                updateUIAfterLoad();
                            }

                            @Override
                            public void onErrorFromServer(int code, String message) {
                                onLoadDataSuccess(null, loadingDataType);
                                updateUIAfterLoad();
                            }

                            // On an invalid token the same params and callback are re-sent with
                            // the token now in Prefs, so the request repeats until a success or a
                            // different failure.
                            @Override
                            public void onAccessTokenInvalid() {
                                if (callChatRoomList != null) {
                                    callChatRoomList.cancel();
                                }
                                String token = Prefs.getInstance(getContext()).getAccessToken();
                                callChatRoomList = ApiManager.getInstance(getContext()).readChatRoomList(token, params, this);
                            }
                        });
                    }

                    // A failed MyData read skips the room list; the load state is reset, and here
                    // the footer is removed as well.
                    @Override
                    public void onError(Throwable t) {
                        RLog.d("myDataResponse", "error");
                        updateUIAfterLoad();
                        clearLoadingMore();

                    }

                    @Override
                    public void onErrorFromServer(int code, String message) {
                        RLog.d("myDataResponse", "error");
                        updateUIAfterLoad();
                    }

                    // Retries the MyData read with the token now stored in Prefs, reusing this
                    // callback so a success continues the chain.
                    @Override
                    public void onAccessTokenInvalid() {
                        if (callReadMyData != null) {
                            callReadMyData.cancel();
                        }
                        String token = Prefs.getInstance(getContext()).getAccessToken();
                        callReadMyData = ApiManager.getInstance(getContext()).readMyData(token, this);
                    }
                });
    }

    /***
     * Display chat room list when got data from server successfully
     *
     * @param response
     * @param loadingDataType
     */
    private void onLoadDataSuccess(ApiArrayResponse<ChatRoomData> response, EnumLoadDataType loadingDataType) {
        // Only a response with data changes the list; a null response falls through to the
        // follow-only check at the end.
        showLoadingDialog(false);
        if (response != null && response.getData() != null) {
            clearLoadingMore();

            // The count in the response meta becomes the paging limit checked by the scroll
            // listener and below.
            totalItem = response.getResponseMeta().getCount();

            if (onReadMessageListener != null) {
                onReadMessageListener.onCountReady(response.getResponseMeta());
            }

            // The merge path returns early, so it never appends or adds the footer.
            if (loadingDataType == EnumLoadDataType.UPDATE_FIRST_PAGE) {
                handleUpdateFirstPage(response);
                return;
            }

            // A first-page load restarts the offset at -1 and pulls pinned rooms to the head
            // before the remaining rows are appended.
            if (loadingDataType == EnumLoadDataType.LOAD_FIRST_PAGE) {
                currentOffset = -1;
                talkList.clear();
                updatePinnedItem(response);
            }

            if (loadingDataType == EnumLoadDataType.BACK_FROM_CHAT_ROOM) {
                currentOffset = -1;
                talkList.clear();
            }

            if (loadingDataType == EnumLoadDataType.PINNED_ITEM_CHANGED) {
                currentOffset = -1;
                talkList.clear();
            }

            if (loadingDataType == EnumLoadDataType.LOAD_MORE) {
                updatePinnedItem(response);
            }

            // currentOffset then becomes the index of the last appended row; from -1 with 10 rows
            // it becomes 9.
            talkList.addAll(response.getData());
            currentOffset += response.getData().size();
            adapter.setDataList(talkList);

            // The footer goes back only while rows remain on the server, which keeps the scroll
            // listener paging.
            if (talkList.size() < totalItem) {
                addLoadingMore();
            }
        }


        // On the follow-only tab a failed load still passes the current list to the adapter.
        if (response == null && tabPos == Define.TalkListCategory.TAB_FOLLOW_ONLY) {
            adapter.setDataList(talkList);
        }

    }

    /**
     * Pinned favorite item to top listview
     *
     * @param response
     */
    private void updatePinnedItem(ApiArrayResponse<ChatRoomData> response) {
        // Walks the new page backwards so removing element k does not shift rows not yet visited,
        // and inserting at 0 keeps the server order; [A pinned, B, C pinned] gives pinned_items
        // [A, C].
        List<ChatRoomData> pinned_items = new ArrayList<>();
        List<ChatRoomData> newdata = response.getData();
        // The adapter's pinned uid set is rebuilt from this page alone, so it also affects the
        // limit of the next request.
        adapter.getUidPinedSet().clear();
        for (int k = newdata.size() - 1; k >= 0; k--) {
            if (newdata.get(k).isPin()) {
                adapter.getUidPinedSet().add(newdata.get(k).getUid());
                pinned_items.add(0, newdata.get(k));
                newdata.remove(k);
            }
        }

        // Pinned rows already in talkList are dropped so the fresh pinned rows are not duplicated
        // when inserted at the head.
        for (int k = talkList.size() - 1; k >= 0; k--) {
            if (talkList.get(k).isPin())
                talkList.remove(k);
        }

        talkList.addAll(0, pinned_items);

        // The all tab saves the pinned uids to Prefs, and later requests send them as the "pin"
        // parameter.
        if (tabPos == Define.TalkListCategory.TAB_ALL)
            Prefs.getInstance(getActivity()).setPinnedItem(Utils.convertToString(adapter.getUidPinedSet()));
    }

    /***
     * Send read message account to server
     *
     * @param messageId
     */
    private void sendReadMessageListRequest(long messageId) {
        String accessToken = Prefs.getInstance(getContext()).getAccessToken();
        // Marks the read state for the message id returned by the talk room; any outcome leads to
        // the same list refresh.
        callReadMessageList = ApiManager.getInstance(getContext()).readMessageList(accessToken, messageId, 0, 1, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseJSONObject) {
                receiveReadMessageResponse();
            }

            @Override
            public void onError(Throwable t) {
                handleReadMessageError();
            }

            @Override
            public void onError(int code, String errorMessage) {
                // 204 No Content
                if (code == 204) {
                    // Convert to success case
                    receiveReadMessageResponse();

                } else {
                    handleReadMessageError();
                }
            }
        });
    }

    /**
     * Handle send read message success
     */
    private void receiveReadMessageResponse() {
        updateCurrentWhenBackFromChatRoom();
    }

    /***
     * When send error
     */
    private void handleReadMessageError() {
        updateCurrentWhenBackFromChatRoom();
    }

    /***
     * Handle update data when get first page from server
     *
     * @param response
     */
    private void handleUpdateFirstPage(ApiArrayResponse<ChatRoomData> response) {
        // An empty or missing page leaves the list, pinned set and offset untouched.
        if (response != null && response.getData() != null && !response.getData().isEmpty()) {
            List<ChatRoomData> newdata = response.getData();
            List<ChatRoomData> pinned_items = new ArrayList<>();
            // Pinned rows are collected only while the list already has rows; on an empty list the
            // pinned set below ends up cleared.
            if (!talkList.isEmpty()) {
                Set<Long> newUuids = new HashSet<>();
                for (int i = 0; i < newdata.size(); i++) {
                    newUuids.add(newdata.get(i).getUid());
                    if (newdata.get(i).isPin()) {
                        pinned_items.add(newdata.get(i));
                    }
                }

                // Backwards removal drops every old row whose uid is in the fresh page, plus every
                // old pinned row, so the fresh copies replace them without duplicates.
                for (int i = talkList.size() - 1; i >= 0; i--) {
                    if (newUuids.contains(talkList.get(i).getUid())) {
                        RLog.d(TAG, "remove element at " + i + ", uuid=" + talkList.get(i).getUid());
                        talkList.remove(i);
                    } else if (talkList.get(i).isPin()) {
                        talkList.remove(i);
                    }
                }
            }

            adapter.getUidPinedSet().clear();

            for (ChatRoomData data : pinned_items) {
                adapter.getUidPinedSet().add(data.getUid());
            }
            if (tabPos == Define.TalkListCategory.TAB_ALL)
                Prefs.getInstance(getActivity()).setPinnedItem(Utils.convertToString(adapter.getUidPinedSet()));

            // The fresh page goes to the head in server order, ahead of the older rows that
            // survived.
            talkList.addAll(0, newdata);
            adapter.notifyDataSetChanged();
            // The offset is reset to the last index so the next loadMore continues after every row
            // now shown.
            currentOffset = talkList.size() - 1;
        }
    }

    /***
     * Stop loading dialog then display or dismiss empty status
     */
    private void updateUIAfterLoad() {
        // Ends every load path: clears the busy flag, stops both progress indicators and dismisses
        // the dialog.
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        loadmoreView.stopLoadingAnimation();
        hideLoadingDialog();

        // An empty list swaps the list view for the empty-state layout.
        if (talkList.isEmpty()) {
            lnEmpty.setVisibility(View.VISIBLE);
            lvTalkList.setVisibility(View.GONE);

        } else {
            lnEmpty.setVisibility(View.GONE);
            lvTalkList.setVisibility(View.VISIBLE);

        }
    }

    /***
     * Add loadingmore item to listview
     */
    private void addLoadingMore() {
        isShowLoadingMore = true;
        // Resets isLoading, so a later loadMore can start even before updateUIAfterLoad runs.
        isLoading = false;
        // The footer change is posted to the view's queue instead of running inside the onScrolled
        // callback or layout pass that may have called this method.
        lvTalkList.post(new Runnable() {
            @Override
            public void run() {
                adapter.addFooter(loadmoreView);
                loadmoreView.startLoadingAnimation();
            }
        });
    }

    /***
     * Remove loadingmore item listview
     */
    private void clearLoadingMore() {
        isShowLoadingMore = false;
        isLoading = false;
        // Removal is also posted, keeping it in order with any footer addition queued earlier.
        lvTalkList.post(new Runnable() {
            @Override
            public void run() {
                loadmoreView.stopLoadingAnimation();
                adapter.removeFooter(loadmoreView);
            }
        });
    }

    /***
     * Clear tab unread
     */
    public void clearTabUnread() {
        // Only the unread tab is emptied immediately; other tabs just set the isRefreshFirstTab
        // flag.
        isRefreshFirstTab = true;
        if (tabPos == Define.TalkListCategory.TAB_UNREAD && talkList != null) {
            talkList.clear();
            adapter.setDataList(talkList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * EventBus delivers each NewMessageEvent here while the fragment is registered between
     * onCreate and onDestroy.
     */
    @Subscribe
    public void OnNewMessageEvent(NewMessageEvent event) {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                // A new message reloads the first page silently, without the loading dialog,
                // replacing the current rows.
                getTalkListFromServer(0, NUM_PER_PAGE, EnumLoadDataType.LOAD_FIRST_PAGE, false);
            }

            @Override
            public void networkIgnored() {
                updateUIAfterLoad();
            }
        });
    }
}
