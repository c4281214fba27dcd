/*
 * Shows one category's list of members in a two-column grid, loaded page by page from a server
 * search, optionally filtered by chosen tags, with a ranking strip and a status strip fed by their
 * own requests. Broadcast receivers and EventBus subscriptions registered in onCreate let other
 * screens trigger a full reload, an extra page, or a new ranking or status page. A page flagged by
 * such a trigger is also copied into FemaleDetailActivity.cacheFemaleList, followed by an
 * UPDATE_MORE_FEMALE_LIST broadcast. The flags isLoading, isRankingLoading and isSttLoading each
 * block a second request of their kind until the first one finishes.
 */
package com.renvalin.fateyandroid.fragment.femalelist;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.custom.adapter.FemaleListAdapter;
import com.renvalin.fateyandroid.custom.adapter.TagSearchAdapter;
import com.renvalin.fateyandroid.custom.adapter.TagSearchChooseAdapter;
import com.renvalin.fateyandroid.custom.listener.event.MoreRankingEvent;
import com.renvalin.fateyandroid.custom.listener.event.MoreStatusEvent;
import com.renvalin.fateyandroid.custom.model.TagSearch;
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

/**
 * Holds three separate paging states: the member list (currentOffset, isLoading), the ranking
 * strip (currentRankOffset, isRankingLoading) and the status strip (currentSttOffset,
 * isSttLoading), all drawn by the one adapter.
 */
public class FemaleListDetailFragment extends BaseSupportFragment {

    private static final String TAG = FemaleListDetailFragment.class.getSimpleName();

    /**
     * Sent as the limit in the list, ranking and status requests, so each page asks for up to 20
     * rows.
     */
    private static final int NUM_PER_PAGE = 20;
    /**
     * Once the last visible grid position reaches this value, the notification permission check is
     * offered a single time.
     */
    private static final int ITEM_IN_60TH = 60;
    private static final int PARAMSTYPE4 = 4; //talkwait
    private static final int PARAMSTYPE5 = 5; // ranking
    private static final int PARAMSTYPE13 = 13; // newface ranking
    private static final int BBSID = 2;

    private static final int TERM1 = 1;
    private static final int TERM2 = 2;
    /**
     * Exactly one of these is sent as optfilter, chosen from the hour of day in loadRankingData.
     */
    private static final int OPTFILTER1 = 1;
    private static final int OPTFILTER2 = 2;
    private static final int OPTFILTER3 = 3;
    private static final int OPTFILTER4 = 4;

    /**
     * Fixed flag values sent unchanged as request fields.
     */
    private static final int BANNERFLG = 1;
    private static final int ORDER = 1;
    private static final int BROWSING = 1;

    private RecyclerView gvFemaleList;

    private View rootView;

    private RelativeLayout rlTagChoose;

    private FemaleListAdapter adapter;

    private TagSearchChooseAdapter tagSearchChooseAdapter;

    private TagSearchAdapter tagSearchAdapter;

    private LinearLayout lnEmpty;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView ryTagChoose;
    private RecyclerView ryTag;

    /**
     * Taken from the arguments in initView and restored in onViewStateRestored. It is sent as a
     * request field and matched against incoming broadcasts and events so that only the right tab
     * reacts.
     */
    private String category;

    private Activity mActivity;

    /**
     * Keeps the notification permission check to one attempt per fragment instance, even while
     * scrolling continues past position 60.
     */
    private boolean isCheckAllowNoti = false;

    /**
     * Tags the user has picked; their ids are joined into the search filter when searchTag is
     * true.
     */
    private List<TagSearch> tagSearchChooseList = new ArrayList<>();

    /**
     * Tags still available to pick. A tag moves from this list to the chosen list when picked, and
     * back when its delete icon is tapped.
     */
    private List<TagSearch> tagSearchList = new ArrayList<>();

    /**
     * Set by the load-more broadcast. The next successful list response copies its page into the
     * detail cache, broadcasts, and clears this flag.
     */
    private boolean updateMoreFemaleList;

