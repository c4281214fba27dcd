/*
 * Shows a blog post's detail screen as a paged list of posts requested with the post author's uid,
 * and handles liking, commenting and point purchases from that list. The blog and list position
 * come from the newInstance arguments; initData then builds the list and its scroll listener,
 * fetches the post detail, requests the first page, records a view and sets up billing. Scroll
 * paging shares isLoading, isShowLoadingMore and totalItem with the list request callbacks, which
 * add or remove the loading footer. Like and comment actions share likeCount, cmtCount, isLiked
 * and positionSendBroadcast, which each success writes into the list row and sends out as an
 * UPDATE_LIKE_CMT_COUNT broadcast. Sending a comment first reads the user's points and either
 * sends it or opens the buy-point dialog, and a finished purchase runs the point check again.
 */
package com.renvalin.fateyandroid.fragment.blog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.activity.TalkRoomActivity;
import com.renvalin.fateyandroid.activity.blog.BlogCommentActivity;
import com.renvalin.fateyandroid.custom.adapter.blog.BlogDetailAdapter;
import com.renvalin.fateyandroid.custom.listener.event.ProfileClickEvent;
import com.renvalin.fateyandroid.custom.model.PurchaseModel;
import com.renvalin.fateyandroid.custom.view.DialogBuilder;
import com.renvalin.fateyandroid.custom.view.DialogBuyPoint;
import com.renvalin.fateyandroid.custom.view.FateyLoadmoreView;
import com.renvalin.fateyandroid.custom.view.RecyclerItemSpace;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.model.BlogData;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.data.network.model.MyData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.iab.IabManager;
import com.renvalin.fateyandroid.iab.IabManagerCallBack;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.RLog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * Acts as its own DialogBuyPoint callback, so a product picked in the buy-point dialog comes back
 * through getResult and starts a purchase.
 */
public class BlogDetailFragment extends BaseSupportFragment implements View.OnClickListener, DialogBuyPoint.DialogCallback {

    /**
     * Also passed as the caller tag to the adapter and the profile screen, and used as the
     * fragment tag of the notice dialog.
     */
    public static final String TAG = "BlogDetailFragment";
    /**
     * onActivityResult acts on this request code only when the result code equals RESULT_CODE.
     */
    public static final Integer COMMENT_REQUEST = 2407;
    private static final Integer RESULT_CODE = 2408;
    /**
     * Sent as the act argument of both the add-like and delete-like requests.
     */
    public static final int LIKE_BLOG_ACT = 56;
    /**
     * Looked up before showing the buy-point dialog, so a dialog already shown under this tag is
     * not shown twice.
     */
    private static String BUY_POINT_TAG = "Buy Point";
    /**
     * Page size of every list request, both the first one at offset 0 and each one the scroll
     * listener starts.
     */
    public static final int NUM_PER_PAGE = 10;
    private static final String ARG_BLOG = "blog_data";
    private static final String ARG_POSITION = "position";
    /**
     * The post this screen was opened for; its blog id, author uid and author gender key the
     * detail, list and viewer requests.
     */
    private BlogData blogData;
    private long uid = -1;
    /**
     * True while a list page request is pending, which stops the scroll listener from starting
     * another; addLoadingMore, clearLoadingMore and a skipped network check set it back to false.
     */
    private boolean isLoading = false;
    /**
     * Total post count from the last page's response meta; it stays 0 until a page arrives, so
     * scrolling requests nothing before then.
     */
    private int totalItem = 0;
    /**
     * How close to the end the last visible row must be to load more: with 10 items and row 5 last
     * visible, 10 <= 5 + 5 starts a load.
     */
    private int visibleThreshold = 5;
    /**
     * callReadBlog and callReadBlogList are cancelled in onDestroy.
     */
    private Call callReadBlog, callReadBlogList, callPutViewer;
    /**
     * Rows shown by the adapter; created in setupBlogList, grown page by page, and edited in place
     * by like and comment results.
     */
    private ArrayList<BlogData> blogDatas;
    /**
     * The post's position in the caller's list; it is only sent back in the broadcast.
     */
    private Integer position;
    private DialogBuyPoint dialogBuyPoint;
    private RelativeLayout rlBlogDetail;
    private View btnTalk;
    private NestedScrollView nsBlog;

