/*
 * Pager over the user's own blog posts, with a title bar and a delete button that acts on the post
 * on screen. Posts arrive through the static cacheBlogList, and only the start position travels in
 * the intent. Reaching the last page posts a MoreMyBlogEvent. A broadcast receiver, registered in
 * onCreate and removed in onDestroy, appends posts that were put into the cache. Delete asks for
 * confirmation, shows a loading dialog and calls the API with currentBlogId; on success it returns
 * RESULT_OK and closes.
 */
package com.renvalin.fateyandroid.activity.blog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.BaseAppCompatActivity;
import com.renvalin.fateyandroid.custom.adapter.blog.MyBlogPagerAdapter;
import com.renvalin.fateyandroid.custom.listener.event.MoreMyBlogEvent;
import com.renvalin.fateyandroid.custom.view.CustomSwipeViewPager;
import com.renvalin.fateyandroid.custom.view.DialogBuilder;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.BlogData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.RLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyBlogDetailActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private final static String TAG = "MyBlogDetailActivity";
    /**
     * Handoff buffer filled by newIntent and by whatever loads further pages. The receiver clears
     * it after appending, but bindData copies it without clearing.
     */
    public static List<BlogData> cacheBlogList = new ArrayList<>();

    /**
     * Must run before the activity starts, since it replaces the shared cache contents.
     */
    public static Intent newIntent(Context context, List<BlogData> blogDatas, int currentIndex) {
        Intent intent = new Intent(context, MyBlogDetailActivity.class);
        Bundle bundle = new Bundle();
        cacheBlogList.clear();
        cacheBlogList.addAll(blogDatas);
        bundle.putInt("position", currentIndex);
        intent.putExtras(bundle);
        return intent;
    }

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvDelete;
    private CustomSwipeViewPager vpMyBlog;
    private List<BlogData> blogDataList = new ArrayList<>();
    private MyBlogPagerAdapter adapter;
    /**
     * Set by loadArguments, defaulting to 0 when the "position" extra is absent.
     */
    private Integer currentPosition;
    private BroadcastReceiver receiverUpdateMoreBlogList;
    private DialogBuilder.ConfirmDialog confirmDialog;
    /**
     * Id of the post on screen. It is updated on every page change and read when delete is
     * confirmed.
     */
    private Long currentBlogId;

    private void registerReceiverUpdateMoreBlogList() {
        if (receiverUpdateMoreBlogList != null) {
            return;
        }
        receiverUpdateMoreBlogList = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The cache is copied and then cleared, so repeated broadcasts do not add the same
                // posts twice.
                if (!cacheBlogList.isEmpty()) {
                    blogDataList.addAll(cacheBlogList);
                    adapter.notifyDataSetChanged();
                    cacheBlogList.clear();
                    RLog.d(TAG, "registerReceiverUpdateMoreBlogList - blogDatas.size() : " + blogDataList.size());
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("com.renvalin.fateyandroid.action.UPDATE_MORE_MY_BLOG_LIST");
        registerReceiver(receiverUpdateMoreBlogList, intentFilter);
    }

    private void unregisterReceiverUpdateMoreBlogList() {
        if (receiverUpdateMoreBlogList == null) {
            return;
        }
        unregisterReceiver(receiverUpdateMoreBlogList);
        receiverUpdateMoreBlogList = null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiverUpdateMoreBlogList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiverUpdateMoreBlogList();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_blog_detail);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvDelete = findViewById(R.id.tv_delete);
        vpMyBlog = findViewById(R.id.vp_my_blog);
        ivBack.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        initLoadingView((RelativeLayout) findViewById(R.id.rl_my_blog_detail_bound));
    }

    @Override
    public void initData() {
        // loadArguments must run first because setUpViewPager selects currentPosition.
        loadArguments();
        bindData();
    }

    private void loadArguments() {
        Intent intent = getIntent();
        if (intent != null) {
            currentPosition = intent.getIntExtra("position",0);
        }
    }

    private void bindData() {
        // With an empty cache the pager gets no adapter and currentBlogId stays null. A delete
        // attempt then only hides the loading dialog.
        if (cacheBlogList == null || cacheBlogList.isEmpty()) return;
        blogDataList.addAll(cacheBlogList);
        setUpViewPager();
    }

    private void setUpViewPager() {
        adapter = new MyBlogPagerAdapter(getSupportFragmentManager(), blogDataList);
        vpMyBlog.setAdapter(adapter);
        // Keeps every initial page loaded: with 5 posts the limit is 4 on each side. The value is
        // computed once, so posts appended later are not counted.
        vpMyBlog.setOffscreenPageLimit(blogDataList.size() - 1);
        vpMyBlog.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Title and id follow the selected page. With 10 posts, selecting position 9 also
                // posts the event below.
                setTitle(blogDataList.get(position).getTitle());
                setCurrentBlogId(blogDataList.get(position).getBlogId());
                // Request more blogs once the last page is reached
                if (position == blogDataList.size() - 1) {
                    // The new posts come back through cacheBlogList and the
                    // UPDATE_MORE_MY_BLOG_LIST broadcast.
                    EventBus.getDefault().post(new MoreMyBlogEvent());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Title and id are set directly below, so they are filled even if selecting the start page
        // fires no page-change callback.
        vpMyBlog.setCurrentItem(currentPosition);
        if (blogDataList.get(currentPosition)!= null) {
            setTitle(blogDataList.get(currentPosition).getTitle());
            setCurrentBlogId(blogDataList.get(currentPosition).getBlogId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_delete:
                showConfirmDialog(getResources().getString(R.string.my_blog_confirm_delete));
                break;
        }
    }

    private void setTitle(String title) {
        tvTitle.setText(title);
    }

    private void setCurrentBlogId(Long currentBlogId) {
        this.currentBlogId = currentBlogId;
    }

    private void deleteBlog(final Long blogId) {
        String accessToken = Prefs.getInstance(this).getAccessToken();
        // With no id or no token nothing is sent; only the loading dialog shown by the
        // confirmation is hidden.
        if (blogId == null || accessToken == null) {
            hideLoadingDialog();
            return;
        }
        ApiManager.getInstance(this).deleteMyBlog(accessToken, blogId, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onAccessTokenInvalid() {
                hideLoadingDialog();
                // On an invalid token the request is sent again with the same id, and the retry
                // reads the token from Prefs afresh.
                deleteBlog(blogId);
            }

            @Override
            public void onSuccess(ApiResponse<ResponseData> data) {
                hideLoadingDialog();
                // RESULT_OK tells the caller that a post was removed.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                hideLoadingDialog();
            }

            @Override
            public void onError(Throwable th) {
                hideLoadingDialog();
            }
        });
    }

    private void showConfirmDialog(String message) {
        // A dialog already attached under TAG is looked up first; if one exists nothing new is
        // shown, so repeated taps do not stack dialogs.
        confirmDialog = (DialogBuilder.ConfirmDialog) getSupportFragmentManager().findFragmentByTag(TAG);
        if (confirmDialog == null) {
            confirmDialog = DialogBuilder.buildConfirmDialog(message, new DialogBuilder.OnClickListener() {
                @Override
                public void onOkClick(Object result) {
                    confirmDialog.dismiss();
                    showLoadingDialog(false);
                    // Deletes whichever post was on screen when OK was tapped.
                    deleteBlog(currentBlogId);
                }

                @Override
                public void onCancelClick() {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show(getSupportFragmentManager(), TAG);
            // Not cancelable, so only OK or Cancel closes it.
            confirmDialog.setCancelable(false);
        }
    }
}