    /**
     * The category stored here is read back in initView, so a fragment built without this factory
     * has no category.
     */
    public static FemaleListDetailFragment newInstance(String category) {
        FemaleListDetailFragment fragment = new FemaleListDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("category", category);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The same list instance is handed to the adapter, so adding to it or clearing it followed by
     * a notify call updates the grid.
     */
    private List<MemberData> femaleList = new ArrayList<>();
    private BroadcastReceiver receiverReloadContent;
    private BroadcastReceiver receiverLoadMoreFemaleList;

    /**
     * The receivers and the EventBus registration live from onCreate to onDestroy, so events can
     * arrive before the views exist or while the tab is off screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiverReloadContent();
        registerReceiverLoadMoreFemaleList();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiverReloadContent();
        unregisterReceiverLoadMoreFemaleList();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The null check keeps the receiver from being registered twice. A matching broadcast loads
     * the next page and marks that page for copying into the detail cache.
     */
    private void registerReceiverLoadMoreFemaleList() {
        if (receiverLoadMoreFemaleList != null) {
            return;
        }

        receiverLoadMoreFemaleList = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String strCategory = intent.getStringExtra("category");
                // Each tab gets every broadcast; only the tab whose category equals the extra
                // responds.
                if (category.equals(strCategory)) {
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
        receiverLoadMoreFemaleList = null;
    }

    /**
     * Does nothing before onAttach has stored the activity.
     */
    private void sendBroadcastUpdateMoreFemaleList() {
        if (mActivity != null) {
            Intent intent = new Intent("com.renvalin.fateyandroid.action.UPDATE_MORE_FEMALE_LIST");
            mActivity.sendBroadcast(intent);
        }
    }

    /**
     * Any RELOAD_CONTENT broadcast scrolls this tab to the top and reloads page 0. The category is
     * not checked, so every registered tab reloads.
     */
    private void registerReceiverReloadContent() {
        if (receiverReloadContent != null) {
            return;
        }

        receiverReloadContent = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshFemaleList();
            }
        };

        IntentFilter filter = new IntentFilter("com.renvalin.fateyandroid.action.RELOAD_CONTENT");
        getContext().registerReceiver(receiverReloadContent, filter);
    }

    private void unregisterReceiverReloadContent() {
        if (receiverReloadContent == null) {
            return;
        }

        getContext().unregisterReceiver(receiverReloadContent);
        receiverReloadContent = null;
    }

    /**
     * Index of the last loaded item; -1 means nothing is loaded. The next page is requested at
     * currentOffset + 1, so after a first page of 20 it becomes 19 and load-more asks for offset
     * 20.
     */
    private int currentOffset = -1;

    /**
     * Set when a list request starts. Cleared in updateUIAfterLoad, addLoadingMore and
     * clearLoadingMore. While set, getFemaleListFromServer returns at once and the scroll listener
     * does not load more.
     */
    private boolean isLoading = false;

    /**
     * The total count from the response meta. Comparing femaleList.size() against it decides
     * whether another page exists and whether the footer stays.
     */
    private int totalItem = 0;

    private long mLastClickTime = System.currentTimeMillis();

    private FateyLoadmoreView loadmoreView;

    /**
     * Tracks whether the loading footer has been added, so scrolling does not add it again.
     */
    private boolean isShowLoadingMore = false;

    /**
     * Load-more starts when the last visible position comes within 12 items of the adapter's item
     * count.
     */
    private int visibleThreshold = 12;

    /**
     *  Load more/refresh for Ranking mode
     */
    private boolean isUpdateMoreRanking;

    /**
     * Offset for the next ranking request. It grows by each received page size and is never reset.
     */
    private int currentRankOffset = 0;
    private boolean isRankingLoading = false;

    /**
     * Ignored while a ranking request is pending. An empty category in the event targets every
     * tab. The detail flag is taken only from an event whose category matches.
     */
    @Subscribe
    public void onMoreRankingEvent(MoreRankingEvent event) {
        if (!isRankingLoading) {
            if (category.equals(event.getCategory()) || TextUtils.isEmpty(event.getCategory())) {
                isUpdateMoreRanking = event.isDetail();
                isRankingLoading = true;
                // Passes the accumulated offset, so every accepted event asks for the page after
                // the one last received.
                preGetRanking(currentRankOffset);
            }
        }
    }

    /**
     *  Start Status
     */

    private int currentSttOffset = 0;
    /**
     * Guards the status request the way isRankingLoading guards the ranking request. It is
     * released on every result path, including a skipped network check.
     */
    private boolean isSttLoading = false;

    /**
     *  Load more/refresh for status mode
     */
    private boolean isUpdateMoreStt;