    private FateyLoadmoreView flvLoadMoreBlog;
    private RecyclerView gvBlog;
    private BlogDetailAdapter blogListAdapter;

    /**
     * Reads the shared fields as they are, so callers set positionSendBroadcast and likeCount or
     * cmtCount first; the blog id comes from that row. Nothing is sent once the fragment has no
     * context.
     */
    private void sendBroadcastUpdateLikeComment() {
        Intent intentData = new Intent("com.renvalin.fateyandroid.action.UPDATE_LIKE_CMT_COUNT");
        intentData.putExtra("like", likeCount);
        intentData.putExtra("comment_count", cmtCount);
        intentData.putExtra("position", position);
        intentData.putExtra("blog_id", blogDatas.get(positionSendBroadcast).getBlogId());
        intentData.putExtra("is_liked", isLiked);
        if (getContext() == null) {
            return;
        }
        getContext().sendBroadcast(intentData);
    }

    public BlogDetailFragment() {
    }

    /**
     * messageComment and positionComment keep the pending comment, so it can still be sent after
     * the point check or after a purchase completes.
     */
    private String messageComment;
    private int positionComment;
    /**
     * Row index whose blog id goes into the next broadcast.
     */
    private int positionSendBroadcast;
    private Integer likeCount, cmtCount;
    private boolean isLiked = false;
    /**
     * Set when a like or unlike request starts and cleared in each of its callbacks, so clicks
     * during a request send nothing.
     */
    private boolean isLikeClicking = false;
    /**
     * Set from the author's blogComment flag, where 1 allows commenting.
     */
    private boolean isCanCmt = false;
    private IabManager iabManager;
    private DialogBuilder.NoticeDialog cantCommentDialog;
    /**
     * Whether the loading footer has been added, so the scroll listener does not add it a second
     * time.
     */
    private boolean isShowLoadingMore = false;

    /**
     * The blog and position are kept in the arguments too, so a fragment that the system creates
     * anew gets them in onCreate.
     */
    public static BlogDetailFragment newInstance(BlogData blogData, Integer position) {
        BlogDetailFragment blogDetailFragment = new BlogDetailFragment();
        blogDetailFragment.blogData = blogData;
        blogDetailFragment.position = position;
        Bundle args = new Bundle();
        args.putParcelable(ARG_BLOG, blogData);
        args.putInt(ARG_POSITION, position);
        blogDetailFragment.setArguments(args);
        return blogDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            blogData = getArguments().getParcelable(ARG_BLOG);
            // getInt returns 0 when the key is absent; the result is boxed into the Integer field.
            position = getArguments().getInt(ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blog_detail, container, false);
    }

    @Override
    public void initView(View rootView) {
        rlBlogDetail = rootView.findViewById(R.id.rlBlogDetail);
        initLoadingView(rlBlogDetail);

        nsBlog = rootView.findViewById(R.id.nsBlog);

        gvBlog = rootView.findViewById(R.id.gvBlog);
        // A single footer view created once and reused, added and removed from the adapter for
        // every page.
        flvLoadMoreBlog = new FateyLoadmoreView(getContext());
    }

