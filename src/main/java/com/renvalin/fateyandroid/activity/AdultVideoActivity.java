/*
 * Plays a list of videos in a ViewPager and extends the list as more items arrive. The caller
 * fills the static cacheMovieList through newInstance. initData moves those items into memberDatas
 * on a background thread, then on the UI thread either finishes when nothing was passed or reads
 * the start position and binds the adapter. When the user pages near the end, a broadcast asks for
 * more items, and the matching receiver appends whatever has since been put into cacheMovieList. A
 * StartVideoEvent on the EventBus closes this screen, and the window is flagged secure.
 */
package com.renvalin.fateyandroid.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.adapter.MoviePagerAdapter;
import com.renvalin.fateyandroid.custom.listener.event.StartVideoEvent;
import com.renvalin.fateyandroid.custom.view.CustomSwipeViewPager;
import com.renvalin.fateyandroid.data.network.model.FemaleMediaData;
import com.renvalin.fateyandroid.fragment.movie.AdultVideoFragment;
import com.renvalin.fateyandroid.iab.IabManager;
import com.renvalin.fateyandroid.utils.RLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AdultVideoActivity extends BaseAppCompatActivity {

    public static final String category = "AdultVideoActivity";
    /**
     * Static and shared. It hands items from newInstance to initData and to the update receiver,
     * and is cleared after each handoff so the same items are not appended twice.
     */
    public static List<FemaleMediaData> cacheMovieList = new ArrayList<>();
    private static final String TAG = "AdultVideoActivity";
    private List<FemaleMediaData> memberDatas = new ArrayList<>();
    private CustomSwipeViewPager vpMovie;
    private MoviePagerAdapter adapter;
    private AdultVideoFragment currentVideoFragment;
    private AdultVideoFragment visibleVideoFragment;
    private String bbsId;
    private long uId;
    private String point;
    private String kId;
    private IabManager iabManager;
    private int currentTab;
    private int currentIndex;

    private BroadcastReceiver receiverUpdateMoreVideoList;

    /**
     * The null check means repeat calls register only one receiver. It stays registered until
     * onDestroy.
     */
    private void registerReceiverUpdateMoreMovieList() {
        if (receiverUpdateMoreVideoList != null) {
            return;
        }
        receiverUpdateMoreVideoList = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An empty cache means no new items arrived, so the adapter is not notified.
                if (!cacheMovieList.isEmpty()) {
                    memberDatas.addAll(cacheMovieList);
                    adapter.notifyDataSetChanged();
                    cacheMovieList.clear();
                }
            }
        };
        IntentFilter updateMoreVideoList = new IntentFilter("com.renvalin.fateyandroid.action.UPDATE_MORE_MOVIE_LIST");
        registerReceiver(receiverUpdateMoreVideoList, updateMoreVideoList);
    }

    private void unregisterReceiverUpdateMoreMovieList() {
        if (receiverUpdateMoreVideoList == null) {
            return;
        }
        unregisterReceiver(receiverUpdateMoreVideoList);
        receiverUpdateMoreVideoList = null;
    }

    private void sendBroadcastLoadMoreMovieList() {
        Intent intent = new Intent("com.renvalin.fateyandroid.action.LOAD_MORE_MOVIE_LIST");
        // The category carries the tab. Tab 1 sends "AdultVideoActivity-1", so whoever answers
        // knows which list to extend.
        intent.putExtra("category", category + "-" + currentTab);
        sendBroadcast(intent);
    }

    public static Intent newInstance(Context context,
                                     ArrayList<FemaleMediaData> videos, int currentPos, int currentTab) {
        Intent intent = new Intent(context, AdultVideoActivity.class);
        intent.putExtra("current_tab", currentTab);
        Bundle bundle = new Bundle();
        // Clears the cache before adding, so the new activity starts with exactly the given
        // videos. Only the tab and position travel in the Intent; the list itself does not.
        cacheMovieList.clear();
        cacheMovieList.addAll(videos);
        bundle.putInt("current_pos", currentPos);
        intent.putExtras(bundle);
        return intent;
    }

    @Subscribe
    public void OnStartVideoEvent(StartVideoEvent event) {
        // Finish current Video Activity when open new video
        RLog.d(TAG, "OnStartVideoEvent finish current");
        finish();
    }

    @Override
    public void initView() {
        // FLAG_SECURE stops the window contents from appearing in screenshots or on non-secure
        // displays.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_adult_video);
        vpMovie = (CustomSwipeViewPager) findViewById(R.id.vpMovie);
        setupViewPager();
    }

    @Override
    public void initData() {
        registerReceiverUpdateMoreMovieList();
        // Registered here and unregistered in onDestroy. Each StartVideoEvent posted while this
        // activity is alive finishes it.
        EventBus.getDefault().register(this);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (cacheMovieList != null && !cacheMovieList.isEmpty()) {
                    memberDatas.clear();
                    memberDatas.addAll(cacheMovieList);
                    cacheMovieList.clear();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the copy, so an empty list here means no videos were handed
                        // over, and the screen closes without binding.
                        if (memberDatas == null
                                || memberDatas.isEmpty()) {
                            finish();
                            return;
                        }
                        loadArgument();
                        bindingViewPager();
                    }
                });
            }
        });
        thread.start();
    }

    private void loadArgument() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // The position defaults to 0 when absent. The kid and uid extras are read when
            // present, but newInstance itself writes only current_tab and current_pos.
            currentIndex = intent.getIntExtra("current_pos", 0);
            kId = intent.getStringExtra("kid");
            uId = intent.getLongExtra("uid", 0);
        }
    }

    private void setupViewPager() {
        // Keeps two pages on each side of the current one alive.
        vpMovie.setOffscreenPageLimit(2);
        vpMovie.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                RLog.d(TAG, "onPageSelected - position : " + position);
                visibleVideoFragment = (AdultVideoFragment) vpMovie.getAdapter()
                        .instantiateItem(vpMovie, currentIndex);
                currentIndex = position;
                // Looks up the page fragment for the newly selected position through the adapter.
                visibleVideoFragment = (AdultVideoFragment) vpMovie.getAdapter()
                        .instantiateItem(vpMovie, currentIndex);
                // More items are requested once the selected page is within the last three. With
                // 10 items, selecting position 7 triggers it (7 >= 10 - 3), and so does each later
                // page until the list grows.
                if (currentIndex >= memberDatas.size() - 3) {
                    sendBroadcastLoadMoreMovieList();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void bindingViewPager() {
        adapter = new MoviePagerAdapter(getSupportFragmentManager(),
                memberDatas, category);
        vpMovie.setAdapter(adapter);
        // currentIndex was set by loadArgument, so the pager opens on the item the caller chose.
        vpMovie.setCurrentItem(currentIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiverUpdateMoreMovieList();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to every fragment the support manager holds, so the video fragments
        // can react to it.
        List<Fragment> frgmtList = getSupportFragmentManager().getFragments();
        if (frgmtList != null) {
            for (Fragment fragment : frgmtList) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
