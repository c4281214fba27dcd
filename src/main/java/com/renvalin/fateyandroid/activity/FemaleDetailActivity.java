/*
 * Shows a swipeable pager of member profiles, one FemaleDetailFragment per page, and hands the uid
 * of the last page viewed back to its caller. The list arrives through the static sTempMemberDatas
 * filled by newInstance. initData moves it into memberDatas on the UI thread and binds it to the
 * adapter; saved state restores it on recreation. On each page change the old fragment is hidden,
 * the new one shown, the toolbar retitled and a footprint recorded through the API; three pages
 * before the end more entries are requested by broadcast or EventBus. String messages posted on
 * EventBus become notification cards stacked in rlNotiLayout, newest first.
 */
package com.renvalin.fateyandroid.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.adapter.FemaleDetailAdapter;
import com.renvalin.fateyandroid.custom.listener.event.ChangeVolumeEvent;
import com.renvalin.fateyandroid.custom.listener.event.MoreRankingEvent;
import com.renvalin.fateyandroid.custom.listener.event.MoreStatusEvent;
import com.renvalin.fateyandroid.custom.view.CustomSwipeViewPager;
import com.renvalin.fateyandroid.custom.view.DialogFemaleDetail;
import com.renvalin.fateyandroid.custom.view.DialogMeaningFavorite;
import com.renvalin.fateyandroid.custom.view.FateyToolbar;
import com.renvalin.fateyandroid.custom.view.OptionFemaleDetailPopup;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.FemaleMemberData;
import com.renvalin.fateyandroid.data.network.model.GirlChatData;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.detail.FemaleDetailFragment;
import com.renvalin.fateyandroid.fragment.notification.NotificationItemFragment;
import com.renvalin.fateyandroid.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jp.wasabeef.blurry.Blurry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * As FemaleDetailFragment.OnLoadFemaleListener it retitles the toolbar when a page finishes
 * loading, and as the favorite dialog's close listener it shows the hidden favorite icon again.
 */
public class FemaleDetailActivity extends FemaleCallActivity implements FemaleDetailFragment.OnLoadFemaleListener, DialogMeaningFavorite.CloseClickListener {

    /**
     * Cap on list size for the status, ranking and blog load-more events; the broadcast path for
     * isFrom 111 is not limited by it.
     */
    private static final int MAX_STATUS_MEMBER = 100;

    private AudioManager mAudioManager;

    /**
     * Non-null exactly while registered; created from onCreate and released from onDestroy.
     */
    private BroadcastReceiver receiverUpdateMoreFemaleList;

    /**
     * Static buffer drained by the update receiver: its members are filtered, appended to
     * memberDatas, and then the buffer is cleared.
     */
    public static List<MemberData> cacheFemaleList = new ArrayList<>();