    @Override
    public void initData() {
        // Runs before any request because it creates blogDatas and the adapter that the response
        // callbacks write into.
        setupBlogList();
        getBlogDetail();

        // The delayed call shows the scroll view from the argument blog after one second even if
        // the detail request has not answered; the getActivity check skips it once the fragment is
        // detached.
        showLoadingDialog(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() != null)
                    setDataToView(null);
            }
        }, 1000);
        // First page: offset 0, ten posts.
        preReadBlogRequest(0, NUM_PER_PAGE);
        prePutBlogViewer();

        initIAB();
    }

    private void initIAB() {
        // The manager drives the loading dialog through this callback; buyComplete ignores the
        // point count and runs the point check again, which sends the stored comment once enough
        // points exist.
        iabManager = new IabManager(getActivity(), false, new IabManagerCallBack() {
            @Override
            public void initIabFailure() {
            }

            @Override
            public void showLoadingDialog() {
                BlogDetailFragment.this.showLoadingDialog(false);
            }

            @Override
            public void hideLoadingDialog() {
                BlogDetailFragment.this.hideLoadingDialog();
            }

            @Override
            public void buyComplete(int points) {
                checkPointbeforeSendCmt();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the pending detail and list calls stops their callbacks from touching views
        // of a destroyed fragment.
        if (callReadBlog != null) {
            callReadBlog.cancel();
        }
        if (this.callReadBlogList != null) {
            this.callReadBlogList.cancel();
        }

        // Nulling the manager makes onActivityResult and startQuickBuyPoint skip billing after
        // destruction.
        if (iabManager != null) {
            iabManager.destroy();
            iabManager = null;
        }
    }

    @Override
    public void onError() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    private void setLiked() {
    }

    private void setStillNotLike() {
    }

    /**
     * Wraps the row's author in a one-item list at index 0; CLEAR_TOP with SINGLE_TOP reuses a
     * profile activity already in the task instead of stacking a new one.
     */
    private void gotoProfile(int position) {
        ArrayList<MemberData> memberDatas = new ArrayList<>();
        memberDatas.add(blogDatas.get(position).getUser());
        Intent profileIntent = FemaleDetailActivity.newInstance(getContext(), TAG, memberDatas, 0);
        profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(profileIntent);
    }

    private void gotoTalk(int position) {
        // Opens TalkRoomActivity for the uid of the row's author.
        startActivity(TalkRoomActivity.newInstance(getContext(), blogDatas.get(position).getUser().getUid()));
    }

    /**
     * Stores the row index and its like count before launching, so the broadcast sent from
     * onActivityResult carries this row's likes along with the returned comment count.
     */
    private void goToComment(int position) {
        Log.e(TAG, "goToComment: " + blogDatas.get(position).getBlogId());
        Intent intent = new Intent(getActivity(), BlogCommentActivity.class);
        intent.putExtra("uid", blogDatas.get(position).getUser().getUid());
        intent.putExtra("blog_id", blogDatas.get(position).getBlogId());
        intent.putExtra("gender", blogDatas.get(position).getUser().getGender());
        intent.putExtra("position", position);

        positionSendBroadcast = position;
        likeCount = blogDatas.get(position).getLike();

        startActivityForResult(intent, COMMENT_REQUEST);
    }

    private void showCannotCommentNotice() {
        String title = getResources().getString(R.string.female_has_turn_off_comment_function);
        String cancelButtonLabel = getResources().getString(R.string.common_cancel);

        // The dialog is kept in a field so both button listeners can dismiss it; neither button
        // does anything else.
        cantCommentDialog = DialogBuilder.buildNoticeDialog(title, cancelButtonLabel, new DialogBuilder.OnClickListener() {
            @Override
            public void onOkClick(Object object) {
                if (cantCommentDialog != null) {
                    cantCommentDialog.dismiss();
                }
            }

            @Override
            public void onCancelClick() {
                if (cantCommentDialog != null) {
                    cantCommentDialog.dismiss();
                }
            }
        });

        cantCommentDialog.show(getFragmentManager(), TAG);
    }

    public void getBlogDetail() {
        showLoadingDialog(false);
        // Only a connected network leads to the server request; the ignored branch does nothing.
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                getBlogDetailFromServer();
            }

            @Override
            public void networkIgnored() {
            }
        });
    }

    public void getBlogDetailFromServer() {
        showLoadingDialog(false);
        HashMap<String, Object> optionMap = new HashMap<>();

        // The option map is sent empty; the request is keyed by blog id and author gender, and
        // every callback hides the loading dialog while only success updates the view.
        callReadBlog = ApiManager.getInstance(getContext()).readBlogArticle(blogData.getBlogId(), blogData.getUser().getGender(), optionMap, new ApiResponseCallback<ApiResponse<BlogData>>() {
            @Override
            public void onSuccess(ApiResponse<BlogData> response) {
                hideLoadingDialog();
                setDataToView(response);
            }

            @Override
            public void onError(Throwable throwable) {
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                hideLoadingDialog();
            }
        });
    }

    /**
     * Prefers the server's post and falls back to the argument blog; when both are null the view
     * is left unchanged.
     */
    private void setDataToView(ApiResponse<BlogData> response) {
        BlogData detailBlog = blogData;
        if (response != null && response.getData() != null) {
            detailBlog = response.getData();
        }
        if (detailBlog == null) {
            return;
        }

        nsBlog.setVisibility(View.VISIBLE);
    }

    public void preReadBlogRequest(int offset, int limit) {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                // The Call is stored so onDestroy can cancel it; a skipped network check instead
                // clears isLoading so a later scroll can try again.
                callReadBlogList = sendReadBlogListRequest(offset, limit);
            }

            @Override
            public void networkIgnored() {
                isLoading = false;
            }
        });
    }

    public Call sendReadBlogListRequest(int offset, int limit) {
        BlogData detailBlog = blogData;
        // With no blog there is no author uid to ask for, so the list is hidden and no request is
        // sent.
        if (detailBlog == null) {
            setupEmptyBlog(true);
            return null;
        }

        // Set before the request goes out so a scroll event meanwhile cannot start a duplicate
        // page.
        isLoading = true;

        // 0 when adult content is enabled, 2 otherwise
        int adult = (Prefs.getInstance(getContext()).getAdult() == true) ? 0 : 2;

        Map<String, Object> optionMap = new HashMap<>();
        optionMap.put("token", Prefs.getInstance(getContext()).getAccessToken());
        optionMap.put("adult", adult);
        // Asks for the posts of the opened post's author.
        optionMap.put("uid", detailBlog.getUser().getUid());
        optionMap.put("offset", offset);
        optionMap.put("limit", limit);

        return ApiManager.getInstance(getContext()).readBlogList(optionMap, new ApiResponseCallback<ApiArrayResponse<BlogData>>() {
            @Override
            public void onSuccess(ApiArrayResponse<BlogData> response) {
                // On success the page goes to receiveReadBlogResponse.
                receiveReadBlogResponse(response, limit);
            }

            @Override
            public void onError(Throwable throwable) {
                // Clearing the footer also resets isLoading, so the next scroll to the bottom
                // retries the same offset.
                clearLoadingMore();
            }

            @Override
            public void onErrorFromServer(int code, String errorBody) {
                // The server answers 204 when there are no posts, and that is shown as an empty
                // list when nothing has been loaded yet. Every server code clears the footer.
                if (code == 204 && blogDatas.isEmpty()) {
                    setupEmptyBlog(true);
                }
                clearLoadingMore();
            }
        });
    }

    private void receiveReadBlogResponse(ApiArrayResponse<BlogData> response, int limit) {
        // An empty page hides the whole list only when nothing has been loaded yet.
        if (response.getData() == null || response.getData().isEmpty()) {
            if (blogDatas.isEmpty()) {
                setupEmptyBlog(true);
            }
            clearLoadingMore();
            return;
        }
        // A non-empty page always shows the list again and removes the footer before the new rows
        // go in.
        setupEmptyBlog(false);
        clearLoadingMore();

        // Example: a count of 25 with a first page of 10 leaves 10 < 25, so the footer returns;
        // after the third page 25 is not below 25 and paging stops.
        totalItem = response.getResponseMeta().getCount();

        int mLastItem = blogDatas.size();
        int receiveListSize = response.getData().size();
        // Inserting at the current size appends the page after the rows already shown.
        blogDatas.addAll(mLastItem, response.getData());
        blogListAdapter.setBlogData(blogDatas);

        hideLoadingDialog();

        if (blogDatas.size() < totalItem)
            addLoadingMore();
    }

    private void setupBlogList() {
        blogDatas = new ArrayList<>();
        // Fires when the scroll view reaches its bottom while moving down: a 3000 px child in a
        // 1000 px view reaches it at scrollY 2000.
        nsBlog.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) &&
                            scrollY > oldScrollY) {
                        int visibleItemCount = gvBlog.getChildCount();
                        // The item count comes from the layout manager and so counts what the
                        // adapter holds, footer included.
                        int totalItemCount = gvBlog.getLayoutManager().getItemCount();
                        int pastVisiblesItems = ((LinearLayoutManager) gvBlog.getLayoutManager()).findLastVisibleItemPosition();

                        if (blogDatas.size() < totalItem) {
                            if (totalItemCount <= (pastVisiblesItems + visibleThreshold)) {
                                if (!isLoading) {
                                    if (!isShowLoadingMore) {
                                        // addLoadingMore resets isLoading to false, so isLoading
                                        // must be set to true after it, as on the next line.
                                        addLoadingMore();
                                    }
                                    isLoading = true;
                                    // The offset is the number of rows already held: with 20 rows
                                    // the next request asks for offset 20, limit 10.
                                    preReadBlogRequest(blogDatas.size(), NUM_PER_PAGE);
                                }
                            }
                        }
                    }
                }
            }
        });

        blogListAdapter = new BlogDetailAdapter(getContext(), TAG, blogDatas, false);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        gvBlog.setLayoutManager(llm);

        RecyclerItemSpace itemDecoration = new RecyclerItemSpace(getContext(), R.dimen.margin_tiny);
        gvBlog.addItemDecoration(itemDecoration);

        gvBlog.setAdapter(blogListAdapter);

        blogListAdapter.setOnItemClick(new BlogDetailAdapter.OnItemClick() {
            @Override
            public void imgLikeClick(int position, boolean isLiked) {
                likeCount = blogDatas.get(position).getLike();
                BlogDetailFragment.this.isLiked = isLiked;
                if (isLikeClicking) {
                    return;
                }
                if (!BlogDetailFragment.this.isLiked) {
                    sendLikeRequest(position);
                } else {
                    delLikeRequest(position);
                }
            }

            @Override
            public void imgCmtClick(int position) {
                isCanCmt = (blogDatas.get(position).getUser().getBlogComment() == 1);
                if (isCanCmt) {
                    goToComment(position);
                } else {
                    showCannotCommentNotice();
                }
            }

            @Override
            public void moveMoreCmtClick(int position) {
                gotoTalk(position);
            }

            @Override
            public void edtCmtClick(int position) {
                // Only a disabled flag (0) shows the notice; otherwise the tap does nothing here.
                if (blogDatas.get(position).getUser().getBlogComment() == 0)
                    showCannotCommentNotice();
            }

            @Override
            public void femaleDetailClick(int position) {
                // Posts a ProfileClickEvent on the default EventBus before the profile opens.
                EventBus.getDefault().post(new ProfileClickEvent());
                gotoProfile(position);
            }

            @Override
            public void imgSentCmtClick(int position, String message) {
                positionComment = position;
                messageComment = message;
                // The count starts from the row's comment list size, so a sent comment raises it
                // by one from there.
                cmtCount = blogDatas.get(position).getBlogsCommentListSize();
                // Blank or whitespace-only text sends nothing and skips the point check.
                if (messageComment != null && !messageComment.trim().isEmpty()) {
                    checkPointbeforeSendCmt();
                }
            }
        });
    }

    private void checkPointbeforeSendCmt() {
        String accessToken = Prefs.getInstance(getActivity()).getAccessToken();
        // Without an access token the comment is dropped silently.
        if (accessToken == null) {
            return;
        }

        showLoadingDialog(false);
        ApiManager.getInstance(getContext()).readMyData(accessToken, new ApiHasTokenResponseCallback<ApiResponse<MyData>>() {
            @Override
            public void onSuccess(ApiResponse<MyData> response) {
                hideLoadingDialog();

                // a comment costs 50 points
                if (response.getData().getPoint() < 50) {
                    showBuyPointDialog(getResources().getString(R.string.buy_point_intro),
                            getResources().getString(R.string.buy_point_intro_content_2),
                            getResources().getString(R.string.do_not_buy_point_now));
                } else {
                    doSendComment(messageComment, positionComment);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int code, String errorBody) {
                hideLoadingDialog();
            }

            @Override
            public void onAccessTokenInvalid() {
                // An invalid token runs the whole point check again.
                checkPointbeforeSendCmt();
            }
        });
    }

    protected void showBuyPointDialog(String title, String message, String negativeCaption) {
        // Uses the activity's framework fragment manager; if a dialog under the tag already
        // exists, nothing is shown.
        dialogBuyPoint = (DialogBuyPoint) getActivity().getFragmentManager().findFragmentByTag(BUY_POINT_TAG);
        if (dialogBuyPoint == null) {
            dialogBuyPoint = DialogBuyPoint.newInstance(title, message, negativeCaption, false);
            dialogBuyPoint.setCallback(this);
            dialogBuyPoint.show(getActivity().getFragmentManager(), BUY_POINT_TAG);
        }
    }

    private void doSendComment(String message, int position) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        showLoadingDialog(false);
        // The author's gender is passed for both gender parameters of the comment request.
        ApiManager.getInstance(getActivity()).sendBlogsComment(Prefs.getInstance(getActivity()).getAccessToken(),
                blogDatas.get(position).getBlogId(),
                message, blogDatas.get(position).getUser().getGender(),
                blogDatas.get(position).getUser().getGender(),
                new ApiResponseCallback<ApiResponse<ResponseData>>() {
                    @Override
                    public void onSuccess(ApiResponse<ResponseData> response) {

                        // Example: a row showing 3 comments becomes 4, which is broadcast and then
                        // written into the row; updateFooterBlogList hides the loading dialog
                        // afterwards.
                        cmtCount++;

                        positionSendBroadcast = position;
                        sendBroadcastUpdateLikeComment();
                        updateFooterBlogList(blogDatas.get(position).getBlogId(), blogDatas, cmtCount, null, 1);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoadingDialog();
                    }


                    @Override
                    public void onErrorFromServer(int code, String errorBody) {
                        hideLoadingDialog();
                    }
                });
    }

    private void addLoadingMore() {
        isShowLoadingMore = true;
        isLoading = false;
        // Posted to the list so the adapter change runs on the UI thread after the current scroll
        // or layout pass.
        gvBlog.post(new Runnable() {
            public void run() {
                blogListAdapter.addFooter(flvLoadMoreBlog);
                flvLoadMoreBlog.startLoadingAnimation();
            }
        });
    }

    private void clearLoadingMore() {
        isShowLoadingMore = false;
        isLoading = false;
        // Same posting as addLoadingMore, which stops the animation before the footer is removed.
        gvBlog.post(new Runnable() {
            public void run() {
                flvLoadMoreBlog.stopLoadingAnimation();
                blogListAdapter.removeFooter(flvLoadMoreBlog);
            }
        });
    }

    /**
     * true hides the list with GONE, false makes it visible again.
     */
    private void setupEmptyBlog(boolean visible) {
        if (visible == true) {
            gvBlog.setVisibility(View.GONE);
        } else {
            gvBlog.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // in-app billing request code
        if (requestCode == 10001) {
            if (iabManager == null) {
                return;
            }
            if (!iabManager.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // The comment screen returns the new count and the row position; -1 means no position was
        // sent, so nothing is broadcast or updated.
        if (requestCode == COMMENT_REQUEST && resultCode == RESULT_CODE) {
            NumberFormat defaultFormat = NumberFormat.getNumberInstance(Locale.US);
            cmtCount = data.getIntExtra("comment_count", 0);
            positionSendBroadcast = data.getIntExtra("position", -1);

            if (positionSendBroadcast != -1) {
                sendBroadcastUpdateLikeComment();
                // Both counts are passed, so updateFooterBlogList takes its comment branch and
                // writes only the comment count.
                updateFooterBlogList(blogDatas.get(positionSendBroadcast).getBlogId(), blogDatas, cmtCount, likeCount, 1);
            }
        }
    }

    private void sendLikeRequest(int position) {
        isLikeClicking = true;

        // The author's uid, LIKE_BLOG_ACT and the blog id make up the like request.
        ApiManager.getInstance(getContext()).addLikeRequest(Prefs.getInstance(getContext()).getAccessToken(),
                blogDatas.get(position).getUser().getUid(), LIKE_BLOG_ACT, blogDatas.get(position).getBlogId(), new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
                    @Override
                    public void onAccessTokenInvalid() {
                        isLikeClicking = false;
                    }

                    @Override
                    public void onSuccess(ApiResponse<ResponseData> response) {
                        NumberFormat defaultFormat = NumberFormat.getNumberInstance(Locale.US);
                        // Example: 7 likes become 8, isLiked turns true, and the row gets 8 with
                        // its liked flag set to 1.
                        likeCount++;
                        isLiked = true;

                        positionSendBroadcast = position;
                        sendBroadcastUpdateLikeComment();

                        isLikeClicking = false;
                        updateFooterBlogList(blogDatas.get(position).getBlogId(), blogDatas, null, likeCount, 1);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        isLikeClicking = false;
                    }

                    @Override
                    public void onErrorFromServer(int code, String errorBody) {
                        isLikeClicking = false;
                    }
                });
    }

    private void delLikeRequest(int position) {
        isLikeClicking = true;

        // Same parameters as the like request, sent to the delete endpoint.
        ApiManager.getInstance(getContext()).delLikeRequest(Prefs.getInstance(getContext()).getAccessToken(),
                blogDatas.get(position).getUser().getUid(), LIKE_BLOG_ACT, blogDatas.get(position).getBlogId(),
                new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
                    @Override
                    public void onAccessTokenInvalid() {
                        isLikeClicking = false;

                    }

                    @Override
                    public void onSuccess(ApiResponse<ResponseData> response) {
                        NumberFormat defaultFormat = NumberFormat.getNumberInstance(Locale.US);
                        // Example: 8 likes become 7 and the row gets 7 with its liked flag set to
                        // 0.
                        likeCount--;
                        isLiked = false;

                        positionSendBroadcast = position;
                        sendBroadcastUpdateLikeComment();

                        isLikeClicking = false;
                        updateFooterBlogList(blogDatas.get(position).getBlogId(), blogDatas, null, likeCount, 0);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        isLikeClicking = false;
                    }

                    @Override
                    public void onErrorFromServer(int code, String errorBody) {
                        isLikeClicking = false;
                    }
                });
    }

    private void prePutBlogViewer() {
        // Records one view of the opened post for each initData run, only when the network check
        // passes.
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                putBlogViewer();
            }

            @Override
            public void networkIgnored() {
                isLoading = false;
            }
        });
    }

    private void putBlogViewer() {
        BlogData detailBlog = blogData;
        // With no blog or author there is no id or gender to send, so no view is recorded.
        if (detailBlog == null || detailBlog.getUser() == null) {
            return;
        }

        String token = Prefs.getInstance(getContext()).getAccessToken();
        long blog_id = detailBlog.getBlogId();
        String gender = detailBlog.getUser().getGender();

        callPutViewer = ApiManager.getInstance(getContext()).postBlogViewers(token, blog_id, gender, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onAccessTokenInvalid() {

            }

            @Override
            public void onSuccess(ApiResponse<ResponseData> response) {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onErrorFromServer(int code, String errorBody) {
                // Only server errors are logged; every other outcome is ignored.
                RLog.d(TAG, "onErrorFromServer - requestCode : " + code + " - " + errorBody);
            }
        });
    }

    /**
     * Finds the row by blog id with a linear search; every caller passes the blogDatas field, so
     * the index also fits this.blogDatas. When no row matches, the index equals the size and
     * nothing changes, but the loading dialog is still hidden.
     */
    private void updateFooterBlogList(Long id, List<BlogData> blogDatas, Integer cmt, Integer like, int isLiked) {
        int position = 0;

        for (BlogData result : blogDatas) {
            if (id.equals(result.getBlogId()))
                break;
            position++;
        }

        if (position < this.blogDatas.size()) {
            // Only a null comment count with a like count updates likes; any other mix, including
            // both counts given, writes the comment count.
            if (cmt == null && like != null) {
                this.blogDatas.get(position).setLike(like);
                this.blogDatas.get(position).setIsLiked(isLiked);
            } else {
                this.blogDatas.get(position).setBlogsCommentListSize(cmt);
            }

            blogListAdapter.setBlogData(this.blogDatas);
            blogListAdapter.notifyDataSetChanged();
        }

        hideLoadingDialog();
    }

    @Override
    public void getResult(PurchaseModel purchaseModel) {
        // The product chosen in the buy-point dialog starts a purchase at once.
        startQuickBuyPoint(purchaseModel);
    }

    public void startQuickBuyPoint(PurchaseModel productItem) {
        // Skipped once onDestroy has released the billing manager.
        if (iabManager != null)
            iabManager.createNewPurchaseSession(productItem);
    }
}
