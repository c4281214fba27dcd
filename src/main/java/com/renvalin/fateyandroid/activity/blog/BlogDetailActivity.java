/*
 * Shows a swipeable pager of blog posts. The posts are handed over through the static
 * cacheBlogList; only the start index and the category travel as intent extras. initData copies
 * the cache into the activity's own list on a worker thread. Back on the UI thread it reads the
 * extras, binds the pager and sets the toolbar title, or finishes at once if nothing was cached.
 * Within three pages of the end, more posts are fetched from the API or requested by broadcast;
 * the answering component refills cacheBlogList and broadcasts an update. A BlogDetailClickEvent
 * on the event bus also closes the screen.
 */
package com.renvalin.fateyandroid.activity.blog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.BaseAppCompatActivity;
import com.renvalin.fateyandroid.activity.FateyApplication;
import com.renvalin.fateyandroid.custom.adapter.blog.BlogPagerAdapter;
import com.renvalin.fateyandroid.custom.listener.event.BlogDetailClickEvent;
import com.renvalin.fateyandroid.custom.view.CustomSwipeViewPager;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.model.BlogData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.blog.BlogDetailFragment;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.RLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class BlogDetailActivity extends BaseAppCompatActivity {

    public static final String TAG = BlogDetailActivity.class.getSimpleName();

    /**
     * Must be called before the activity starts, because it replaces the shared cache with the
     * given list. A second call before this screen reads the cache overwrites the first list. Only
     * the index goes into the bundle, under "data2".
     */
    public static Intent newInstance(Context context, ArrayList<BlogData> blogDatas, int currentIndex, String category) {
        Intent intent = new Intent(context, BlogDetailActivity.class);
        intent.putExtra("category", category);
        Bundle bundle = new Bundle();
        cacheBlogList.clear();
        cacheBlogList.addAll(blogDatas);
        bundle.putInt("data2", currentIndex);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Non-null only while registered, which lets register and unregister guard against doing their
     * work twice.
     */
    private BroadcastReceiver receiverUpdateMoreBlogList;

    private CustomSwipeViewPager vpBlog;
    private BlogPagerAdapter adapter;

    private ArrayList<BlogData> blogDatas = new ArrayList<>();
    private int currentIndex;
    private String category;
    /**
     * Shared handoff buffer written by newInstance and by the component that loads more posts.
     * This activity drains it by copying and then clearing it each time it reads it.
     */
    public static List<BlogData> cacheBlogList = new ArrayList<>();
    /**
     * The page request in flight. Non-null makes preReadBlogRequest skip, and each API callback
     * resets it to null.
     */
    private Call callReadBlog;

    @Subscribe
    public void OnBlogDetailClickEvent(BlogDetailClickEvent event) {
        finish();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_blog_detail);
        applyStartAnimation();
        vpBlog = (CustomSwipeViewPager) findViewById(R.id.vpBlog);
        setupViewPager();
    }

    @Override
    public void initData() {
        registerReceiverUpdateMoreBlogList();
        EventBus.getDefault().register(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The copy runs on the worker thread, and the view work that depends on it is
                // posted back with runOnUiThread.
                if (cacheBlogList != null && !cacheBlogList.isEmpty()) {
                    /*
                     * Set data from Cache
                     */
                    blogDatas.clear();
                    blogDatas.addAll(cacheBlogList);
                    // Clearing consumes the cache, so a later update broadcast appends only what
                    // was put in afterwards.
                    cacheBlogList.clear();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty cache leaves nothing to show, so the screen closes before
                        // anything calls blogDatas.get(currentIndex).
                        if (blogDatas == null || blogDatas.isEmpty()) {
                            finish();
                            return;
                        }
                        // The order matters: currentIndex must be read before bindingViewPager
                        // selects it and setDataToView looks it up.
                        loadArgument();
                        bindingViewPager();
                        setDataToView();
                    }
                });
            }
        }).start();
    }

    private void loadArgument() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // When there are no extras, currentIndex stays 0 and category stays null.
            currentIndex = intent.getExtras().getInt("data2");
            category = intent.getStringExtra("category");
        }
    }

    private void setupViewPager() {
        // Keeps two pages on each side of the current one alive.
        vpBlog.setOffscreenPageLimit(2);
        vpBlog.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                setDataToView();
                // For example, with 20 posts, selecting index 17, 18 or 19 triggers loading, since
                // 17 >= 20 - 3.
                if (currentIndex >= blogDatas.size() - 3) {
                    // For the category equal to BlogDetailFragment.TAG, this activity pages
                    // through the API itself, asking for 10 posts at the current list size as
                    // offset. Any other category asks the list owner by broadcast.
                    if (category.equals(BlogDetailFragment.TAG)) {
                        preReadBlogRequest(blogDatas.size(), 10);
                    } else {
                        RLog.d(TAG, "onPageSelected - sendBroadcastLoadMoreBlogList - currentIndex : " + currentIndex + " blogDatas.size() : " + blogDatas.size());
                        sendBroadcastLoadMoreBlogList();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void bindingViewPager() {
        adapter = new BlogPagerAdapter(getSupportFragmentManager(), blogDatas);
        vpBlog.setAdapter(adapter);
        // The index is selected after setAdapter so that it applies to the pages just bound.
        vpBlog.setCurrentItem(currentIndex);
    }

    private void setDataToView() {
        // Looks up the post at currentIndex and re-binds the toolbar title and back handler on
        // every page change.
        BlogData blogData = blogDatas.get(currentIndex);
        getFateyToolbar().setTitleByString(blogData.getTitle()).setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                applyFinishAnimation();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        FateyApplication.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        // Releases the application's current-activity reference on pause, so it points here only
        // while this screen is resumed.
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A pending page request is cancelled so its callback cannot append posts to a destroyed
        // screen.
        if (callReadBlog != null) {
            callReadBlog.cancel();
        }
        clearReferences();
        unregisterReceiverUpdateMoreBlogList();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void clearReferences() {
        // Clears the reference only if the application still points at this instance, so an
        // activity that has already become current is left alone.
        if (equals(FateyApplication.getInstance().getCurrentActivity())) {
            FateyApplication.getInstance().setCurrentActivity(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back pops fragments while any are on the back stack; otherwise the screen finishes with
        // its exit animation.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            finish();
            applyFinishAnimation();
        } else {
            super.onBackPressed();
        }
    }

    public void preReadBlogRequest(final int offset, final int limit) {
        // Only one page request runs at a time; page selections near the end are dropped while one
        // is pending.
        if (callReadBlog != null) {
            return;
        }
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                // The call is stored only when connected. When the check is ignored, nothing is
                // sent and callReadBlog stays null, so the next page change can try again.
                callReadBlog = sendReadBlogListRequest(offset, limit);
            }

            @Override
            public void networkIgnored() {
            }
        });
    }

    public Call sendReadBlogListRequest(final int offset, final int limit) {
        // A true adult preference sends 0 and false sends 2.
        final int adult = Prefs.getInstance(this).getAdult() ? 0 : 2;
        final Map<String, Object> form = new HashMap<>();
        form.put("token", Prefs.getInstance(this).getAccessToken());
        form.put("adult", adult);
        // The user id comes from the first post, so the fetched page lists more posts by that
        // post's author.
        form.put("uid", blogDatas.get(0).getUser().getUid());
        form.put("offset", offset);
        form.put("limit", limit);
        // Returns the Call so preReadBlogRequest can store it and onDestroy can cancel it.
        return ApiManager.getInstance(this).readBlogList(form, new ApiResponseCallback<ApiArrayResponse<BlogData>>() {
            @Override
            public void onSuccess(ApiArrayResponse<BlogData> data) {
                callReadBlog = null;
                receiveReadBlogResponse(data, limit);
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                callReadBlog = null;
            }

            @Override
            public void onError(Throwable th) {
                callReadBlog = null;
            }
        });
    }

    private void receiveReadBlogResponse(ApiArrayResponse<BlogData> data, int limit) {
        // A null or empty page appends nothing and skips the adapter refresh.
        if (data.getData() != null && !data.getData().isEmpty()) {
            int index = blogDatas.size();
            // Inserting at index == size appends: 20 posts plus a page of 10 puts the new posts at
            // 20 to 29.
            blogDatas.addAll(index, data.getData());
            adapter.notifyDataSetChanged();
        }
    }

    private void registerReceiverUpdateMoreBlogList() {
        if (receiverUpdateMoreBlogList != null) {
            return;
        }
        receiverUpdateMoreBlogList = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Appends whatever the loading component put into cacheBlogList, then clears it so
                // the same posts are not added again on the next broadcast.
                if (!cacheBlogList.isEmpty()) {
                    blogDatas.addAll(cacheBlogList);
                    adapter.notifyDataSetChanged();
                    cacheBlogList.clear();
                    RLog.d(TAG, "registerReceiverUpdateMoreBlogList - blogDatas.size() : " + blogDatas.size());
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("com.renvalin.fateyandroid.action.UPDATE_MORE_BLOG_LIST");
        registerReceiver(receiverUpdateMoreBlogList, intentFilter);
    }

    private void unregisterReceiverUpdateMoreBlogList() {
        if (receiverUpdateMoreBlogList == null) {
            return;
        }
        unregisterReceiver(receiverUpdateMoreBlogList);
        // Reset to null so registerReceiverUpdateMoreBlogList can register again.
        receiverUpdateMoreBlogList = null;
    }

    private void sendBroadcastLoadMoreBlogList() {
        Intent intent = new Intent("com.renvalin.fateyandroid.action.LOAD_MORE_BLOG_LIST");
        // The category tells the receiver which list to extend.
        intent.putExtra("category", category);
        sendBroadcast(intent);
    }
}
