/*
 * Shows member search results in a two-column grid and pages through a search request, alongside a
 * ranking strip and a status row that load through their own requests. Callers set the filters
 * through setSearchCondition and the public key/value pair, then trigger a load; a first-page load
 * replaces the list and later loads append from currentOffset + 1. More rows are requested when
 * scrolling nears the end, or when a load-more broadcast carries this instance's category; such
 * loads copy the page into FemaleDetailActivity.cacheFemaleList and send an update broadcast. The
 * flags isLoading, isRankingLoading and isSttLoading each block overlapping requests of their
 * kind. The broadcast receiver and EventBus registration are made in onCreate and removed in
 * onDestroy.
 */
package com.renvalin.fateyandroid.fragment.femalelist;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.custom.adapter.FemaleListAdapter;
import com.renvalin.fateyandroid.custom.listener.event.MoreRankingEvent;
import com.renvalin.fateyandroid.custom.listener.event.MoreStatusEvent;
import com.renvalin.fateyandroid.custom.view.FateyLoadmoreView;
import com.renvalin.fateyandroid.custom.view.RecyclerItemSpace;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.model.FemaleMediaData;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.data.network.model.ranking.RankingResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.Define;
import com.renvalin.fateyandroid.utils.RLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FemaleSearchResultFragment extends BaseSupportFragment {

    private static final String TAG = "FemaleSearchResultFragment";


    /**
     * Page size sent as the limit of the search, ranking and status requests.
     */
    private static final int NUM_PER_PAGE = 20;
    private static final int ORDER = 1;
    /**
     * MAIL is sent as the fixed "mail" search parameter, and READ is the value written to
     * setReadReply for members returned by the detail screen.
     */
    private static final int MAIL = 1;
    private static final int READ = 2;
    private static final String CENTIMETER = "cm";
    /**
     * Sent as "bbsid" in the status request.
     */
    private static final int BBSID = 2;
    /**
     * Identifies this instance: it is matched against the category of load-more broadcasts and
     * ranking/status events, passed to the adapter, and chooses the ranking request parameters.
     */
    private String category = "FemaleSearchResultFragment";

    private RecyclerView gvFemaleList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout lnEmpty;
    private FemaleListAdapter adapter;
    private Activity mActivity;
    private List<MemberData> femaleList = new ArrayList<>();
    /**
     * Index of the last loaded member, so -1 means nothing loaded and the next page starts at
     * currentOffset + 1.
     */
    private int currentOffset = -1;
    private boolean isLoading = false;
    /**
     * Total match count from the response meta; paging continues only while femaleList holds fewer
     * members than this.
     */
    private int totalItem = 0;
    private boolean isWaitTalk = false;
    private boolean isNewFace = false;
    private boolean isPrVideo = false;
    private String addressCode = "";
    private int jobCode = 0;
    private int typeCode = 0;
    private String nameFemale = "";
    /**
     * Default age range; both bounds go into every search request.
     */
    private int ageFrom = 18;
    private int ageTo = 60;
    private String handle = "";
    private String registerType = "";

    private FateyLoadmoreView loadmoreView;
    private boolean isShowLoadingMore = false;
    /**
     * A scroll loads more once the last visible position is within this many items of the end,
     * e.g. 40 items with position 28 visible gives 40 <= 40.
     */
    private int visibleThreshold = 12;
    /**
     * Quick-search label and value; a request applies them only when both are non-empty, and
     * clearKeyValue empties them.
     */
    public String key;
    public String value;

    /**
     * Ranking paging: the offset grows by each page received, and isUpdateMoreRanking makes the
     * next result refill the detail cache.
     */
    private int currentRankOffset = 0;
    private boolean isRankingLoading = false;
    private boolean isUpdateMoreRanking = false;

    /**
     * Status paging, kept the same way as the ranking fields.
     */
    private int currentSttOffset = 0;
    private boolean isSttLoading = false;
    private boolean isUpdateMoreStt = false;


    /**
     * Set by a load-more broadcast so the next successful search page is copied into the detail
     * cache and announced.
     */
    private boolean updateMoreFemaleList;
    private BroadcastReceiver receiverLoadMoreFemaleList;
    /**
     * Registers at most once, because a non-null receiver returns early; getContext() must be
     * non-null, which holds when it is called from onCreate.
     */
    private void registerReceiverLoadMoreFemaleList() {
        if (receiverLoadMoreFemaleList != null) {
            return;
        }
        receiverLoadMoreFemaleList = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // category.equals(null) is false, so a broadcast without a category extra is
                // ignored.
                String receivedCategory = intent.getStringExtra("category");
                if (category.equals(receivedCategory)) {
                    updateMoreFemaleList = true;
                    loadMoreFemaleList();
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.renvalin.fateyandroid.action.LOAD_MORE_FEMALE_LIST");
        getContext().registerReceiver(receiverLoadMoreFemaleList, filter);
    }

    /**
     * Nulling the field lets a later register call create a new receiver.
     */
    private void unregisterReceiverLoadMoreFemaleList() {
        if (receiverLoadMoreFemaleList == null) {
            return;
        }
        getContext().unregisterReceiver(receiverLoadMoreFemaleList);
        receiverLoadMoreFemaleList = null;
    }

    /**
     * The update broadcast carries no extras; listeners read the list from
     * FemaleDetailActivity.cacheFemaleList.
     */
    private void sendBroadcastUpdateMoreFemaleList() {
        Intent intent = new Intent("com.renvalin.fateyandroid.action.UPDATE_MORE_FEMALE_LIST");
        getContext().sendBroadcast(intent);
    }

    public static FemaleSearchResultFragment newInstance() {
        return new FemaleSearchResultFragment();
    }

    /**
     * Dropped while a ranking request is in flight; otherwise it fetches the next ranking page
     * from currentRankOffset.
     */
    @Subscribe
    public void onMoreRankingEvent(MoreRankingEvent event) {
        if (!isRankingLoading) {
            // The detail flag is taken only from an event whose category matches.
            // An event with an empty category matches every instance.
            if (category.equals(event.getCategory()) || TextUtils.isEmpty(event.getCategory())) {
                isUpdateMoreRanking = event.isDetail();
                // Set before the request so further events are dropped until a result, an error or
                // a skipped network check clears it.
                isRankingLoading = true;
                preGetRanking(currentRankOffset);
            }
        }
    }

    /**
     * Same gating as the ranking event, for the status row and currentSttOffset.
     */
    @Subscribe
    public void onMoreStatusEvent(MoreStatusEvent event) {
        if (!isSttLoading) {
            if (category.equals(event.getCategory()) || TextUtils.isEmpty(event.getCategory())) {
                isUpdateMoreStt = event.isDetail();
                isSttLoading = true;
                preGetFemaleStatus(currentSttOffset);
            }
        }
    }

    public FemaleSearchResultFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any other activity type throws ClassCastException; parseStatusData also
        // relies on this cast to read myData.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        registerReceiverLoadMoreFemaleList();
        // Paired with unregister in onDestroy, so events arrive for the whole fragment lifetime,
        // even while no view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiverLoadMoreFemaleList();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_female_list_detail, container, false);
    }

    @Override
    public void initView(View view) {
        gvFemaleList = (RecyclerView) view.findViewById(R.id.gvFemaleList);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshFemaleList);
        lnEmpty = (LinearLayout) view.findViewById(R.id.lnFemaleEmpty);
        // One load-more view is made here and reused as the adapter footer for every page.
        loadmoreView = new FateyLoadmoreView(getContext());
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rlBoundFemaleList);
        initLoadingView(rl);
        // Pull-to-refresh reloads page 0, replacing the list without the loading dialog; if the
        // network check is skipped, only the spinner stops.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                       getFemaleListFromServer(0, true, false);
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
     * Sets up the grid, then starts the ranking and status loads unless the category is one of the
     * two tracker values; it does not load search results itself.
     */
    @Override
    public void initData() {
        setupBlogList();
        if (!category.equals("tracker") && !category.equals("me_tracker")) {
            // The ranking loads only when the app flag is not 2, and the status row only when the
            // adult preference is true.
            if (Prefs.getInstance(mActivity).getAppFlag() != 2) {
                isRankingLoading = true;
                preGetRanking(currentRankOffset);
            }
            if (Prefs.getInstance(mActivity).getAdult()) {
                preGetFemaleStatus(currentSttOffset);
            }
        }
    }

    private void setupBlogList() {
        // A new list is made and handed to the adapter; later loads change this same list and pass
        // it back through setDataList.
        femaleList = new ArrayList<>();
        gvFemaleList.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads more only when no request is running, the server reports more members than
                // are held, and the end is near.
                int totalItemCount = gvFemaleList.getLayoutManager().getItemCount();
                int lastVisibleItem = ((LinearLayoutManager)gvFemaleList.getLayoutManager()).findLastVisibleItemPosition();
                if (!isLoading && femaleList.size() < totalItem && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // The footer is added only once; addLoadingMore also clears isLoading, which
                    // loadMoreFemaleList sets again when it starts.
                    if (!isShowLoadingMore) {
                        addLoadingMore();
                    }
                    loadMoreFemaleList();
                }
            }
        });
        adapter = new FemaleListAdapter(this, getContext(), category, femaleList);

        // Two columns; getSpanSize below makes each cell type take one column.
        GridLayoutManager layout = new GridLayoutManager(getContext(), 2, LinearLayoutManager.VERTICAL, false);
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An item takes one cell, the other known types take the full row.
                int viewType = adapter.getItemViewType(position);
                switch (viewType) {
                    case FemaleListAdapter.TYPE_HEADER:
                    case FemaleListAdapter.TYPE_FOOTER:
                        return 2;
                    case FemaleListAdapter.TYPE_ITEM:
                        return 1;
                    case FemaleListAdapter.TYPE_FLIP_RANKING:
                    case FemaleListAdapter.TYPE_FEMALE_STATUS:
                        return 2;
                    default:
                        return -1;
                }
            }
        });
        gvFemaleList.setLayoutManager(layout);
        RecyclerItemSpace itemDecoration = new RecyclerItemSpace(getContext(), R.dimen.margin_tiny);
        gvFemaleList.addItemDecoration(itemDecoration);
        gvFemaleList.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001 with RESULT_OK is handled: uid_list marks members as read, and lastUid
        // scrolls to that member.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                long lastUid = data.getLongExtra("lastUid", -1);
                ArrayList<Long> uids = (ArrayList<Long>)data.getSerializableExtra("uid_list");
                if (uids != null) {
                    // Checks every member against every returned uid, so 20 members and 3 uids
                    // make 60 comparisons; a member that matches is set to READ.
                    for (int i=0; i < femaleList.size(); i++) {
                        for (long uid : uids) {
                            if (femaleList.get(i) != null && femaleList.get(i).getUid() != null
                                    && femaleList.get(i).getUid() == uid) {
                                femaleList.get(i).setReadReply(READ);
                            }
                        }
                    }
                    // The read flags are changed on the shared list, so the list is passed back to
                    // the adapter to redraw.
                    adapter.setDataList(femaleList);
                }

                // -1 is the default when the extra is absent, so no scroll happens then.
                if (lastUid != -1) {
                    for (int i=0; i < femaleList.size(); i++) {
                        if (femaleList.get(i).getUid() != null && lastUid == femaleList.get(i).getUid()) {
                            gvFemaleList.smoothScrollToPosition(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs only when a bundle exists; it reads the same keys that onSaveInstanceState writes,
        // then reloads page 0 with the dialog.
        if (savedInstanceState != null) {
            isWaitTalk = savedInstanceState.getBoolean("search_wait_talk");
            isNewFace = savedInstanceState.getBoolean("search_newface");
            isPrVideo = savedInstanceState.getBoolean("search_pr_video");
            addressCode = savedInstanceState.getString("search_address");
            jobCode = savedInstanceState.getInt("search_job");
            typeCode = savedInstanceState.getInt("search_type");
            registerType = savedInstanceState.getString("search_register_type");
            nameFemale = savedInstanceState.getString("search_name");
            ageFrom = savedInstanceState.getInt("search_age_from");
            ageTo = savedInstanceState.getInt("search_age_to");
            handle = savedInstanceState.getString("search_handle");
            checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                @Override
                public void networkConnected() {
                    // get female after restored.
                    getFemaleListFromServer(0, true, true);
                }

                @Override
                public void networkIgnored() {

                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("search_newface", isNewFace);
        outState.putBoolean("search_wait_talk", isWaitTalk);
        outState.putBoolean("search_pr_video", isPrVideo);
        outState.putString("search_address", addressCode);
        outState.putInt("search_job", jobCode);
        outState.putInt("search_type", typeCode);
        outState.putString("search_register_type", registerType);
        outState.putString("search_name", nameFemale);
        outState.putInt("search_age_from", ageFrom);
        outState.putInt("search_age_to", ageTo);
        outState.putString("search_handle", handle);
    }

    /**
     * Only stores the conditions; nothing is fetched until refreshFemaleList or
     * getFemaleListFromServer runs.
     */
    public void setSearchCondition(boolean isWaitTalk, boolean isNewFace, boolean isPrVideo, String addressCode, int jobCode, int typeCode, String nameFemale, int ageFrom, int ageTo, String handle, String registerType) {
        this.isWaitTalk = isWaitTalk;
        this.isNewFace = isNewFace;
        this.isPrVideo = isPrVideo;
        this.addressCode = addressCode;
        this.jobCode = jobCode;
        this.typeCode = typeCode;
        this.nameFemale = nameFemale;
        this.ageFrom = ageFrom;
        this.ageTo = ageTo;
        this.handle = handle;
        this.registerType = registerType;
    }

    /**
     * Does nothing when the list is already empty; otherwise it resets paging so a following
     * load-more starts at offset 0, and hides the empty view.
     */
    public void clearListResult() {
        if (femaleList == null || femaleList.isEmpty()) {
            return;
        }
        currentOffset = -1;
        isLoading = false;
        totalItem = 0;
        femaleList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (lnEmpty != null) {
            lnEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Scrolls to the top, then reloads page 0 with the dialog and replaces the current list.
     */
    public void refreshFemaleList() {
        gvFemaleList.smoothScrollToPosition(0);
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                getFemaleListFromServer(0, true, true);
            }

            @Override
            public void networkIgnored() {

            }
        });
    }

    /**
     * After one page of 20, currentOffset is 19, so this requests offset 20.
     */
    private void loadMoreFemaleList() {
        int currentFirstPos = currentOffset + 1;
        getFemaleListFromServer(currentFirstPos, false, false);
    }

    /**
     * Returns without a request when there is no token or a search is already running. Otherwise
     * it builds the parameter map from the stored conditions and the quick-search pair, and merges
     * the result into femaleList.
     */
    public void getFemaleListFromServer(int offset, boolean shouldRemoveAll, boolean showLoadingDialog) {
        String token = Prefs.getInstance(getContext()).getAccessToken();
        if (token == null) {
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (showLoadingDialog) {
            showLoadingDialog(true);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        // The adult preference is sent as 0 when true and 2 when false.
        map.put("adult", Prefs.getInstance(getContext()).getAdult() ? 0 : 2);
        map.put("offset", offset);
        map.put("limit", NUM_PER_PAGE);
        map.put("mail", MAIL);
        if (isWaitTalk) {
            map.put("call", 1);
        } else {
            map.put("call", 0);
        }
        // Region, job and type are left out when empty or zero, so no filter is sent for them.
        if (!TextUtils.isEmpty(addressCode)) map.put("region", addressCode);
        if (jobCode != 0) map.put("job", jobCode);
        if (typeCode != 0) map.put("type", typeCode);
        // New-face searches sort by join date and others by login date; a wait-talk search sends
        // no sort at all.
        if (isNewFace) {
            map.put("category", "newface");
            if (!isWaitTalk) {
                map.put("sort", "joindate");
            }
        } else {
            if (!isWaitTalk) {
                map.put("sort", "logindate");
            }
        }
        if (!TextUtils.isEmpty(registerType)) map.put("register_genre", registerType);
        map.put("age_from", ageFrom);
        map.put("age_to", ageTo);
        if (!TextUtils.isEmpty(handle)) {
            map.put("handle", handle);
        }

        //パッと検索
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            // setSearchParams may write "job", "type" or "register_genre", replacing a value put
            // above under the same key.
            setSearchParams(key, value, map);
        }

        ApiManager.getInstance(getContext()).searchFemaleRequest(map, new ApiResponseCallback<ApiArrayResponse<MemberData>>() {
            @Override
            public void onSuccess(ApiArrayResponse<MemberData> response) {
                // The total is updated even when the response has no data.
                totalItem = response.getResponseMeta().getCount();
                if (response.getData() != null) {
                    // Only this page goes into the detail cache, not the whole list.
                    if (updateMoreFemaleList) {
                        updateMoreFemaleList = false;
                        FemaleDetailActivity.cacheFemaleList.clear();
                        FemaleDetailActivity.cacheFemaleList.addAll(response.getData());
                        sendBroadcastUpdateMoreFemaleList();
                    }
                    // A first-page load resets before adding, so 20 results leave currentOffset at
                    // -1 + 20 = 19.
                    if (shouldRemoveAll) {
                        currentOffset = -1;
                        femaleList.clear();
                    }
                    femaleList.addAll(response.getData());

                    currentOffset += response.getData().size();
                    adapter.setDataList(femaleList);
                    // Shows the footer while more members remain and removes it once all are
                    // loaded.
                    if (femaleList.size() < totalItem) {
                        addLoadingMore();
                    } else if (isShowLoadingMore) {
                        clearLoadingMore();
                    }
                }
                // Every callback ends here, which is where isLoading is cleared.
                updateUIAfterLoad();
            }

            @Override
            public void onError(Throwable throwable) {
                updateUIAfterLoad();
            }


            @Override
            public void onErrorFromServer(int errorCode, String errorMsg) {
                // A 204 on a first-page load empties the list so the empty view shows; on a
                // load-more the list is kept.
                if (errorCode == 204 && shouldRemoveAll) {
                    currentOffset = -1;
                    femaleList.clear();
                    adapter.notifyDataSetChanged();
                }
                updateUIAfterLoad();
            }
        });
    }

    /**
     * Clears the loading flag, spinner, footer animation and dialog, then shows either the grid or
     * the empty view by list size.
     */
    private void updateUIAfterLoad() {
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        loadmoreView.stopLoadingAnimation();
        hideLoadingDialog();
        if (femaleList.isEmpty()) {
            lnEmpty.setVisibility(View.VISIBLE);
            gvFemaleList.setVisibility(View.GONE);
        } else {
            lnEmpty.setVisibility(View.GONE);
            gvFemaleList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The footer change is posted to the view's queue, so it runs after the current scroll
     * callback returns.
     */
    private void addLoadingMore() {
        isShowLoadingMore = true;
        isLoading = false;
        gvFemaleList.post(new Runnable() {
            @Override
            public void run() {
                adapter.addFooter(loadmoreView);
                loadmoreView.startLoadingAnimation();
            }
        });
    }

    private void clearLoadingMore() {
        isShowLoadingMore = false;
        isLoading = false;
        gvFemaleList.post(new Runnable() {
            @Override
            public void run() {
                loadmoreView.stopLoadingAnimation();
                adapter.removeFooter(loadmoreView);
            }
        });
    }

    /**
     * Chooses a code table and parameter name from the exact label in key, then sends the integer
     * key of the first entry whose label equals value. With an unknown label, the initial empty
     * map matches nothing, so nothing is added.
     */
    private void setSearchParams(String key, String value, Map<String, Object> map) {
        Map<Integer, String> settings = new HashMap<Integer, String>() {};
        String requestKey = "";
        Integer requestValue = -1;

        if (key.equals("職業")) {
            settings = Define.Settings.JOB;
            requestKey = "job";
        } else if (key.equals("血液型")) {
            settings = Define.Settings.BLOOD;
            requestKey = "blood";
        } else if (key.equals("自分のタイプ")) {
            settings = Define.Settings.TYPE;
            requestKey = "type";
        } else if (key.equals("自分のスタイル") || key.equals("スタイル")) {
            settings = Define.Settings.STYLE;
            requestKey = "style";
        } else if (key.equals("趣味")) {
            settings = Define.Settings.HOBBY;
            requestKey = "hobby";
        } else if (key.equals("好きな体位")) {
            settings = Define.Settings.FAVORITE_POSTURE;
            requestKey = "favorite_posture";
        } else if (key.equals("暇な時間帯")) {
            settings = Define.Settings.FREE_TIME;
            requestKey = "free_time";
        } else if (key.equals("性感帯")) {
            settings = Define.Settings.SENSITIVE_POINT;
            requestKey = "erogenous_zone";
        } else if (key.equals("登録ジャンル")) {
            settings = Define.Settings.REGISTER_TYPE;
            requestKey = "register_genre";
        } else if (key.equals("体型")) {
            settings = Define.Settings.BODY_TYPE;
            requestKey = "body_type";
        } else if (key.equals("ワクワク度") && value != null) {
            settings = Define.Settings.STAR;
            requestKey = "excited_degree";
        }

        if (settings != null) {
            if (settings == Define.Settings.TALL) {
                int firstValue = 0;
                int secondValue = 0;
                for (Map.Entry<Integer, String> entry : settings.entrySet()) {
                    String[] heightGapArr = entry.getValue().split("\u301c");
                    for (int i = 0; i < heightGapArr.length; i++) {
                        if (i == 0 && i < heightGapArr.length - 1) {
                            firstValue = !TextUtils.isEmpty( heightGapArr[i]) ? Integer.valueOf(heightGapArr[i]) : 0;
                        } else {
                            secondValue = Integer.valueOf(heightGapArr[i]);
                        }
                    }
                    int requestHeight = Integer.valueOf(value.replace(CENTIMETER, ""));
                    if (firstValue <= requestHeight && requestHeight <= secondValue) {
                        requestValue = entry.getKey();
                        break;
                    }
                }
                if (requestValue != -1 && !TextUtils.isEmpty(requestKey)) {
                    map.put(requestKey, requestValue);
                }
            } else {
                // Matching is exact string equality; -1 stays as the marker for no match, and then
                // nothing is put.
                for (Map.Entry<Integer, String> entry : settings.entrySet()) {
                    if (entry.getValue().equals(value)) {
                        requestValue = entry.getKey();
                        break;
                    }
                }
                if (requestValue != -1 && !TextUtils.isEmpty(requestKey)) {
                    map.put(requestKey, requestValue);
                }
            }
        }
    }

    /**
     * With both empty, later requests skip the quick-search parameters.
     */
    public void clearKeyValue() {
        key = "";
        value = "";
    }

    /**
     * If the network check is skipped, the flag is cleared so a later event can try again.
     */
    private void preGetRanking(int currentOffset) {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                showLoadingDialog(false);
                loadRankingData(currentOffset);
            }

            @Override
            public void networkIgnored() {
                isRankingLoading = false;
            }
        });
    }

    /**
     * Builds the ranking request, with the time filter chosen by the current hour: before 6 gives
     * 1, before 12 gives 2, before 18 gives 3, and 18 to 23 keep 4, so 14:00 sends 3.
     */
    private void loadRankingData(int offset) {
        int opt = 4;
        int type = 4;
        int term = 1;
        int dateCurrent = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // Time-of-day filter for the ranking request
        if (dateCurrent < 6) {
            opt = 1;
        } else if (dateCurrent < 12) {
            opt = 2;
        } else if (dateCurrent < 18) {
            opt = 3;
        }

        String token = Prefs.getInstance(mActivity).getAccessToken();
        // Without a token, the flag and dialog are cleared so a later event can retry.
        if(token == null){
            isRankingLoading = false;
            hideLoadingDialog();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);

        // "newface" uses term 2 and type 13 with no time filter, "newlogin" uses term 2 and type
        // 4, and every other category uses term 1 and type 4; the last two send the time filter.
        switch (category) {
            case "newface":
                term = 2;
                type = 13;
                break;
            case "newlogin":
                term = 2;
                type = 4;
                map.put("optfilter", opt);
                break;
            default:
                term = 1;
                type = 4;
                map.put("optfilter", opt);
                break;
        }
        map.put("term", term);
        map.put("type", type);
        map.put("offset", offset);
        map.put("limit", NUM_PER_PAGE);
        ApiManager.getInstance(getActivity()).getRankingRequest(map, new ApiHasTokenResponseCallback<ApiResponse<RankingResponseData>>() {
            @Override
            public void onSuccess(ApiResponse<RankingResponseData> response) {
                RLog.d(TAG, "onSuccess - performer size : " + (response != null && response.getData() != null && response.getData().getPerformerDataList() != null ? response.getData().getPerformerDataList().size() : 0));
                parseDataReceived(response);
            }

            @Override
            public void onError(Throwable throwable) {
                RLog.d(TAG, "onError - " + throwable.getMessage());
                hideLoadingDialog();
                isRankingLoading = false;
            }


            @Override
            public void onErrorFromServer(int errorCode, String errorMsg) {
                RLog.d(TAG, "onErrorFromServer - " + errorMsg);
                hideLoadingDialog();
                isRankingLoading = false;
            }

            // Retries with the same offset; the token is read again from Prefs on the retry.
            @Override
            public void onAccessTokenInvalid() {
                loadRankingData(offset);
            }
        });
    }

    /**
     * Hides the dialog and clears the flag before checking the data, so an empty response still
     * allows another request.
     */
    private void parseDataReceived(ApiResponse<RankingResponseData> response) {
        hideLoadingDialog();
        isRankingLoading = false;
        if (response != null && response.getData() != null  && response.getData().getPerformerDataList() != null) {
            adapter.setFlipRanking(response.getData().getPerformerDataList());
            if (isUpdateMoreRanking) {
                FemaleDetailActivity.cacheFemaleList.clear();
                FemaleDetailActivity.cacheFemaleList.addAll(response.getData().getPerformerDataList());
                sendBroadcastUpdateMoreFemaleList();
                isUpdateMoreRanking = false;
            }
            // A page of 20 performers moves the next ranking request to offset 20.
            currentRankOffset += response.getData().getPerformerDataList().size();
        }
    }

    /**
     * Mirrors preGetRanking for the status row.
     */
    private void preGetFemaleStatus(int offset) {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                showLoadingDialog(false);
                getFemaleStatus(offset);
            }

            @Override
            public void networkIgnored() {
                isSttLoading = false;
            }
        });

    }

    /**
     * Requests one page of media posts for the status row, starting at the given offset.
     */
    private void getFemaleStatus(int offset) {
        String token = Prefs.getInstance(mActivity).getAccessToken();
        if (token == null) {
            hideLoadingDialog();
            isSttLoading = false;
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("bbsid", BBSID);
        map.put("offset", offset);
        map.put("limit", NUM_PER_PAGE);
        map.put("order", ORDER);
        map.put("token", token);
        ApiManager.getInstance(mActivity).getAdultMedia(map, new ApiResponseCallback<ApiArrayResponse<FemaleMediaData>>() {
            @Override
            public void onSuccess(ApiArrayResponse<FemaleMediaData> response) {
                // A response without data ends the request the same way as an error.
                if (response != null && response.getData() != null) {
                    parseStatusData(response);
                } else {
                    hideLoadingDialog();
                    isSttLoading = false;
                }
            }

            @Override
            public void onError(Throwable throwable) {
                hideLoadingDialog();
                isSttLoading = false;
            }


            @Override
            public void onErrorFromServer(int errorCode, String errorMsg) {
                hideLoadingDialog();
                isSttLoading = false;
            }
        });
    }

    private void parseStatusData(ApiArrayResponse<FemaleMediaData> response) {
        hideLoadingDialog();
        adapter.setFemaleStatus(response.getData());
        // The row also shows the signed-in user's own data from MainActivity.
        adapter.setMyStatus(((MainActivity) mActivity).myData);
        if (isUpdateMoreStt) {
            FemaleDetailActivity.cacheFemaleList.clear();
            // Only posts whose user has a uid are cached, each with the post body copied into its
            // waiting comment.
            for (int i=0; i < response.getData().size(); i++) {
                MemberData memberData = response.getData().get(i).getUser();
                if (memberData.getUid() != null) {
                    memberData.setWaitingComment(response.getData().get(i).getBody());
                    FemaleDetailActivity.cacheFemaleList.add(memberData);
                }
            }
            sendBroadcastUpdateMoreFemaleList();
            isUpdateMoreStt = false;
        }
        // The offset grows by all posts received, including ones left out of the cache.
        currentSttOffset += response.getData().size();
        isSttLoading = false;
    }
}