    /**
     * Follows the same rules as onMoreRankingEvent, applied to the status strip: ignored while a
     * status request is pending, an empty category targets every tab, and the offset accumulates.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_female_list_detail, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for Prefs access and broadcasts, and later cast back to MainActivity in
        // parseStatusData to read myData.
        mActivity = (MainActivity) context;
    }

    @Override
    public void initView(View view) {
        rootView = view;
        gvFemaleList = (RecyclerView) view.findViewById(R.id.gvFemaleList);
        ryTag = (RecyclerView) view.findViewById(R.id.ryTag);
        ryTagChoose = (RecyclerView) view.findViewById(R.id.ryTagChoose);
        rlTagChoose = (RelativeLayout) view.findViewById(R.id.rlTagChoose);
        // The category is first set here, so the listeners and requests that read it depend on
        // initView having run.
        category = getArguments().getString("category");
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshFemaleList);
        lnEmpty = (LinearLayout) view.findViewById(R.id.lnFemaleEmpty);
        loadmoreView = new FateyLoadmoreView(getContext());

        // The tracker and me_tracker categories show the divider and the footprint artwork in the
        // empty view. The two differ only in the message text.
        if (!TextUtils.isEmpty(category) && category.equals("tracker") || category.equals("me_tracker")) {
            view.findViewById(R.id.divider_line_blur).setVisibility(View.VISIBLE);

            ((ImageView)view.findViewById(R.id.ivPicEmpty)).setImageResource(R.drawable.ic_no_footprint);
            TextView tvMsgEmpty = (TextView)view.findViewById(R.id.tvMsgEmpty);

            if(category.equals("tracker")) {
                tvMsgEmpty.setText(getString(R.string.empty_list_footprint_title));
            }else{
                tvMsgEmpty.setText(getString(R.string.empty_my_footprint));
            }
        }
        initLoadingView(((RelativeLayout) view.findViewById(R.id.rlBoundFemaleList)));
        // Pull-to-refresh reloads page 0 without the dialog, because the swipe spinner is already
        // visible. The tag filter is applied only when tags are chosen. If the network check is
        // skipped, the spinner is stopped here, since no request will stop it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                        if (tagSearchChooseList.isEmpty()) {
                            getFemaleListFromServer(0, true, false, false);
                        } else {
                            getFemaleListFromServer(0, true, false, true);
                        }
                    }

                    @Override
                    public void networkIgnored() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    @Override
    public void initData() {
        // Sets up the grid and the adapter first, because the ranking and status responses write
        // into the adapter.
        setupBlogList();

        // Tracker categories get neither the ranking strip nor the status strip.
        if (!category.equals("tracker") && !category.equals("me_tracker")) {

            // Ranking is requested unless the app flag is 2. Setting isRankingLoading before the
            // request makes a MoreRankingEvent arriving meanwhile get ignored.
            if (Prefs.getInstance(mActivity).getAppFlag() != 2) {
                isRankingLoading = true;
                preGetRanking(currentRankOffset);
            }

            // The status strip is requested only when the adult preference is true.
            if (Prefs.getInstance(mActivity).getAdult()) {
                preGetFemaleStatus(currentSttOffset);
            }
        }
    }

    /**
     * Builds the available tags from two maps. Each index i pairs the i-th key with the i-th value
     * by copying keySet and values into lists, which line up because both views of one unmodified
     * map iterate in the same order. The type strings later decide which request field receives
     * the id. Each call appends to tagSearchList.
     */
    private void addListTag() {
        Map<Integer, String> registerType = Define.Settings.REGISTER_TYPE;
        for (int i = 0; i < registerType.size(); i++) {
            TagSearch tagSearch = new TagSearch((new ArrayList<>(registerType.keySet())).get(i),
                    (new ArrayList<>(registerType.values())).get(i), "register_type");
            tagSearchList.add(tagSearch);
        }

        Map<Integer, String> sensitivePoint = Define.Settings.SENSITIVE_POINT;
        for (int i = 0; i < sensitivePoint.size(); i++) {
            // Key 100 gets a fixed label; every other key gets its map value followed by a fixed
            // suffix.
            String nameTag = (new ArrayList<>(sensitivePoint.keySet())).get(i) == 100 ? "\u6027\u611f\u5e2f\u306f\u79d8\u5bc6" : (new ArrayList<>(sensitivePoint.values())).get(i) + "\u304c\u654f\u611f";
            TagSearch tagSearch = new TagSearch((new ArrayList<>(sensitivePoint.keySet())).get(i),
                    nameTag, "erogenous_zone");
            tagSearchList.add(tagSearch);
        }
    }

