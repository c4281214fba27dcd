/*
 * Shows one tab of a user's video-call reviews, filtered by the rank bucket chosen through the tab
 * position argument. initData reads uid from the host activity, builds the adapter, then calls
 * getReviewDetailFromServer. A successful response goes through onLoadDataSuccess into
 * processList, which splits reviews by rank, hands the matching list to the adapter and pushes all
 * four counts back to the activity. Pull-to-refresh repeats the same request; isRefresh is the
 * shared flag that swaps the loading dialog for the swipe spinner.
 */
package com.renvalin.fateyandroid.fragment.reviewvideo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.ReviewVideoActivity;
import com.renvalin.fateyandroid.custom.adapter.ReviewVideoCallAdapter;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.model.ReviewVideoCall;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.Define;

import java.util.ArrayList;
import java.util.List;

public class ReviewVideoListFragment extends BaseSupportFragment {

    /**
     * Argument key written by newInstance and read in initData; its value selects which rank
     * bucket this instance displays.
     */
    public  static final String KEY_TAB_POS   = "tab_pos";

    private String TAG = ReviewVideoListFragment.class.getName();
    /**
     * Used as the request limit; every call here passes offset 0, so one request of up to 2000
     * reviews fills the list and no later page is ever asked for.
     */
    private static final int NUM_PER_PAGE = 2000;

    private LinearLayout lnEmpty;
    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView ryReviewList;
    private ReviewVideoCallAdapter adapter;
    /**
     * Replaced in setupReviewList and given to the adapter; later loads clear and refill this same
     * instance, so the All tab's adapter data and getReviewList stay one object.
     */
    private List<ReviewVideoCall> reviewList = new ArrayList<>();
    /**
     * The three bucket lists are rebuilt as new objects on each processList, so a reference taken
     * through a getter before a reload keeps the old contents.
     */
    private List<ReviewVideoCall> reviewGoodList = new ArrayList<>();
    private List<ReviewVideoCall> reviewNormalList = new ArrayList<>();
    private List<ReviewVideoCall> reviewBadList = new ArrayList<>();

    /**
     * True only while a pull-to-refresh request is in flight; it suppresses the loading dialog,
     * and every response callback resets it to false.
     */
    private boolean isRefresh = false;
    private long uid;
    private ReviewVideoActivity mActivity;

