/*
 * Shows either the incoming or the outgoing call log, as chosen by the newInstance argument, in a
 * vertical RecyclerView. It loads the server's log 20 rows at a time. initData uses the views
 * found in initView, so initView must run first; initData then builds the adapter and listeners
 * and sends the first request. Scrolling near the end and pull-to-refresh both go through
 * preGetCallLog, which checks the network and uses isLoading so only one request runs at a time.
 * getCallLogList sends the request and merges each page into callLogList and memberDataList, and
 * each of its outcomes after the token check ends in stopLoading.
 */
package com.renvalin.fateyandroid.fragment.callhistory;

import android.app.Activity;
import android.content.Context;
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
import com.renvalin.fateyandroid.activity.CallLogActivity;
import com.renvalin.fateyandroid.custom.adapter.CallLogListAdapter;
import com.renvalin.fateyandroid.custom.model.CallLog;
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

public class CallLogFragment extends BaseSupportFragment {

    /**
     * Sent as the request limit, and also used to decide whether the page just received was the
     * last one.
     */
    private static final Integer PAGE_LIMIT = 20;

    /**
     * Upper bound the scroll listener may page up to. A value of -1, set on code 204, turns scroll
     * paging off until a later successful page sets it again.
     */
    private int totalItem = 0;
    private boolean isOutGoing;
    /**
     * Offset of the next page to request. It grows by the number of rows received and is reset to
     * 0 by pull-to-refresh.
     */
    private int currentOffset;
    /**
     * Stops requests from overlapping. preGetCallLog sets it and stopLoading clears it.
     */
    private boolean isLoading = false;
    /**
     * Paging starts once the last visible row is within 12 of the end. With 20 rows loaded, that
     * happens when position 8 becomes visible (20 <= 8 + 12).
     */
    private int visibleThreshold = 12;
    private FateyLoadmoreView loadMoreView;
    /**
     * Set by addLoadingMore and never reset in this class, so the footer is added at most once per
     * fragment.
     */
    private boolean isShowLoadingMore = false;
    private RecyclerView gvCallLog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CallLogListAdapter adapter;
    private List<CallLog> callLogList;
    private Activity mContext;
    /**
     * Holds the profiles of the loaded calls and is handed to the adapter. Calls whose profile is
     * null are skipped, so its positions need not match callLogList.
     */
    private ArrayList<MemberData> memberDataList;

    /**
     * Stores the direction under "is_out_going", which initData reads back.
     */
    public static CallLogFragment newInstance(boolean isOutGoing) {
        Bundle args = new Bundle();
        CallLogFragment fragment = new CallLogFragment();
        args.putBoolean("is_out_going", isOutGoing);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any context other than
        // a CallLogActivity.
        mContext = (CallLogActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_log, container, false);
    }

