/*
 * Shows one ranking list, fetching up to 30 performers for the term, type and optfilter given to
 * newInstance and showing them in a RecyclerView with pull-to-refresh. Every onResume and every
 * swipe refresh checks the network and then calls the ranking API. A successful response replaces
 * the whole list, and each request that ends in success or error reports to the
 * OnLoadRankListener. Tapping a row opens FemaleDetailActivity with only the rows that have a uid.
 */
package com.renvalin.fateyandroid.fragment.ranking;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.custom.adapter.RankingAdapter;
import com.renvalin.fateyandroid.custom.listener.OnRankItemClickListener;
import com.renvalin.fateyandroid.custom.listener.event.StartLoading;
import com.renvalin.fateyandroid.custom.view.DividerItemDecoration;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.data.network.model.ranking.PerformerData;
import com.renvalin.fateyandroid.data.network.model.ranking.RankingResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.RLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class RankingListFragment extends BaseSupportFragment
        implements SwipeRefreshLayout.OnRefreshListener, OnRankItemClickListener {
    public static final String TAG = RankingListFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    /**
     * The same list object is handed to RankingAdapter, so bindData changes it in place rather
     * than replacing it, and the adapter sees the new rows.
     */
    private List<PerformerData> mListDayData = new ArrayList<>();
    /**
     * Set only by newInstance; a value of 0 leaves that parameter out of the request.
     */
    private int term;
    private int type;
    private int optfilter;
    private static final int NUM_PER_PAGE = 30;
    /**
     * Holds only the latest request from loadData so onDestroy can cancel it.
     */
    private Call callGetRanking;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The request callbacks call this without a null check, so it has to be set before any request
     * finishes.
     */
    private OnLoadRankListener loadRankListener;

    public static RankingListFragment newInstance(int term, int type, int optfilter) {
        RankingListFragment fragment = new RankingListFragment();
        fragment.term = term;
        fragment.type = type;
        fragment.optfilter = optfilter;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_header_ranking_daily, container, false);
    }

    @Override
    public void initView(View view) {
        initLoadingView((RelativeLayout) view.findViewById(R.id.swr_rank));
        mRecyclerView = view.findViewById(R.id.rc_performer_ranking);
        swipeRefreshLayout = view.findViewById(R.id.swipe_rank);
        swipeRefreshLayout.setOnRefreshListener(this);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null, false, false));
    }

    @Override
    public void initData() {
        RankingAdapter adapter = new RankingAdapter(getActivity(), mListDayData, this);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the list, and the StartLoading post lets RankingFragment show the
        // activity's loading dialog while it is registered.
        preLoadData();
        EventBus.getDefault().post(new StartLoading());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the pending ranking request when the fragment goes away.
        if (callGetRanking != null) {
            callGetRanking.cancel();
        }
    }

    public void bindData(List<PerformerData> listData) {
        List<PerformerData> arrFemale = listData;
        // A null list is treated as empty, so it clears the rows instead of failing.
        if (arrFemale == null) {
            arrFemale = new ArrayList<>();
        }
        turnOfRefresh();
        mListDayData.clear();
        mListDayData.addAll(arrFemale);
        mRecyclerView.getAdapter().notifyDataSetChanged();
        // After a replace the view jumps back to the first rank.
        mRecyclerView.scrollToPosition(0);
    }

    private void turnOnRefresh() {
        swipeRefreshLayout.setRefreshing(true);
    }

    private void turnOfRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onOpenDetail(List<PerformerData> listItems, int position) {

        // Taps on a null row or a row without a uid are ignored.
        if (listItems == null || listItems.get(position) == null || listItems.get(position).getUid() == null) {
            return;
        }

        // PerformerData rows go into a MemberData list, so PerformerData is a MemberData subtype.
        ArrayList<MemberData> realData = new ArrayList<>();

        for (int i = 0; i < listItems.size(); i++) {
            if (listItems.get(i).getUid() != null) {
                realData.add(listItems.get(i));
            }
        }

        // Rows without a uid up to the tap are counted to shift the index into realData: for rows
        // [A, no-uid, B, C] and position 3, the count is 1, so index 2 is passed, which is C in
        // [A, B, C].
        int numberOfAds = 0;
        for (int i = 0; i <= position; i++) {
            if (listItems.get(i).getUid() == null) {
                numberOfAds++;
            }
        }

        Intent it = FemaleDetailActivity.newInstance(getActivity(), TAG, realData, position - numberOfAds);
        // If a FemaleDetailActivity is already in the task, these flags clear the activities above
        // it and reuse it instead of stacking a new one.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivity(it);
    }

    /**
     * Called from onResume and onRefresh; with no connection nothing is requested and only the
     * loading dialog is hidden.
     */
    public void preLoadData() {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                loadData();
            }

            @Override
            public void networkIgnored() {
                hideLoadingDialog();

            }
        });
    }

    private void loadData() {
        String token = Prefs.getInstance(getActivity()).getAccessToken();
        // Without a stored token nothing is sent, and neither the listener nor the refresh
        // indicator is updated.
        if (token == null) {
            return;
        }

        Map<String, Object> arguments = new HashMap<>();
        arguments.put("token", token);
        // Only non-zero filters are sent: term 0, type 2 and optfilter 0 give token, type 2 and
        // limit 30.
        if (term != 0) {
            arguments.put("term", term);
        }
        if (type != 0) {
            arguments.put("type", type);
        }
        if (optfilter != 0) {
            arguments.put("optfilter", optfilter);
        }
        arguments.put("limit", NUM_PER_PAGE);

        callGetRanking = ApiManager.getInstance(getActivity()).getRankingRequest(arguments, new ApiHasTokenResponseCallback<ApiResponse<RankingResponseData>>() {
            @Override
            public void onSuccess(ApiResponse<RankingResponseData> response) {
                if (response != null && response.getData() != null && response.getData().getPerformerDataList() != null)
                    RLog.d(RankingListFragment.TAG, "onSuccess - performer size : " + response.getData().getPerformerDataList().size());
                parseDataReceived(response);
            }

            @Override
            public void onError(Throwable throwable) {
                RLog.d(RankingListFragment.TAG, "onError - " + throwable.getMessage());
                loadRankListener.onLoadDone();
                turnOfRefresh();
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                RLog.d(RankingListFragment.TAG, "onErrorFromServer - " + message);
                loadRankListener.onLoadDone();
                turnOfRefresh();
            }

            // Retries by calling loadData again, which rereads the token from Prefs and replaces
            // callGetRanking with the new call.
            @Override
            public void onAccessTokenInvalid() {
                loadData();
            }
        });
    }

    private void parseDataReceived(ApiResponse<RankingResponseData> response) {
        turnOfRefresh();
        // A null response or list keeps the current rows but still reports the load as done.
        if (response != null && response.getData() != null && response.getData().getPerformerDataList() != null) {
            bindData(response.getData().getPerformerDataList());
        }

        loadRankListener.onLoadDone();
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                turnOnRefresh();
            } else {
                turnOfRefresh();
            }
        }
    };

    public void setOnLoadRankListener(OnLoadRankListener loadRankListener) {
        this.loadRankListener = loadRankListener;
    }

    @Override
    public void onRefresh() {
        preLoadData();
    }
}