    /**
     * Tapping a chosen tag's delete icon returns it to the available list and reloads page 0 with
     * the dialog. The filter is applied only if chosen tags remain; otherwise the chosen row is
     * hidden.
     */
    private void setupListTagChoose() {
        tagSearchChooseAdapter = new TagSearchChooseAdapter(getContext(), tagSearchChooseList);
        ryTagChoose.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ryTagChoose.setAdapter(tagSearchChooseAdapter);
        tagSearchChooseAdapter.setOnItemTagSearchChooseClick(new TagSearchChooseAdapter.OnItemTagSearchChooseClick() {
            @Override
            public void imgDeleteClick(int position) {
                disableClickTag();
                tagSearchList.add(tagSearchChooseList.get(position));
                tagSearchChooseList.remove(position);
                tagSearchChooseAdapter.notifyDataSetChanged();
                tagSearchAdapter.notifyDataSetChanged();
                if (tagSearchChooseList.isEmpty()) {
                    rlTagChoose.setVisibility(View.GONE);
                    getFemaleListFromServer(0, true, true, false);
                } else {
                    rlTagChoose.setVisibility(View.VISIBLE);
                    getFemaleListFromServer(0, true, true, true);
                }
            }
        });
    }
    /**
     * Tapping an available tag moves it into the chosen list and reloads page 0 with the filter.
     * If a chosen tag already has the same name, ignoring case, the tapped tag is only removed
     * from the available list and no reload runs.
     */
    private void setupListTag() {
        addListTag();
        rlTagChoose.setVisibility(View.GONE);
        tagSearchAdapter = new TagSearchAdapter(getContext(), tagSearchList);
        ryTag.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ryTag.setAdapter(tagSearchAdapter);
        tagSearchAdapter.setOnItemClick(new TagSearchAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                disableClickTag();
                rlTagChoose.setVisibility(View.VISIBLE);
                // check ends true either when the chosen list was empty, where the add and reload
                // have already run, or when a duplicate name was found. Both cases skip the second
                // add.
                boolean check = false;
                if (!tagSearchChooseList.isEmpty()) {
                    for (TagSearch chosenTag : tagSearchChooseList) {
                        if (tagSearchList.get(position).getTagName().equalsIgnoreCase(chosenTag.getTagName())) {
                            check = true;
                            break;
                        }
                    }
                } else {
                    check = true;
                    tagSearchChooseList.add(tagSearchList.get(position));
                    getFemaleListFromServer(0, true, true, true);
                }
                if (!check) {
                    tagSearchChooseList.add(tagSearchList.get(position));
                    getFemaleListFromServer(0, true, true, true);
                }
                // Runs in every case, so a duplicate tag also leaves the available list.
                tagSearchList.remove(position);
                tagSearchChooseAdapter.notifyDataSetChanged();
                tagSearchAdapter.notifyDataSetChanged();
                // Scrolls the chosen row to its last entry, the tag just added.
                ryTagChoose.smoothScrollToPosition(tagSearchChooseAdapter.getItemCount() - 1);
            }
        });

    }

    private void setupBlogList() {
        femaleList = new ArrayList<>();
        gvFemaleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The item count comes from the adapter, so it includes the header, footer and
                // strip rows as well as members.
                int totalItemCount = gvFemaleList.getLayoutManager().getItemCount();
                // The cast works because GridLayoutManager extends LinearLayoutManager.
                int lastVisibleItem = ((LinearLayoutManager) gvFemaleList.getLayoutManager()).findLastVisibleItemPosition();
                // For example, with an item count of 40 and position 30 the last one visible, 30 +
                // 12 = 42 is at least 40, so the next page loads if fewer than totalItem members
                // are held.
                if (!isLoading && femaleList.size() < totalItem && (totalItemCount <= ((lastVisibleItem + visibleThreshold)))) {
                    if (!isShowLoadingMore) {
                        addLoadingMore();
                    }

                    loadMoreFemaleList();
                }

                // The preference is set once the check runs, so the prompt is offered at most once
                // across launches, not just once per fragment.
                if (lastVisibleItem >= ITEM_IN_60TH &&
                        !isCheckAllowNoti &&
                        !Prefs.getInstance(getContext()).getTopAllowNotiDialog()) {
                    isCheckAllowNoti = true;
                    if(mActivity!=null) {
                        checkNotificationPermission(mActivity, 1, null);
                        Prefs.getInstance(getContext()).setTopAllowNotiDialog(true);
                    }
                }
            }
        });
        // The adapter shares femaleList, and setupBlogList replaces that list first, so both hold
        // the same instance.
        adapter = new FemaleListAdapter(this, getContext(), category, femaleList);

        // Two columns. Header, footer, ranking and status rows take both spans; an item takes one,
        // giving two items per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                switch (viewType) {
                    case FemaleListAdapter.TYPE_HEADER:
                    case FemaleListAdapter.TYPE_FOOTER:
                        return 2;
                    case FemaleListAdapter.TYPE_FLIP_RANKING:
                    case FemaleListAdapter.TYPE_FEMALE_STATUS:
                        return 2;
                    case FemaleListAdapter.TYPE_ITEM:
                        return 1;
                    default:
                        return -1;
                }
            }
        });

        gvFemaleList.setLayoutManager(layoutManager);
        // Applies the margin_tiny spacing between grid cells.
        RecyclerItemSpace decoration = new RecyclerItemSpace(getContext(),R.dimen.margin_tiny);
        gvFemaleList.addItemDecoration(decoration);
        gvFemaleList.setAdapter(adapter);
    }

    /**
     * Request 1001 with RESULT_OK (-1) marks every member listed in uid_list with readReply 2,
     * then scrolls to the member whose uid equals lastUid, if one was sent. Request 1005 only
     * redraws the grid, and only when the result code is also 1005.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1001: {
                if (resultCode == -1) {
                    long lastUid = data.getLongExtra("lastUid", -1);

                    ArrayList<Long> list = (ArrayList<Long>)data.getSerializableExtra("uid_list");
                    if (list!=null && femaleList !=null) {
                        for (int i = 0; i < femaleList.size(); i++) {

                            for(Long uid :  list) {
                                // uid is unboxed and compared against longValue(), so ids are
                                // compared as numbers rather than as object references.
                                if (femaleList.get(i)!=null && femaleList.get(i).getUid()!=null && uid == femaleList.get(i).getUid().longValue()) {
                                    femaleList.get(i).setReadReply(2);
                                }
                            }
                        }
                        adapter.setDataList(femaleList);
                    }

                    if (lastUid != -1) {

                        for (int i = 0; i < femaleList.size(); i++) {

                            if (femaleList.get(i).getUid()!=null && lastUid == femaleList.get(i).getUid()) {
                                gvFemaleList.getLayoutManager().scrollToPosition(i);
                                break;
                            }
                        }
                    }

                }
            }
            break;
            case 1005:
                if (resultCode == 1005) {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the category so onViewStateRestored can put it back after the fragment is
        // recreated.
        outState.putString("category", category);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if(savedInstanceState!= null) {
            category = savedInstanceState.getString("category");
        }

        // The talkwait tab reloads page 0 every time its view state is restored.
        if (category!=null && category.equals("talkwait")) {
            checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                @Override
                public void networkConnected() {
                    getFemaleListFromServer(0, true, true, false);
                }

                @Override
                public void networkIgnored() {
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Makes the first load lazy: page 0 is requested when the tab becomes visible with nothing
        // loaded. The isAdded check keeps the request from running before the fragment is
        // attached.
        if (isVisibleToUser && this.isAdded() && femaleList.isEmpty()) {
            checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                @Override
                public void networkConnected() {
                    getFemaleListFromServer(0, true, true, false);
                }

                @Override
                public void networkIgnored() {
                }
            });
        }
    }

    /**
     * Reloads page 0 with searchTag false, so the chosen tags are ignored by this request even
     * though they stay on screen.
     */
    public void refreshFemaleList() {
        gvFemaleList.smoothScrollToPosition(0);
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                getFemaleListFromServer(0, true, true, false);
            }

            @Override
            public void networkIgnored() {
            }
        });
    }

    /**
     * Appends the page at currentOffset + 1 without clearing, and keeps the tag filter when tags
     * are chosen.
     */
    private void loadMoreFemaleList() {
        if (tagSearchChooseList.isEmpty()) {
            getFemaleListFromServer(currentOffset + 1, false, false, false);
        } else {
            getFemaleListFromServer(currentOffset + 1, false, false, true);
        }
    }
    /**
     * not select Tag
     */
    private void disableClickTag() {
        // Creates the adapters if they are missing, so this can run before updateTag. updateTag
        // later replaces them with adapters attached to the tag rows.
        if (tagSearchAdapter == null) {
            tagSearchAdapter = new TagSearchAdapter(getContext(), tagSearchList);
        }

        if (tagSearchChooseAdapter == null) {
            tagSearchChooseAdapter = new TagSearchChooseAdapter(getContext(), tagSearchChooseList);
        }
        tagSearchChooseAdapter.setNotClick(true);
        tagSearchAdapter.setNotClick(true);
    }

    /**
     * enable Tag
     */
    private void enableClickTag() {
        if (tagSearchAdapter == null) {
            tagSearchAdapter = new TagSearchAdapter(getContext(), tagSearchList);
        }

        if (tagSearchChooseAdapter == null) {
            tagSearchChooseAdapter = new TagSearchChooseAdapter(getContext(), tagSearchChooseList);
        }
        tagSearchChooseAdapter.setNotClick(false);
        tagSearchAdapter.setNotClick(false);
    }

    /**
     * shouldRemoveAll makes the response replace the list instead of appending to it,
     * shouldShowDialog shows the blocking dialog, and searchTag adds the chosen tag ids. The
     * method returns silently without a category, while a load is running, or without a token; in
     * those cases neither the dialog nor the tag lock is touched.
     */
    private void getFemaleListFromServer(final int offset, final boolean shouldRemoveAll, boolean shouldShowDialog, boolean searchTag) {
        if (category == null || category.isEmpty() || isLoading) return;
        String token = Prefs.getInstance(getContext()).getAccessToken();
        if(token == null) return;
        isLoading = true;
        // Tags wait for this load too, so a tag tapped now is not dropped by the isLoading check.
        disableClickTag();
        if (shouldShowDialog) showLoadingDialog(true);

        Map<String, Object> requestFemaleData = new HashMap<>();
        requestFemaleData.put("token", token);

        requestFemaleData.put("category", category);
        // Sends 0 when the adult preference is true and 2 otherwise.
        requestFemaleData.put("adult", Prefs.getInstance(mActivity).getAdult() ? 0 : 2);
        requestFemaleData.put("offset", offset);
        requestFemaleData.put("limit", NUM_PER_PAGE);
        requestFemaleData.put("bannerflg", BANNERFLG);
        requestFemaleData.put("mail", 1);
        // Only newlogin and newface send a sort field; other categories leave the ordering to the
        // server.
        if ("newlogin".equals(category)) {
            requestFemaleData.put("sort", "logindate");
        } else if ("newface".equals(category)) {
            requestFemaleData.put("sort", "joindate");
        }

        final String token2 = Prefs.getInstance(getActivity()).getAccessToken();
        requestFemaleData.put("token", token2);

        // me_tracker differs from tracker only by this browsing flag.
        if (category.equals("me_tracker")) {
            requestFemaleData.put("browsing", BROWSING);
        }

        // Ids are comma-joined per tag type. For example, register_type tags 1 and 3 plus an
        // erogenous_zone tag 100 give register_genre "1,3" and erogenous_zone "100". A type with
        // no chosen tags sends no field.
        if (searchTag) {
            StringBuilder erogenousZoneName = new StringBuilder();
            StringBuilder registerTypeName = new StringBuilder();
            String registerTypeFirst = "";
            String erogenousZoneFirst = "";
            for (TagSearch chosenTag : tagSearchChooseList) {
                if (chosenTag.getType().equalsIgnoreCase("register_type")) {
                    registerTypeName.append(registerTypeFirst).append(chosenTag.getId());
                    registerTypeFirst = ",";
                } else {
                    erogenousZoneName.append(erogenousZoneFirst).append(chosenTag.getId());
                    erogenousZoneFirst = ",";
                }
            }

            if (erogenousZoneName.length() > 0) {
                requestFemaleData.put("erogenous_zone", erogenousZoneName);
            }

            if (registerTypeName.length() > 0) {
                requestFemaleData.put("register_genre", registerTypeName);
            }
        }

        // the access token is left out of the log
        Map<String, Object> logData = new HashMap<>(requestFemaleData);
        logData.remove("token");
        Log.d("getFemaleListFromServer", logData.toString());
        ApiManager.getInstance(getContext()).searchFemaleRequest(requestFemaleData, new ApiResponseCallback<ApiArrayResponse<MemberData>>() {
            @Override
            public void onSuccess(ApiArrayResponse<MemberData> response) {
                if (response != null && response.getResponseMeta() != null) {
                    // The total is updated from the meta even when the data array is absent.
                    totalItem = response.getResponseMeta().getCount();
                    if (response.getData() != null) {

                        // The cache gets only this page, not the whole loaded list.
                        if (updateMoreFemaleList) {
                            updateMoreFemaleList = false;
                            FemaleDetailActivity.cacheFemaleList.clear();
                            FemaleDetailActivity.cacheFemaleList.addAll(response.getData());
                            sendBroadcastUpdateMoreFemaleList();
                        }
                        // A reset starts the offset at -1, so after a page of 20 currentOffset is
                        // 19, the index of the last item.
                        if (shouldRemoveAll) {
                            currentOffset = -1;
                            femaleList.clear();
                        }
                        femaleList.addAll(response.getData());
                        currentOffset += response.getData().size();
                        adapter.setDataList(femaleList);
                        adapter.notifyDataSetChanged();
                        // The footer stays while the server reports more members than are held.
                        // Both footer calls clear isLoading before updateUIAfterLoad does.
                        if (femaleList.size() < totalItem) {
                            addLoadingMore();
                        } else {
                            clearLoadingMore();
                        }
                    }
                }
                updateUIAfterLoad();
            }

            @Override
            public void onError(Throwable e) {
                updateUIAfterLoad();
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                // A 204 on a reset load empties the list so the empty view appears. On a load-more
                // request, 204 leaves the current list as it is.
                if (code == 204 && shouldRemoveAll) {
                    currentOffset = -1;
                    femaleList.clear();
                    adapter.notifyDataSetChanged();
                }
                updateUIAfterLoad();
            }
        });
    }

    /**
     * Runs after every list outcome. With an empty list, the available tags stay locked while the
     * chosen tags are re-enabled, so a filter can still be removed. A filled list re-enables both.
     */
    private void updateUIAfterLoad() {
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        loadmoreView.stopLoadingAnimation();
        hideLoadingDialog();
        enableClickTag();
        if (femaleList.isEmpty()) {
            lnEmpty.setVisibility(View.VISIBLE);
            gvFemaleList.setVisibility(View.GONE);
            if (tagSearchAdapter!=null) tagSearchAdapter.setNotClick(true);
        } else {
            lnEmpty.setVisibility(View.GONE);
            gvFemaleList.setVisibility(View.VISIBLE);
            if (tagSearchAdapter!=null) tagSearchAdapter.setNotClick(false);
        }
    }

    public void shouldScrollToTopAndRefresh() {
        refreshFemaleList();
    }

    /**
     * Clears isLoading so the scroll listener can ask for the next page. The adapter change is
     * posted so it runs after the current scroll or layout pass rather than inside it.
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

    /**
     * Used when the held list reaches totalItem; after this the scroll listener's size check stops
     * further load-more requests.
     */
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
     * The dialog is shown only once the network check passes. A skipped check releases
     * isRankingLoading so later events are not ignored.
     */
    private void preGetRanking(int offset) {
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
        // The talkwait request uses this type, TERM1 and the hour-based optfilter. newface sends
        // PARAMSTYPE13 with TERM2 and no optfilter, and every other category sends PARAMSTYPE5
        // with TERM2 and the optfilter.
        int typeRanking = PARAMSTYPE4; // talk wait
        Integer term = TERM2;

        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        // For example, at 14:30 the hour is 14, which is not below 6 and is at least 12 but below
        // 18, so OPTFILTER3 is sent.
        int getOptFilterRank = OPTFILTER2; // hour from 6:00 to 11:59
        if (hour < 6) {
            getOptFilterRank = OPTFILTER1; // hour from 0:00 to 5:59
        } else if (hour >= 12) {// hour from 12:00 to 23:59
            if (hour < 18) { // hour from 12:00 to 17:59
                getOptFilterRank = OPTFILTER3;
            } else {// hour from 18:00 to 23:59
                getOptFilterRank = OPTFILTER4;
            }
        }

        String token = Prefs.getInstance(mActivity).getAccessToken();

        // Without a token, the pending flag and the dialog are released so that later events can
        // retry.
        if (token == null) {
            isRankingLoading = false;
            hideLoadingDialog();
            return;
        }

        final Map<String, Object> data = new HashMap<>();
        data.put("token", token);
        switch (category) {
            case "newface":
                data.put("type", PARAMSTYPE13); // newface
                data.put("term", term);
                break;
            case "talkwait":
                data.put("type", typeRanking);
                data.put("term", TERM1);
                data.put("optfilter", getOptFilterRank);
                break;
            default:
                data.put("type", PARAMSTYPE5); // ranking
                data.put("term", term);
                data.put("optfilter", getOptFilterRank);
                break;
        }
        data.put("offset", offset);
        data.put("limit", NUM_PER_PAGE);

        ApiManager.getInstance(getActivity()).getRankingRequest(data, new ApiHasTokenResponseCallback<ApiResponse<RankingResponseData>>() {
            @Override
            public void onSuccess(ApiResponse<RankingResponseData> response) {
                RLog.d(TAG, "onSuccess - performer size : " + ((response != null && response.getData() != null
                        && response.getData().getPerformerDataList() != null)
                        ? response.getData().getPerformerDataList().size() : 0));
                parseDataReceived(response);
            }

            @Override
            public void onError(Throwable e) {
                RLog.d(TAG, "onError - " + e.getMessage());
                hideLoadingDialog();
                isRankingLoading = false;
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                RLog.d(TAG, "onErrorFromServer - " + message);
                hideLoadingDialog();
                isRankingLoading = false;
            }

            @Override
            public void onAccessTokenInvalid() {
                // Repeats the same request at the same offset and reads the token from Prefs
                // again. isRankingLoading stays set until a final result arrives.
                loadRankingData(offset);
            }
        });
    }

    /**
     * The ranking offset changes only when the performer list is present. The offset grows
     * by each page's size and is never reset here.
     */
    private void parseDataReceived(ApiResponse<RankingResponseData> response) {
        hideLoadingDialog();
        isRankingLoading = false;
        if (response != null && response.getData() != null && response.getData().getPerformerDataList() != null) {
            // The adapter receives only the latest page of performers.
            adapter.setFlipRanking(response.getData().getPerformerDataList());
            if (isUpdateMoreRanking) {
                FemaleDetailActivity.cacheFemaleList.clear();
                FemaleDetailActivity.cacheFemaleList.addAll(response.getData().getPerformerDataList());
                sendBroadcastUpdateMoreFemaleList();
                isUpdateMoreRanking = false;
            }
            currentRankOffset = currentRankOffset + response.getData().getPerformerDataList().size();
        }
    }

    /**
     * Mirrors preGetRanking for the status strip, releasing isSttLoading if the network check is
     * skipped.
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
     * Requests the status page at the given offset using the fixed BBSID and ORDER values. Every
     * failure path hides the dialog and releases isSttLoading.
     */
    private void getFemaleStatus(int mOffSet) {
        String token = Prefs.getInstance(mActivity).getAccessToken();

        if (token == null) {
            hideLoadingDialog();
            isSttLoading = false;
            return;
        }

        Map<String, Object> data = new HashMap<>();
        data.put("bbsid", BBSID);
        data.put("offset", mOffSet);
        data.put("limit", NUM_PER_PAGE);
        data.put("order", ORDER);
        data.put("token", token);

        ApiManager.getInstance(mActivity).getAdultMedia(data, new ApiResponseCallback<ApiArrayResponse<FemaleMediaData>>() {
            @Override
            public void onSuccess(ApiArrayResponse<FemaleMediaData> response) {
                // A response without data releases the flag and leaves the adapter unchanged.
                if (response != null && response.getData() != null) {
                    parseStatusData(response);
                } else {
                    hideLoadingDialog();
                    isSttLoading = false;
                }
            }

            @Override
            public void onError(Throwable e) {
                hideLoadingDialog();
                isSttLoading = false;
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                hideLoadingDialog();
                isSttLoading = false;
            }
        });
    }

    private void parseStatusData(ApiArrayResponse<FemaleMediaData> response) {
        hideLoadingDialog();
        adapter.setFemaleStatus(response.getData());
        // Passes the current user's data held by MainActivity along with the status page.
        adapter.setMyStatus(((MainActivity) mActivity).myData);

        if (isUpdateMoreStt) {
            FemaleDetailActivity.cacheFemaleList.clear();

            // Only entries whose user has a uid go into the cache, each carrying the entry's body
            // as its waiting comment.
            for(int i = 0; i < response.getData().size(); i++) {
                MemberData data = response.getData().get(i).getUser();
                if (data.getUid() != null) {
                    data.setWaitingComment(response.getData().get(i).getBody());
                    FemaleDetailActivity.cacheFemaleList.add(data);
                }
            }

            sendBroadcastUpdateMoreFemaleList();
            isUpdateMoreStt = false;
        }
        // The offset grows by the full page size, including entries left out of the cache.
        currentSttOffset = currentSttOffset + response.getData().size();
        isSttLoading = false;
    }

    /**
     * Builds the available tag row and the chosen tag row, replacing any adapters made by
     * disableClickTag. Each call appends the map tags to tagSearchList again.
     */
    public void updateTag() {
        setupListTag();
        setupListTagChoose();
    }
}