    @Override
    public void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.sw_call_log);
        gvCallLog = view.findViewById(R.id.rc_call_log);
        loadMoreView = new FateyLoadmoreView(mContext);
        // The footer view starts idle; its animation runs only while another page is being
        // fetched.
        loadMoreView.stopLoadingAnimation();

        initLoadingView((RelativeLayout) view.findViewById(R.id.rl_bound));
    }

    @Override
    public void initData() {
        callLogList = new ArrayList<>();
        memberDataList = new ArrayList<>();
        // Without arguments, isOutGoing stays false and the incoming log is requested.
        if (getArguments() != null) {
            isOutGoing = getArguments().getBoolean("is_out_going");
        }
        adapter = new CallLogListAdapter(mContext, callLogList);
        gvCallLog.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        gvCallLog.setLayoutManager(llm);
        RecyclerItemSpace recyclerItemSpace = new RecyclerItemSpace(getContext(), R.dimen.margin_tiny);
        gvCallLog.addItemDecoration(recyclerItemSpace);

        gvCallLog.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int total = gvCallLog.getLayoutManager().getItemCount();
                int lastItem = ((LinearLayoutManager) gvCallLog.getLayoutManager()).findLastVisibleItemPosition();
                // Example: after a first full page of 20, totalItem is 40, so 20 < 40 allows the
                // next request. After a short page of 7, totalItem equals the list size and paging
                // stops.
                if (totalItem != -1 && callLogList.size() < totalItem && total <= lastItem + visibleThreshold && !isLoading) {
                    if (!isShowLoadingMore) {
                        addLoadingMore();
                    }
                    preGetCallLog(currentOffset, false);
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads from the first page. Because isRefresh is true, onSuccess clears the old
                // rows before adding the new ones.
                currentOffset = 0;
                preGetCallLog(currentOffset, true);
            }
        });
        showLoadingDialog(false);
        preGetCallLog(currentOffset, false);
    }

    private void preGetCallLog(final int offset, final boolean isRefresh) {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                // Checked inside the callback, so a trigger that arrives while a request is
                // running is dropped.
                if (isLoading) {
                    return;
                }
                isLoading = true;
                getCallLogList(offset, isRefresh);
            }

            @Override
            public void networkIgnored() {
                stopLoading();
            }
        });
    }

    private void getCallLogList(final int offset, final boolean isRefresh) {
        String accessToken = Prefs.getInstance(mContext).getAccessToken();
        // Without a token nothing is sent, and the indicators are reset so the UI does not keep
        // spinning.
        if (accessToken == null) {
            stopLoading();
            return;
        }
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("token", accessToken);
        // callway: 1 for out going calls, 2 for incoming calls
        requestMap.put("callway", isOutGoing ? 1 : 2);
        requestMap.put("offset", offset);
        requestMap.put("limit", PAGE_LIMIT);
        ApiManager.getInstance(mContext).getCallLogs(accessToken, requestMap, new ApiHasTokenResponseCallback<ApiArrayResponse<CallLog>>() {
            @Override
            public void onAccessTokenInvalid() {
                // Retries the same offset and refresh flag, reading the token from Prefs again.
                getCallLogList(offset, isRefresh);
            }

            @Override
            public void onSuccess(ApiArrayResponse<CallLog> apiResponse) {
                if (apiResponse == null) {
                    return;
                }
                if (apiResponse.getData() != null) {
                    if (isRefresh) {
                        callLogList.clear();
                        memberDataList.clear();
                    }
                    callLogList.addAll(apiResponse.getData());
                    for (int i = 0; i < apiResponse.getData().size(); i++) {
                        if (apiResponse.getData().get(i) != null && apiResponse.getData().get(i).getProfile() != null) {
                            memberDataList.add(apiResponse.getData().get(i).getProfile());
                        }
                    }

                    // A full page means more rows may follow; a shorter page is the last one.
                    totalItem = apiResponse.getData().size() < PAGE_LIMIT
                            ? callLogList.size() : callLogList.size() + PAGE_LIMIT;
                    adapter.setMemberList(memberDataList);
                    adapter.notifyDataSetChanged();
                    // Advances by the rows actually received, so a page of 7 moves the offset by
                    // 7, not by 20.
                    currentOffset += apiResponse.getData().size();
                }
                stopLoading();
            }

            @Override
            public void onError(Throwable error) {
                stopLoading();
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                // Code 204 is treated as "no rows at this offset". Paging is turned off, and a
                // refresh also empties the list so old rows are not kept.
                if (errorCode == 204) {
                    totalItem = -1;
                    if (isRefresh) {
                        callLogList.clear();
                        memberDataList.clear();
                        adapter.setMemberList(memberDataList);
                        adapter.notifyDataSetChanged();
                    }
                }
                stopLoading();
            }
        });
    }

    private void stopLoading() {
        hideLoadingDialog();
        swipeRefreshLayout.setRefreshing(false);
        // The footer stays attached to the adapter; only its animation stops.
        loadMoreView.stopLoadingAnimation();
        isLoading = false;
    }

    private void addLoadingMore() {
        isShowLoadingMore = true;
        isLoading = false;
        // Posted so that the adapter is not changed inside the scroll callback that calls this
        // method.
        gvCallLog.post(new Runnable() {
            @Override
            public void run() {
                adapter.addFooter(loadMoreView);
                loadMoreView.startLoadingAnimation();
            }
        });
    }
}