    private int tabPos;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Host must be ReviewVideoActivity; this reference supplies uid and receives the four
        // review counts.
        mActivity = (ReviewVideoActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_review_video_call, container, false);
    }

    @Override
    public void initView(View view) {
        ryReviewList = view.findViewById(R.id.ryReviewVideoCall);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshFemaleList);
        initLoadingView((RelativeLayout) view.findViewById(R.id.rl_rootView));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                    @Override
                                                    public void onRefresh() {
                                                        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                                                            @Override
                                                            public void networkConnected() {
                                                                swipeRefreshLayout.setRefreshing(true);
                                                                // Set before the fetch below, which reads it to skip
                                                                // the loading dialog while the swipe spinner is
                                                                // already visible.
                                                                isRefresh = true;

                                                                getReviewDetailFromServer(0, NUM_PER_PAGE);
                                                            }

                                                            @Override
                                                            public void networkIgnored() {
                                                                // No fetch happens here; the spinner stops and the
                                                                // current list stays on screen.
                                                                swipeRefreshLayout.setRefreshing(false);
                                                            }
                                                        });
                                                    }
                                                }
        );
    }

    @Override
    public void initData() {
        // Depends on mActivity, which onAttach set earlier in the lifecycle.
        uid = mActivity.getUid();

        Bundle args = getArguments();
        if (args != null) {
            // With no arguments, or no such key, tabPos stays 0.
            tabPos = args.getInt(KEY_TAB_POS, 0);
        }

        // Needs ryReviewList from initView, and must come before the fetch because processList
        // passes its result to the adapter.
        setupReviewList();
        getReviewDetailFromServer(0, NUM_PER_PAGE);
    }

    public static ReviewVideoListFragment newInstance(int tabPos) {
        Bundle args = new Bundle();
        args.putInt(KEY_TAB_POS, tabPos);
        ReviewVideoListFragment fragment = new ReviewVideoListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends the stored access token, uid, offset and limit; the dialog shows only for non-refresh
     * loads. Every failure callback stops the spinner, clears isRefresh and hides the dialog,
     * leaving the list as it was.
     */
    public void getReviewDetailFromServer(int offset, int limit) {
        if (!isRefresh) {
            showLoadingDialog(true);
        }
        String accessToken = Prefs.getInstance(getContext()).getAccessToken();
        ApiManager.getInstance(getContext()).getReviewDetail(accessToken, uid, offset, limit, 1, new ApiHasTokenResponseCallback<ApiArrayResponse<ReviewVideoCall>>() {
            @Override
            public void onAccessTokenInvalid() {
                Log.e(TAG, "onAccessTokenInvalid: ");
                swipeRefreshLayout.setRefreshing(false);
                isRefresh = false;
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(ApiArrayResponse<ReviewVideoCall> body) {
                onLoadDataSuccess(body);
                swipeRefreshLayout.setRefreshing(false);
                isRefresh = false;
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "onError: " + e.getMessage());
                swipeRefreshLayout.setRefreshing(false);
                isRefresh = false;
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int errCode, String errMsg) {
                Log.e(TAG, "onErrorFromServer: ");
                swipeRefreshLayout.setRefreshing(false);
                isRefresh = false;
                hideLoadingDialog();
            }
        });
    }

    public void setupReviewList() {
        reviewList = new ArrayList<>();

        ryReviewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        adapter = new ReviewVideoCallAdapter(getContext(), reviewList);
        ryReviewList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ryReviewList.setAdapter(adapter);
    }

    /**
     * Refills reviewList in place. A non-empty body is split from the response data; a null or
     * empty body runs processList over the just-cleared list, so every tab empties, every counter
     * becomes 0, and the adapter is redrawn.
     */
    private void onLoadDataSuccess(ApiArrayResponse<ReviewVideoCall> body) {
        showLoadingDialog(false);

        reviewList.clear();

        if (body != null && body.getData() != null && !body.getData().isEmpty()) {
            reviewList.addAll(body.getData());
            processList(body.getData());

        } else {
            processList(reviewList);
            adapter.notifyDataSetChanged();
            hideLoadingDialog();
        }
    }

    /**
     * Swaps only the adapter's list and redraws it; reviewList, the bucket lists and the activity
     * counters stay unchanged.
     */
    public void setData(List<ReviewVideoCall> reviewVideoCalls) {
        adapter.setDataList(reviewVideoCalls);
        adapter.notifyDataSetChanged();
    }

    /**
     * Buckets by rank: 1 good, 2 normal, 3 to 5 bad. For ranks 1, 2, 2, 4, 6 the counts become all
     * 5, good 1, normal 2, bad 1; rank 6 appears only in the All list.
     */
    private void processList(List<ReviewVideoCall> list) {

        reviewGoodList = new ArrayList<>();
        reviewNormalList = new ArrayList<>();
        reviewBadList = new ArrayList<>();

        for (ReviewVideoCall reviewVideoCall : list) {
            if (reviewVideoCall.getRank() == 1) {
                reviewGoodList.add(reviewVideoCall);

            } else if (reviewVideoCall.getRank() == 2) {
                reviewNormalList.add(reviewVideoCall);

            } else if (reviewVideoCall.getRank() == 3 || reviewVideoCall.getRank() == 4 || reviewVideoCall.getRank() == 5) {
                reviewBadList.add(reviewVideoCall);
            }
        }

        Log.e(TAG, "processList: " + tabPos);

        // A tabPos matching none of the four constants leaves the adapter's data as it was, though
        // the counts below still update.
        if (tabPos == Define.ReviewVideoCallListCategory.TAB_ALL) {
            adapter.setDataList(reviewList);

        } else if (tabPos == Define.ReviewVideoCallListCategory.TAB_GOOD) {
            adapter.setDataList(reviewGoodList);

        } else if (tabPos == Define.ReviewVideoCallListCategory.TAB_NORMAL) {
            adapter.setDataList(reviewNormalList);

        } else if (tabPos == Define.ReviewVideoCallListCategory.TAB_BAD) {
            adapter.setDataList(reviewBadList);
        }
        hideLoadingDialog();

        // Each instance pushes all four counts regardless of which tab it shows.
        mActivity.setTvNumberReviewAll(String.valueOf(reviewList.size()));
        mActivity.setTvNumberReviewGood(String.valueOf(reviewGoodList.size()));
        mActivity.setTvNumberReviewNormal(String.valueOf(reviewNormalList.size()));
        mActivity.setTvNumberReviewBad(String.valueOf(reviewBadList.size()));
    }

    public List<ReviewVideoCall> getReviewGoodList() {
        return reviewGoodList;
    }

    public List<ReviewVideoCall> getReviewNormalList() {
        return reviewNormalList;
    }

    public List<ReviewVideoCall> getReviewBadList() {
        return reviewBadList;
    }

    public List<ReviewVideoCall> getReviewList() {
        return reviewList;
    }
}