    private void registerReceiverUpdateMoreFemaleList() {
        // Keeps a repeated call from registering a second receiver, which would overwrite this
        // field and be left registered after unregisterReceiverUpdateMoreFemaleList.
        if (receiverUpdateMoreFemaleList != null) return;
        receiverUpdateMoreFemaleList = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An update with an empty buffer changes nothing, so a stray broadcast does not
                // redraw the pager.
                if (!cacheFemaleList.isEmpty()) {
                    // Ads and entries without a uid are dropped before appending;
                    // notifyDataSetChanged then tells the pager its page count changed.
                    memberDatas.addAll(removeAdvertising(cacheFemaleList));
                    femaleDetailAdapter.notifyDataSetChanged();
                    cacheFemaleList.clear();
                }
            }
        };
        // Listens for the update action; the request for more goes out under a different action in
        // sendBroadcastLoadMoreFemaleList.
        IntentFilter filter = new IntentFilter("com.renvalin.fateyandroid.action.UPDATE_MORE_FEMALE_LIST");
        registerReceiver(receiverUpdateMoreFemaleList, filter);
    }

    private void unregisterReceiverUpdateMoreFemaleList() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the null check plus the reset to null make a second call harmless.
        if (receiverUpdateMoreFemaleList == null) return;
        unregisterReceiver(receiverUpdateMoreFemaleList);
        receiverUpdateMoreFemaleList = null;
    }

    private void sendBroadcastLoadMoreFemaleList() {
        // Load-more request used only for isFrom 111, carrying this screen's category; the
        // receiver above consumes whatever sits in cacheFemaleList when the update action arrives.
        Intent intent = new Intent("com.renvalin.fateyandroid.action.LOAD_MORE_FEMALE_LIST");
        intent.putExtra("category", category);
        sendBroadcast(intent);
    }

    /**
     * The member list does not travel in the intent: it replaces the contents of the static
     * sTempMemberDatas, which initData copies and then clears. Only the category and the start
     * position "data2" go in the extras, so the position must be a valid index into listFemale.
     */
    public static Intent newInstance(Context context, String category, ArrayList<MemberData> listFemale, int position) {
        Intent intent = new Intent(context, FemaleDetailActivity.class);
        intent.putExtra("category", category);
        Bundle bundle = new Bundle();
        sTempMemberDatas.clear();
        sTempMemberDatas.addAll(listFemale);
        bundle.putInt("data2", position);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Removes from a copy while iterating the argument, because removing from the list being
     * iterated would throw ConcurrentModificationException for an ArrayList. Example: [A, ad, B
     * with null uid] yields [A], and the argument itself is left unchanged.
     */
    private static List<MemberData> removeAdvertising(List<MemberData> memberDatas) {
        List<MemberData> listFemale = new ArrayList<>();
        listFemale.addAll(memberDatas);
        for (MemberData member : memberDatas) {
            // A null uid is tested first, so isAdvertising is not asked for such entries;
            // remove(Object) drops the first element equal to the member.
            if (member.getUid() == null || member.isAdvertising()) {
                listFemale.remove(member);
            }
        }
        return listFemale;
    }

    /**
     * Source category from the launching intent; passed to the adapter, the load-more broadcast
     * and the status and ranking events.
     */
    private String category;

    /**
     * Handoff buffer between newInstance and initData; empty after initData consumes it, so a
     * recreated activity falls back to the saved-state list.
     */
    public static ArrayList<MemberData> sTempMemberDatas = new ArrayList<>();

    /**
     * Starts at construction time, so a tap within 450 ms of the activity being created is ignored
     * as well.
     */
    private long lastClickTime = System.currentTimeMillis();

    public ArrayList<MemberData> memberDatas = new ArrayList<>();

    private CustomSwipeViewPager vpFemaleDetail;
    private ImageView ivSwipeToRight;
    private ImageView ivSwipeToLeft;
    private FateyToolbar ftWomenDetail;
    private DialogFemaleDetail dialogBlocked;
    private DialogMeaningFavorite dialogMeaningFavorite;
    private FemaleDetailAdapter femaleDetailAdapter;

    /**
     * Page the activity treats as shown: set from "data2" in loadArgument and moved in
     * onPageSelected only after the previous page has been hidden.
     */
    private int currentIndex;
    private int currentPosition;
    /**
     * Last result of getSwipeType: 0 middle, 1 first page, 2 last page, 3 one page or none.
     */
    private int swipeType = 0;
    /**
     * Guards showDialogCheckBlocked against scheduling a second dialog.
     */
    private boolean isDialogCheckBlockedShowing = false;
    /**
     * Mirrors whether the option popup is open; flipped by menuToolbarClick, the touch-outside
     * callback and setOptionShowing.
     */
    private boolean isOptionShowing = false;
    /**
     * While true, onKeyDown swallows the back key.
     */
    private boolean isBlocking = false;
    /**
     * Set in onPause so that onResume forwards a resume to the fragment only after a real pause,
     * not on the first resume.
     */
    private boolean isPausedActivity = false;
    private RelativeLayout rlBlurFemaleDetail;
    private RelativeLayout rlDialog;
    /**
     * Origin code from the "is_from" extra, -1 when that extra is absent; onPageSelected compares
     * it against 111, 222, 333 and 444 to choose the load-more request.
     */
    public Integer isFrom;

    /**
     * Returned as "uid_list" by finish, and only when it has at least one entry.
     */
    public ArrayList<Long> uidList = new ArrayList<Long>();

    /**
     * Page fragment whose favorite icon the meaning dialog hides and onCloseDialog shows again.
     */
    FemaleDetailFragment currentFragmentCheckDialog;

    /**
     * Holds notification cards; addNotification inserts each new one at index 0, so the oldest
     * card ends up as the last child.
     */
    private RelativeLayout rlNotiLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // memberDatas is set at construction, so it is never null here. When sTempMemberDatas is
        // empty after recreation, initData keeps the list restored from the "data" key.
        if ((memberDatas == null || memberDatas.isEmpty()) && savedInstanceState != null && savedInstanceState.getParcelableArrayList("data") != null) {
            memberDatas.clear();
            memberDatas.addAll(savedInstanceState.getParcelableArrayList("data"));
        }
        super.onCreate(savedInstanceState);
        category = getIntent().getStringExtra("category");
        currentPosition = getIntent().getIntExtra("data2", 0);
        // Both registrations are undone in onDestroy; EventBus throws if one subscriber is
        // registered twice, so this runs once per instance.
        registerReceiverUpdateMoreFemaleList();
        EventBus.getDefault().register(this);

        // Only a first launch holds the enter transition back; a recreated activity has no
        // shared-element entrance pending.
        if (savedInstanceState == null) {
            postponeEnterTransition();
        }
    }

    /**
     * The enter callback is also consulted when the activity returns, so it maps the first
     * shared-element name to the large image of whatever page is current at that moment, not the
     * page the caller opened.
     */
    private void prepareSharedElementTransition() {
        Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.shared_element_transation);
        getWindow().setSharedElementEnterTransition(transition);
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                FemaleDetailFragment fragment = (FemaleDetailFragment) femaleDetailAdapter.instantiateItem(vpFemaleDetail, vpFemaleDetail.getCurrentItem());
                View view = fragment.getView();
                // Before the page's view exists nothing is remapped and the framework's own
                // mapping stays.
                if (view == null) {
                    return;
                }
                sharedElements.put(names.get(0), view.findViewById(R.id.sivLargeImage));
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before super so the list is part of the saved state; onCreate reads it back under
        // the same "data" key.
        outState.putParcelableArrayList("data", memberDatas);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Skipped on the first resume; after a pause the fragment at currentIndex gets its
        // listener set again and is told to resume.
        if(isPausedActivity) {
            isPausedActivity = false;
            if(vpFemaleDetail != null  && femaleDetailAdapter != null) {
                FemaleDetailFragment femaleDetailFragment = (FemaleDetailFragment) femaleDetailAdapter.instantiateItem(vpFemaleDetail, currentIndex);
                femaleDetailFragment.setOnLoadFemaleListener(this);
                femaleDetailFragment.onResumeActivity();
            }
        }
        super.onResume();

    }

    @Override
    protected void onPause() {
        // Any exception from the fragment is swallowed so super.onPause still runs; the framework
        // throws SuperNotCalledException when it is skipped.
        try {
            isPausedActivity = true;
            if (vpFemaleDetail != null && femaleDetailAdapter != null) {
                FemaleDetailFragment femaleDetailFragment = (FemaleDetailFragment) femaleDetailAdapter.instantiateItem(vpFemaleDetail, currentIndex);
                femaleDetailFragment.setOnLoadFemaleListener(this);
                femaleDetailFragment.onPauseActivity();
            }
        } catch (Exception e) {

        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiverUpdateMoreFemaleList();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_female_detail);
        applyStartAnimation();
        
        initToolbar();
        rlBlurFemaleDetail = findViewById(R.id.rlBlurFemaleDetail);
        rlDialog = findViewById(R.id.rlDialog);
        vpFemaleDetail = findViewById(R.id.vpFemaleDetail);
        ivSwipeToRight = findViewById(R.id.ivSwipeToRight);
        ivSwipeToRight.setVisibility(View.GONE);

        ivSwipeToLeft = findViewById(R.id.ivSwipeToLeft);
        ivSwipeToLeft.setVisibility(View.GONE);

        rlNotiLayout = findViewById(R.id.rl_notification_layout);

        initLoadingView(rlBlurFemaleDetail);
        setLayout(rlBlurFemaleDetail);
        // The pager gets its page listener here but no adapter yet; bindingViewPager attaches one
        // once the list is ready. Both swipe arrows stay hidden until showAnimationSwipe reveals
        // them.
        setupViewPager();
    }

    /**
     * Has a side effect: each call makes the dialog container visible before returning it.
     */
    public RelativeLayout getRlDialog(){
        rlDialog.setVisibility(View.VISIBLE);
        return rlDialog;
    }

    private void initToolbar() {

        ftWomenDetail = findViewById(R.id.ftWomenDetail);
        // Both buttons share lastClickTime through avoidDuplicateClick, so a back tap within 450
        // ms of a menu tap is dropped too.
        ftWomenDetail.showMenuButton()
                .setMenuOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (avoidDuplicateClick()) return;
                        menuToolbarClick();
                    }
                })
                .setBackOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (avoidDuplicateClick()) return;
                        onBackPressed();
                    }
                });
    }

    @Override
    public void initData() {
        // A worker thread posts the copy from sTempMemberDatas to the UI thread, where the pager
        // is bound right after it. If both lists are empty, the activity finishes instead of
        // binding an empty pager.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(sTempMemberDatas != null && !sTempMemberDatas.isEmpty()){
                            memberDatas.clear();
                            memberDatas.addAll(sTempMemberDatas);
                            // Cleared after copying so the next launch or a recreation does not
                            // reuse this list.
                            sTempMemberDatas.clear();
                        }
                        if (memberDatas != null && !memberDatas.isEmpty()) {
                            // Setup runs only with a non-empty list; loadArgument has to precede
                            // bindingViewPager because it sets currentIndex.
                            FemaleDetailActivity.super.initData();
                            loadArgument();
                            bindingViewPager();
                        }else{
                            // With no members finish runs without setting a result, because finish
                            // builds one only for a non-empty list.
                            finish();
                        }
                    }
                });
            }
        }).start();

        // Assigned at once on the calling thread, not inside the posted block.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns true to reject a tap within 450 ms of the last accepted one; rejected taps do not
     * move lastClickTime. Example: accepted at 1000, a tap at 1300 gives 300 and is rejected, a
     * tap at 1500 gives 500 and is accepted, making lastClickTime 1500.
     */
    private boolean avoidDuplicateClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 450L) return true;
        else {
            lastClickTime = currentTime;
            return false;
        }
    }

    /**
     * Starts the call at once, with no confirmation dialog, for the member at currentIndex.
     */
    public void callFemaleNotShowDialog(boolean isVideo) {
        call(new FemaleMemberData(memberDatas.get(currentIndex)), rlBlurFemaleDetail, isVideo);
    }

    public void callFemale(boolean isVideo) {
        // The listener reads memberDatas at currentIndex when it is clicked, not when the dialog
        // opens; the other listener slot is null.
        Utils.showCustomDialog(this,
                isVideo ?
                        getString(R.string.title_dialog_confirm_call_video)
                        : getString(R.string.title_dialog_confirm_call_voice),
                null,
                getString(R.string.btn_end_dialog_confirm_call),
                getString(R.string.btn_start_dialog_confirm_call),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        call(new FemaleMemberData(memberDatas.get(currentIndex)), rlBlurFemaleDetail, isVideo);

                    }
                }, null);
    }


    private void loadArgument() {
        Intent data = this.getIntent();

        // Without extras currentIndex stays 0 and isFrom stays null.
        if (data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            // MemberData
            currentIndex = bundle.getInt("data2");
            // Precondition: "data2" must index into memberDatas or get throws
            // IndexOutOfBoundsException; getInt gives 0 when the key is absent.
            MemberData member = memberDatas.get(currentIndex);
            // With -1 neither the broadcast branch nor any event branch in onPageSelected matches.
            isFrom = bundle.getInt("is_from", -1);
            // Setup toolbar
            setToolbarTitle(member.getHandle(), member.getRegion(), member.getAge());
        }
    }

    /**
     * The title is the handle followed by the formatted age and region; the span shrinks
     * everything after the handle except the last character. Example: with a 4-character handle
     * and a 13-character title, indices 4 to 11 get the small size and index 12 keeps the
     * toolbar's own size.
     */
    public void setToolbarTitle(String handle, String region, int age) {
        String mTextAge = String.valueOf(age);
        String title = handle + String.format(getResources().getString(R.string.title_age_female_detail), mTextAge, region);
        int handleNameLength = handle.length();
        int mTextLength = title.length();
        int sizeTextSmall = getResources().getDimensionPixelSize(R.dimen.txt_small);
        SpannableString spanStr = new SpannableString(title);
        spanStr.setSpan(new AbsoluteSizeSpan(sizeTextSmall), handleNameLength, mTextLength - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ftWomenDetail.setTitleBySpan(spanStr);
    }

    private void setupViewPager() {
        vpFemaleDetail.setOffscreenPageLimit(1);
        vpFemaleDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Published through a static field of MainActivity.
                MainActivity.realPosition = i;
                // currentIndex still names the page being left, so that fragment is hidden first
                // and the index moves only afterwards.
                FemaleDetailFragment femaleDetailFragment = (FemaleDetailFragment) femaleDetailAdapter.instantiateItem(vpFemaleDetail, currentIndex);
                femaleDetailFragment.setOnLoadFemaleListener(FemaleDetailActivity.this);
                femaleDetailFragment.setPageVisible(false, false);
                currentIndex = i;
                // show animation to swipe page left | right
                showAnimationSwipe(currentIndex);

                // Setup title
                MemberData member = memberDatas.get(i);
                setToolbarTitle(member.getHandle(), member.getRegion(), member.getAge());

                // The new page's fragment becomes the target of the meaning dialog and is then
                // marked visible.
                femaleDetailFragment = (FemaleDetailFragment) femaleDetailAdapter.instantiateItem(vpFemaleDetail, i);
                currentFragmentCheckDialog =  femaleDetailFragment;
                if (femaleDetailFragment.isNeedShowMeaningDialog()) {
                    showDialogMeaningFavorite();
                }
               femaleDetailFragment.setOnLoadFemaleListener(FemaleDetailActivity.this);
                femaleDetailFragment.setPageVisible(false, true);
                addFootPrint(member.getUid());
                // Fires only when the selected page is exactly three before the end. Example: with
                // 20 members selecting page 17 asks for more; once 10 more arrive the next trigger
                // is page 27.
                if (i == memberDatas.size() - 3) {
                    if(isFrom == 111){
                        sendBroadcastLoadMoreFemaleList();
                    }else if (memberDatas.size() < MAX_STATUS_MEMBER) {
                        if (isFrom == 444) {
                            EventBus.getDefault().post(new MoreStatusEvent(true, category));
                        } else if (isFrom == 222) {
                            EventBus.getDefault().post(new MoreRankingEvent(true, category));
                        } else if (isFrom == 333) {
                            EventBus.getDefault().post(new MoreRankingEvent(true, "BlogListFragment"));
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Image loads pause while the user drags and resume once the pager is idle; the
                // settling state changes nothing.
                if(state == ViewPager.SCROLL_STATE_DRAGGING){
                    Glide.with(FemaleDetailActivity.this.getBaseContext()).pauseRequests();
                }else if(state == ViewPager.SCROLL_STATE_IDLE) {
                    Glide.with(FemaleDetailActivity.this.getBaseContext()).resumeRequests();
                }
            }
        });
        // The shared-element callback reads femaleDetailAdapter, which exists only after
        // bindingViewPager has run.
        prepareSharedElementTransition();
    }

    private void bindingViewPager() {
        // Built only once the list is in memberDatas; the update receiver later grows the same
        // field and notifies this adapter.
        femaleDetailAdapter = new FemaleDetailAdapter(getSupportFragmentManager(), memberDatas, category);
        vpFemaleDetail.setAdapter(femaleDetailAdapter);
        vpFemaleDetail.setCurrentItem(currentIndex);
        // The pager reports no page selected for item 0, so that first page leaves her footprint here.
        if (vpFemaleDetail.getCurrentItem() == 0) addFootPrint(memberDatas.get(0).getUid());

        // show animation to swipe page left | right
        showAnimationSwipe(currentIndex);
        // The first page is shown with true as the first argument of setPageVisible, where
        // onPageSelected passes false.
        FemaleDetailFragment femaleDetailFragment = (FemaleDetailFragment) femaleDetailAdapter.instantiateItem(vpFemaleDetail, vpFemaleDetail.getCurrentItem());
        currentFragmentCheckDialog = femaleDetailFragment;
        femaleDetailFragment.setOnLoadFemaleListener(this);
        femaleDetailFragment.setPageVisible(true, true);
    }

    private void menuToolbarClick() {
        FemaleDetailFragment femaleDetailFragment = (FemaleDetailFragment) femaleDetailAdapter.instantiateItem(vpFemaleDetail, vpFemaleDetail.getCurrentItem());
        femaleDetailFragment.setOnLoadFemaleListener(this);
        // Opening the popup sets the flag at once; a second menu tap, a touch outside, or
        // setOptionShowing clears it.
        if(isOptionShowing == false) {
            isOptionShowing = true;
            femaleDetailFragment.showDialogOptionMenu(new OptionFemaleDetailPopup.OnTouchOutSideOptionListener() {
                @Override
                public void onTouchOutSide() {
                    isOptionShowing = false;
                }
            });
        }else{
            isOptionShowing = false;
            femaleDetailFragment.hiddenDialogOptionMenu();
        }
    }
    public void setOptionShowing(boolean optionShowing) {
        isOptionShowing = optionShowing;
    }

    public boolean isOptionShowing(){
        return isOptionShowing;
    }

    public void setBlocking(boolean blocking) {
        isBlocking = blocking;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While blocking, the back key is consumed and never reaches super, so onBackPressed does
        // not run.
        if (isBlocking &&
                keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        // The ratio is the stream level read as the key goes down. Example: level 5 of 15 posts
        // 0.333; up and down post the same event type.
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            EventBus.getDefault().post(new ChangeVolumeEvent((float) volume / maxVolume));
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            EventBus.getDefault().post(new ChangeVolumeEvent((float) volume / maxVolume));
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {


        super.onBackPressed();
    }

    @Override
    public void finish() {
        // With an empty list no result is set, since there is no current member to report.
        if(memberDatas != null && !memberDatas.isEmpty()) {
            // Set lastUid to result
            Intent data = new Intent();
            // The caller receives the uid of the page shown last.
            data.putExtra("lastUid", memberDatas.get(currentIndex).getUid());
            if(uidList != null && uidList.size() > 0) {
                data.putExtra("uid_list", uidList);
            }
            setResult(RESULT_OK, data);
        }
        super.finish();
        applyFinishAnimation();
    }

    public boolean isDialogCheckBlockedShowing() {
        return isDialogCheckBlockedShowing;
    }

    public void showDialogCheckBlocked(String handle) {
        // The flag is set before the 100 ms delay, so calls within that window do not schedule a
        // second dialog; it is not reset here because closing the dialog ends the activity.
        if (!isDialogCheckBlockedShowing) {
            isDialogCheckBlockedShowing = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The blur goes on first, then the dialog is built inside the container that
                    // getRlDialog makes visible.
                    showBlur();
                    String title = FemaleDetailActivity.this.getResources().getString(R.string.msg_check_blocked_female_detail);
                    String btnLabel = FemaleDetailActivity.this.getResources().getString(R.string.close_check_blocked_female_detail);
                    dialogBlocked = new DialogFemaleDetail();
                    dialogBlocked.init(getRlDialog(), FemaleDetailActivity.this.getBaseContext(), null, title, null, btnLabel)
                            .setCancelClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (avoidDuplicateClick()) return;
                                    closeDialogCheckBlocked();
                                }
                            });
                }
            }, 100);
        }
    }

    public void closeDialogCheckBlocked() {
        // The RESULT_OK set here is replaced in finish by a result carrying lastUid whenever
        // memberDatas is not empty.
        dialogBlocked.dismiss();
        hiddenBlur();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Example with 5 members: page 0 gives 1, page 4 gives 2, page 2 gives 0; with one member or
     * none the result is 3.
     */
    private int getSwipeType(int i) {
        if ((memberDatas.size()) <= 1) {
            return 3;
        } else if (i == 0) {
            return 1;
        } else if (i == (memberDatas.size()) - 1) {
            return 2;
        } else {
            return 0;
        }
    }

    private void showAnimationSwipe(int i) {
        swipeType = getSwipeType(i);
        if(ivSwipeToLeft != null && ivSwipeToRight != null) {
            // Type 1 hides the right arrow and animates the left, type 2 does the reverse, type 0
            // animates both; type 3 leaves both arrows as they are.
            if (swipeType == 1) {
                ivSwipeToRight.clearAnimation();
                ivSwipeToRight.setVisibility(View.GONE);
                setupAnimationSwipe(ivSwipeToLeft);
            } else if (swipeType == 2) {
                ivSwipeToLeft.clearAnimation();
                ivSwipeToLeft.setVisibility(View.GONE);
                setupAnimationSwipe(ivSwipeToRight);
            } else if (swipeType == 0) {
                setupAnimationSwipe(ivSwipeToRight);
                setupAnimationSwipe(ivSwipeToLeft);
            }
        }
    }

    private void setupAnimationSwipe(final ImageView imageView) {
        // Clearing first restarts the fade when pages change quickly; the fade-out listener hides
        // the arrow once it ends, so the arrow shows only briefly.
        imageView.clearAnimation();
        imageView.setVisibility(View.VISIBLE);
        Animation fadeIn = AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.fade_in);
        fadeIn.setDuration(1000);

        Animation fadeOut = AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.fade_out);
        fadeOut.setStartOffset(1000);
        fadeOut.setDuration(1000);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.clearAnimation();
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // false lets each child keep its own interpolator instead of sharing the set's.
        AnimationSet animation = new AnimationSet(false);
        animation.setStartOffset(500);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);

        imageView.setAnimation(animation);
    }

    @Override
    public void showBlur() {
        // Lays a blurred, white-tinted overlay on rlBlurFemaleDetail: the image is sampled down by
        // 5, blurred off the UI thread and faded in over 300 ms. hiddenBlur removes it.
        Blurry.with(this)
                .sampling(5)
                .color(Color.argb(150, 255, 255, 255))
                .async()
                .animate(300)
                .onto(rlBlurFemaleDetail);
    }

    @Override
    public void hiddenBlur() {
        // delete preview blur
        Blurry.delete(rlBlurFemaleDetail);
    }

    public void showBlurOption() {
        // Lighter variant placed on the pager itself, paired with hiddenBlurOption, which removes
        // it from the same view.
        Blurry.with(this)
                .sampling(2)
                .color(Color.argb(30, 255, 255, 255))
                .async()
                .animate(100)
                .onto(vpFemaleDetail);
    }

    public void hiddenBlurOption() {
        // delete preview blur
        Blurry.delete(vpFemaleDetail);
    }

    public void allowSwipeView(CustomSwipeViewPager.SwipeDirection direction) {
        // Lets a page restrict which way the pager can be swiped.
        vpFemaleDetail.setAllowedSwipeDirection(direction);
    }

    @Override
    public void loadFemaleSuccess(MemberData memberData) {
        // The toolbar follows the member data the fragment reports, which may differ from the list
        // entry.
        setToolbarTitle(memberData.getHandle(), memberData.getRegion(), memberData.getAge());
    }

    /***************
     * add FootPrint
     **************/
    private void addFootPrint(final Long uid) {
        // Without a stored token the footprint is skipped silently.
        String accessToken = Prefs.getInstance(this).getAccessToken();
        if (accessToken == null) {
            return;
        }
        ApiManager.getInstance(this).addTrackerRequest(accessToken, uid, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onSuccess(ApiResponse<ResponseData> data) {
            }

            @Override
            public void onAccessTokenInvalid() {
                // Retries with the token read again from Prefs; success, network errors and server
                // errors are all ignored.
                addFootPrint(uid);
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onErrorFromServer(int code, String msg) {

            }
        });
    }

    /**
     * Set on the first call to showDialogMeaningFavorite, even when the preference suppresses the
     * dialog, so the check runs once until setShow(false).
     */
    private boolean isShow;

    public void setShow(boolean show) {
        isShow = show;
    }

    public void showDialogMeaningFavorite() {
        if(isShow){
            return;
        }
        isShow = true;
        if(Prefs.getInstance(FemaleDetailActivity.this).getCheckShowDialogMeaningFavorite()) {
            return;
        }
        // The icon is hidden only when the dialog is about to show; onCloseDialog brings it back.
        currentFragmentCheckDialog.hideIconFavorite();
        // One dialog instance is reused, and isAdded keeps it from being added to the fragment
        // manager twice.
        if (dialogMeaningFavorite == null) {
            dialogMeaningFavorite = new DialogMeaningFavorite();
            dialogMeaningFavorite.setCallback(this);
        }
        if (!dialogMeaningFavorite.isAdded()) {
            dialogMeaningFavorite.show(getSupportFragmentManager(), DialogMeaningFavorite.TAG);
        }
    }

    public int getCurrentPage() {
        // Returns 0 until initView has found the pager.
        if (vpFemaleDetail == null) {
            return 0;
        }
        return vpFemaleDetail.getCurrentItem();
    }

    @Override
    public void onCloseDialog() {
        if(currentFragmentCheckDialog != null){
            currentFragmentCheckDialog.showIconFavorite();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each result to every fragment the support manager holds, whichever one started
        // the request.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * With EventBus's default thread mode this runs on the posting thread; since it changes views,
     * posts must come from the main thread.
     */
    @Subscribe
    public void onMessageEvent(String param) {
        receiveMessage(param);
    }

    private void receiveMessage(String param){
        // The string is parsed as JSON into GirlChatData.
        Gson gson = new Gson();
        GirlChatData mMessage = gson.fromJson(param, GirlChatData.class);
        // The oldest card is trimmed before the kind is checked. Example: with three cards, a
        // 999999 message removes the oldest and adds nothing, leaving two.
        if(rlNotiLayout.getChildCount() == 3){
            removeNotification();
        }
        if(mMessage.getMesKind() == 999999) {
            //Do not show any notification
        }else {
            addNotification(mMessage);
        }
    }

    private void addNotification(GirlChatData girlChatData){
        //Temporary view
        LinearLayout notiTempLayout = new LinearLayout(this);
        notiTempLayout.setOrientation(LinearLayout.VERTICAL);

        Long timeCurrent = System.currentTimeMillis();
        // Every container gets its own generated id. The timestamp tag is what removeNotiAt matches.
        notiTempLayout.setId(View.generateViewId());
        notiTempLayout.setTag(timeCurrent);

        // The commit executes later, after addView below has put the container in the hierarchy,
        // so the fragment finds its container id; commitAllowingStateLoss avoids an exception once
        // state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .add(notiTempLayout.getId(), NotificationItemFragment.newInstance(FemaleDetailActivity.this,
                        girlChatData.getThumbnail(), girlChatData.getHandle(), girlChatData.getUid(), timeCurrent), "Message notification")
                .commitAllowingStateLoss();
        // Index 0 puts the newest card first, so removeNotification can treat the last child as
        // the oldest.
        rlNotiLayout.addView(notiTempLayout, 0);
    }

    private void removeNotification(){
        if(rlNotiLayout.getChildCount() > 0){
            // Pending adds run first, so the oldest card's fragment is in its container when that
            // container goes.
            getSupportFragmentManager().executePendingTransactions();
            // Its fragment is looked up by the container's id and removed before the view itself
            // goes.
            View oldest = rlNotiLayout.getChildAt(rlNotiLayout.getChildCount()-1);
            Fragment fragment = getSupportFragmentManager().findFragmentById(oldest.getId());
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            rlNotiLayout.removeViewAt(rlNotiLayout.getChildCount()-1);
        }
    }

    /**
     * @param tag: time
     * You can use this tag to find any child view inside RelativeLayout
     */

    public void removeNotiAt(Long tag){
        // Compares with Objects.equals, so boxed Long tags match by value rather than by identity.
        if(rlNotiLayout.getChildCount() > 0){
            for(int i =0; i<rlNotiLayout.getChildCount(); i++){
                if(Objects.equals(rlNotiLayout.getChildAt(i).getTag(), tag)) {
                    rlNotiLayout.removeViewAt(i);
                }
            }
        }
    }
}
