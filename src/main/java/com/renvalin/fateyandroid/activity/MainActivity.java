/*
 * Hosts the app's main screen: a ViewPager that cannot be swiped, with one fragment per tab,
 * driven by a custom bottom bar and per-tab top bars. The tab layout depends on the adult flag in
 * Prefs: six tabs with a video tab at index 2, or five without it. The TAB_ indices, the fragment
 * list and the page titles must stay in the same order. At creation it opens a Socket.IO
 * connection that joins a channel room; pushed messages are reposted through EventBus and shown as
 * stacked in-app notification views. It also stores the FCM token and registers it for push and
 * Twilio voice. On every resume it reads the user's data, updates the unread badges and can start
 * a chain of popups: favorite wizard, notices, login bonus, SMS bonus and the special-point
 * campaign dialog. Intents and Firebase dynamic links are routed to tabs or other activities.
 */
package com.renvalin.fateyandroid.activity;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.about.BuyPointMethodActivity;
import com.renvalin.fateyandroid.activity.webview.CreditRegisterActivity;
import com.renvalin.fateyandroid.custom.adapter.BaseHomeTabAdapter;
import com.renvalin.fateyandroid.custom.adapter.NoticeAdapter;
import com.renvalin.fateyandroid.custom.listener.BottomNavigationViewBehavior;
import com.renvalin.fateyandroid.custom.listener.event.BackPressedEvent;
import com.renvalin.fateyandroid.custom.listener.event.HideFavoriteWizardEvent;
import com.renvalin.fateyandroid.custom.listener.event.NewMessageEvent;
import com.renvalin.fateyandroid.custom.listener.event.ShowDialogCamMicDenied;
import com.renvalin.fateyandroid.custom.model.SettingModel;
import com.renvalin.fateyandroid.custom.view.DialogBuilder;
import com.renvalin.fateyandroid.custom.view.DialogConfirmPermission;
import com.renvalin.fateyandroid.custom.view.DialogEventApp;
import com.renvalin.fateyandroid.custom.view.DialogLoginBonus;
import com.renvalin.fateyandroid.custom.view.DialogPointBack;
import com.renvalin.fateyandroid.custom.view.DialogSpecialPoint;
import com.renvalin.fateyandroid.custom.view.NonSwipeableViewPager;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiMetaResponse;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.model.CLoginValue;
import com.renvalin.fateyandroid.data.network.model.CallTimeData;
import com.renvalin.fateyandroid.data.network.model.EventApp;
import com.renvalin.fateyandroid.data.network.model.FemaleMemberData;
import com.renvalin.fateyandroid.data.network.model.GirlChatData;
import com.renvalin.fateyandroid.data.network.model.InformationData;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.data.network.model.MyData;
import com.renvalin.fateyandroid.data.network.model.PointBack;
import com.renvalin.fateyandroid.data.network.model.PointData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.network.model.TwilioToken;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.MyPageFragment;
import com.renvalin.fateyandroid.fragment.blog.BlogContentFragment;
import com.renvalin.fateyandroid.fragment.femalelist.FemaleListFragment;
import com.renvalin.fateyandroid.fragment.footprint.FootprintListFragment;
import com.renvalin.fateyandroid.fragment.gallery.MyGalleryFragment;
import com.renvalin.fateyandroid.fragment.movie.MovieAdultCurrentFragment;
import com.renvalin.fateyandroid.fragment.notification.NotificationItemFragment;
import com.renvalin.fateyandroid.fragment.ranking.RankingFragment;
import com.renvalin.fateyandroid.fragment.talk.TalkListCategoryFragment;
import com.renvalin.fateyandroid.twilio.base.dialog.BaseDialog;
import com.renvalin.fateyandroid.twilio.model.VideoSettingResponse;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.Define;
import com.renvalin.fateyandroid.utils.FragmentUtil;
import com.renvalin.fateyandroid.utils.RLog;
import com.renvalin.fateyandroid.utils.StringUtil;
import com.renvalin.fateyandroid.utils.Utils;
import com.twilio.voice.RegistrationException;
import com.twilio.voice.RegistrationListener;
import com.twilio.voice.Voice;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.blurry.Blurry;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import timber.log.Timber;

/**
 * Besides tab clicks, this activity receives callbacks from the permission confirm dialog, the
 * login bonus dialog and the special-point dialog. It also subscribes to EventBus events,
 * registered in initData and unregistered in onDestroy.
 */
public class MainActivity extends BaseAppCompatActivity implements View.OnClickListener, DialogConfirmPermission.ConfirmPermissionListener,
        DialogLoginBonus.OnReceivePointsListener, DialogSpecialPoint.OnClickListener {

    /**
     * Broadcast action handled by mUpdateReceiver. When it arrives, the pager jumps to page index
     * 3 unless that page is already current.
     */
    public static final String ACTION_BLOCK_LIST_BACK = "com.rikkeisotf.fetayaandroid.action.back.blocklist";
    private static final String TAG = "MainActivity";
    /**
     * Values stored as the tag of rlBottomAlert by the two alert methods. onClick reads the tag
     * back to decide whether a tap opens the point purchase page or the SMS free-point page.
     */
    private static final int ALERT_LOGIN = 1;
    private static final int ALERT_SMS = 2;
    /** The free-point type of the SMS verification bonus (PUT freepts). */
    private static final String SMS_BONUS_TYPE = "sms";
    /**
     * Timings in milliseconds for the bottom alert: it slides up over ALERT_ANIM_DURATION, stays
     * up for ALERT_VISIBLE_TIME, then slides back down over ALERT_ANIM_DURATION.
     */
    private static final int ALERT_VISIBLE_TIME = 2000;
    private static final int ALERT_ANIM_DURATION = 400;
    /**
     * Duration of the information popup's scale and fade animations. onClick also adds 250 to it
     * to get its 450 ms debounce window.
     */
    private static final int POPUP_ANIM_DURATION = 200;
    public static final String FIREBASE_DYNAMIC_LINKS = "Firebase Dynamic Links";
    private final long lastClickTime = System.currentTimeMillis();
    /**
     * Campaign windows in seconds, not milliseconds, because they are compared with lifeTime,
     * which is derived from System.currentTimeMillis() / 1000. TIME_24H is 86400, TIME_30M is 1800
     * and TIME_72H is 259200.
     */
    private static final long TIME_24H = 60 * 60 * 24;
    private static final long TIME_30M = 60 * 30;
    private static final long TIME_72H = TIME_24H * 3;
    private static final String SPECIAL_DIALOG = "SPECIAL_POINT_DIALOG";
    /**
     * Toolbar titles indexed by tab index. initPageTitles must add them in the same order as
     * initFragments adds fragments and setUpBottomBar assigns TAB_ indices, or the wrong title is
     * shown.
     */
    private final List<String> pageTitles = new ArrayList<>();
    /**
     * Index of the selected tab. It is -1 before the first selection and while the ranking page is
     * shown, so the next setCurrentPage call always performs a full switch rather than a refresh.
     */
    private int currentPageIndex = -1;

    private static final int REQUEST_CODE_FAVOR_WIZARD = 1;
    private static final int REQUEST_CODE_TALK_DETAIL = 2;
    private static final int REQUEST_CODE_CALL_WAITING_SETTING = 3;
    /**
     * While a fragment with this tag is present, back presses are posted as a BackPressedEvent
     * instead of popping the back stack or counting toward quitting.
     */
    private static final String VIEW_MY_GALLERY_TAG = "ViewMyGalleryFragment";
    private static final int MOKOFURI_PURCHASED_TAB = 1;
    private FemaleMemberData femaleMemberData;
    /**
     * Tab indices assigned by setUpBottomBar. Without the adult flag TAB_VIDEO is never assigned
     * and stays 0, the same as TAB_FEMALE. Any test against TAB_VIDEO must therefore also check
     * isAdult or come after the TAB_FEMALE test.
     */
    private int TAB_VIDEO;
    private int TAB_FOOTPRINT;
    private int TAB_TALK;
    private int TAB_BLOG;
    private int TAB_MYPAGE;
    private BaseHomeTabAdapter adapter;
    private NonSwipeableViewPager viewPager;
    private BottomNavigationView bottomNavigationView;
    /**
     * Bottom bar icons indexed by tab index. There are six entries in the adult layout and five
     * otherwise, and the length also sets the pager's off-screen page limit.
     */
    private ImageView[] ivBottomBarIcons;
    private ImageView ivBottomAvatar;
    private ImageView ivBadgeAvatar;
    private ImageView ivBottomAlertIcon;
    private TextView tvBottomAlertMessage;
    private ImageView ivBottomAlertArrow;
    private TextView tvInformationPopupClose;
    private RecyclerView rvInformations;
    private RelativeLayout rlInformationPopup;
    private ImageView imgEventApp;
    private TextView tvTalkListUnreadBadge;
    private TextView tvFootListUnreadBadge;
    private RelativeLayout rlBottomAlert;
    private CLoginValue cLoginValue;
    private EventApp eventApp;
    private RelativeLayout rlMain;
    private List<InformationData> informationDataList;
    private NoticeAdapter adapterInformation;
    private MovieAdultCurrentFragment movieAdultCurrentFragment;
    private DialogSpecialPoint dialogSpecialPoint;
    /**
     * Set once the special-point dialog has been shown, so getUserLifeTime does not show it a
     * second time in this activity instance.
     */
    private boolean isShowedSpecialPointDialog = false;
    /**
     * Guards getUserLifeTime so the account-age check is not repeated on every checkShowLoginBonus
     * call.
     */
    private boolean isGetUserLifeTime = false;
    /**
     * Seconds since the user joined, computed in getUserLifeTime. It is compared with the campaign
     * windows to get the remaining time.
     */
    private long lifeTime;
    private boolean isAdult;
    /**
     * Gate for dialogPermissionisDismiss: notices are fetched there only while this is false.
     * initView sets it to true.
     */
    private boolean hasDialogAppPermission;
    private BlogContentFragment blogContentFragment;
    private DialogPointBack dialogPointBack;

    private AppBarLayout appBarLayout;
    /**
     * App flag from Prefs. A value of 2 is treated as review mode: the ranking button, the event
     * banner and the point-back dialog stay hidden.
     */
    private int appFlag;
    private FemaleListFragment femaleListFragment;
    private TalkListCategoryFragment talkListFragment;
    private MyPageFragment myPageFragment;
    private FootprintListFragment footprintListFragment;
    private LinearLayout lnFemaleTopBar;
    private LinearLayout lnTalkListTopBar;
    private LinearLayout lnFootprintTopBar;
    private LinearLayout lnRankingTopBar;
    private LinearLayout lnMovieTopBar;
    private LinearLayout lnBlogTopBar;
    private TextView tvRanking;
    private TextView tvTabVideo;
    private LinearLayout llRanking;
    private LinearLayout llTabBarAdult;
    private TextView tvTabBlog;
    private ImageView ivNewBlog;
    private ImageView ivNewFace;
    private ImageView ivWaitingTalk;
    /**
     * Value of the "from_register_to_main" extra, or "" if the extra is missing. The value
     * "FIRST_LOGIN" makes readMyData run the bonus checks on every resume instead of the one-time
     * wizard check.
     */
    private String isFrom = "";
    private LinearLayout llTabLayoutNonAdult;
    private LinearLayout lnNewFace;
    private LinearLayout lnWaitingTalk;
    public static String category;
    public static int realPosition;
    public static List<MemberData> femaleListNoAdvertising;
    private TextView tvAllFemale;
    /**
     * The in-flight member request. Keeping it lets the token-refresh retry in getFemaleData
     * cancel it before issuing a new one.
     */
    private Call callReadFemaleMember;
    private Socket socket;

    /**
     * Index of the first tab, 0 in both layouts. It is the fallback page after state restore and
     * the target of most deep links.
     */
    public int TAB_FEMALE;
    /**
     * Latest user data from readMyData, null until the first successful response. The favorite
     * wizard, login bonus and campaign checks all return early or skip while it is null.
     */
    public MyData myData;

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the block-list action is registered for this receiver in initData, but the
            // action is still compared before acting.
            if (intent.getAction().equals(ACTION_BLOCK_LIST_BACK)) {
                // This is the literal 3, not a TAB_ constant. It is TAB_BLOG in the adult layout
                // and TAB_FOOTPRINT otherwise. Passing true asks for a refresh if that page is
                // already current, but the guard skips that case.
                if (currentPageIndex != 3) {
                    setCurrentPage(3, true, false);
                }
            }
        }
    };
    private static final String[] DNS_SERVERS = {"8.8.8.8", "8.8.4.4"};
    private DialogConfirmPermission dialogConfirmPermission;
    private DialogBuilder.ConfirmDialog confirmDialog;
    private DialogBuilder.NoticeDialog noticeDialog;

    /**
     * Static, so the 450 ms debounce in onClick is shared across all MainActivity instances. It
     * starts at class-load time, so clicks within 450 ms of that moment are ignored.
     */
    public static long mLastClickTime = System.currentTimeMillis();
    /**
     * Static flag set in onResume and cleared in onPause. Network callbacks check it so that
     * dialogs and the favorite wizard are not started while the activity is in the background.
     */
    private static boolean isInForeground = false;

    /**
     * Attached to the slide-down animation of the login bonus alert. When the alert has gone, the
     * chain moves on to the SMS bonus check.
     */
    private final Animator.AnimatorListener hideLoginBonusListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            checkSmsFreeBonus();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Attached to the slide-down animation of the SMS bonus alert. When the alert has gone, the
     * chain moves on to its final step, checkAndShowAlertNotifySetting.
     */
    private final Animator.AnimatorListener hideSmsBonusListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            checkAndShowAlertNotifySetting();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };
    /**
     * Container for in-app message notifications. receiveMessage keeps at most three children: new
     * ones are inserted at index 0, and the last child is removed when three are present.
     */
    public RelativeLayout rlNotiLayout;
    /**
     * Gender code sent with the settings request in getSettings.
     */
    private static final String GENDER = "w";
    private Dialog confirmNotification;

    /**
     * Popup types read from the first entry of myData.getPopup(). Type 1 selects the 30-minute
     * campaign and type 2 the 72-hour campaign.
     */
    private static final int POPUP_30P_ENABLED_SETTING = 1;
    private static final int POPUP_72H_ENABLED_SETTING = 2;
    private static final String NOTI_LAYOUT_TAG = "Message notification";
    /**
     * Every notification container gets this same view id. It is the container id given to the
     * fragment transaction in addNoti.
     */
    private static final int NOTI_LAYOUT_ID = 22440077;

    /**
     * Window in milliseconds after a first back press during which a second back press finishes
     * the activity.
     */
    private static final int TOAST_LENGTH_SHORT_TIME = 3000;
    /**
     * Created during construction on the main thread, so its Looper is the main one. doLastBack
     * uses it to clear the quit flag after the window.
     */
    private final Handler handler = new Handler();

    /**
     * Socket.IO calls listeners on its own thread. The handler moves to the UI thread and then
     * joins the room named in Prefs.
     */
    private final Emitter.Listener onConnectSocket = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RLog.i("SOCKET connected.");
                    connectRoom();
                }
            });
        }
    };

    /**
     * Shared by the disconnect, connect-error and connect-timeout events. It does nothing, so none
     * of those events changes the UI or joins a room.
     */
    private final Emitter.Listener onErrorSocket = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

        }
    };

    /**
     * The payload, args[0], is posted to EventBus as a plain String, which onMessageEvent turns
     * into a notification view. A NewMessageEvent follows for other subscribers. Posting from the
     * UI thread means default-mode subscribers also run there.
     */
    private final Emitter.Listener onPushMessageSocket = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RLog.i("SOCKET pushMessage." + args[0].toString());
                    EventBus.getDefault().post(args[0].toString());
                    EventBus.getDefault().post(new NewMessageEvent());
                }
            });
        }
    };

    /**
     * Posted when the favorite wizard closes. Removing the blur first matters, because the login
     * bonus dialog opened next would otherwise sit over a blurred screen.
     */
    @Subscribe
    public void onHideFavoriteWizard(HideFavoriteWizardEvent event){
        // the blur showFavoriteWizard laid under the wizard goes with it
        Blurry.delete(rlMain);
        checkShowLoginBonus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The socket is opened before any deep-link handling, so pushed messages can arrive while
        // the first page is still being set up.
        super.onCreate(savedInstanceState);
        initSocket();
        if (getIntent() != null) {
            // Deep links from the launch intent are handled 1000 ms after creation on a
            // main-thread Handler. Intents delivered later through onNewIntent are handled in
            // onResume instead.
            new Handler().postDelayed(() -> {
                Intent intent = getIntent();
                parseIntent(intent);
                parseDynamicLinks(intent);
            }, 1000);
        }
        getTokenToPrefrence();
    }

    /**
     * Fetches the FCM token asynchronously and only stores it in Prefs. updateToken() reads it
     * from there and does nothing while it is empty, so push registration relies on this finishing
     * first.
     */
    private void getTokenToPrefrence() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Timber.tag(TAG).w(task.getException(), "Fetching FCM registration token failed");
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        Prefs.getInstance(getApplicationContext()).setDeviceToken(token);
                        Timber.tag(TAG).d("FCM get token");
                    }
                });
    }

    /**
     * Resolves a Firebase dynamic link from the intent. The only link acted on is one equal to the
     * credit-registration string resource, which opens CreditRegisterActivity. Other links are
     * only logged.
     */
    private void parseDynamicLinks(Intent intent) {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    Uri deepLink = null;
                    if (pendingDynamicLinkData != null) {
                        deepLink = pendingDynamicLinkData.getLink();
                    }
                    if (deepLink != null) {
                        Log.d(FIREBASE_DYNAMIC_LINKS, deepLink.toString());
                        if (deepLink.toString().equals(getResources().getString(R.string.fatey_fb_dynamic_links_credit_regist_full))){
                            startActivity(new Intent(MainActivity.this, CreditRegisterActivity.class));
                        }
                    }
                });

    }

    @Override
    public void initView() {
        // The content view must be set before any findViewById below. The transition override
        // gives the main screen the same fade used around the favorite wizard.
        setContentView(R.layout.activity_main);
        overridePendingTransition(R.anim.favor_wizard_fade_out, R.anim.favor_wizard_fade_in);

        // The root layout is passed to the base class as the host for the loading view shown by
        // showLoadingDialog.
        initLoadingView((RelativeLayout) findViewById(R.id.main_activity_layout));
        rlMain = findViewById(R.id.rlBoundMainLayout);
        viewPager = findViewById(R.id.baseViewPager);

        LinearLayout lnFemaleList = findViewById(R.id.lnBottomBarListFemale);
        RelativeLayout lnTalkList = findViewById(R.id.lnBottomBarListTalk);
        LinearLayout lnBlog = findViewById(R.id.lnBottomBarBlog);
        LinearLayout lnMovie = findViewById(R.id.lnBottomBarMovieAdultCurrent);
        RelativeLayout lnFootList = findViewById(R.id.lnBottomBarListFootprint);
        RelativeLayout rlMyPage = findViewById(R.id.rlBottomBarMyPage);
        ivBottomAvatar = findViewById(R.id.ivBottomBarAvatar);
        ivBadgeAvatar = findViewById(R.id.ivBadgeAvatar);
        rlBottomAlert = findViewById(R.id.rlBottomAlert);
        ivBottomAlertIcon = findViewById(R.id.ivBottomAlertIcon);
        tvBottomAlertMessage = findViewById(R.id.tvBottomAlertMessage);
        ivBottomAlertArrow = findViewById(R.id.ivBottomAlertArrow);

        tvInformationPopupClose = findViewById(R.id.ivInformationPopupClose);
        rvInformations = findViewById(R.id.rvInformations);
        rlInformationPopup = findViewById(R.id.rlInformationPopup);
        tvTalkListUnreadBadge = findViewById(R.id.ivBottomBarTalkListBadge);
        tvFootListUnreadBadge = findViewById(R.id.ivBottomBarFootListBadge);
        imgEventApp = findViewById(R.id.imgEventApp);
        appBarLayout = findViewById(R.id.app_bar_layout);
        ivNewBlog = findViewById(R.id.iv_new_blog);
        tvRanking = findViewById(R.id.tvRanking);
        tvTabVideo = findViewById(R.id.tvTabVideo);
        tvTabBlog = findViewById(R.id.tvTabBlog);
        llRanking = findViewById(R.id.llRanking);
        llTabBarAdult = findViewById(R.id.llTabBarAdult);
        lnWaitingTalk = findViewById(R.id.lnWaitingTalk);
        tvAllFemale = findViewById(R.id.tvAllFemale);
        lnNewFace = findViewById(R.id.lnNewFace);
        ivNewFace = findViewById(R.id.ivNewFace);
        ivWaitingTalk = findViewById(R.id.ivWaitingTalk);
        llTabLayoutNonAdult = findViewById(R.id.llTabLayoutNonAdult);

        LinearLayout lnBottomBar = findViewById(R.id.lnBottomBar);
        isAdult = Prefs.getInstance(this).getAdult();
        // Assigns the TAB_ indices and the icon array before anything reads them. The weight sum
        // then matches the number of visible bottom bar items: six with the movie item, five
        // without.
        setUpBottomBar(isAdult);
        if (isAdult) {
            lnBottomBar.setWeightSum(6);
            lnMovie.setVisibility(View.VISIBLE);
        } else {
            lnBottomBar.setWeightSum(5);
            lnMovie.setVisibility(View.GONE);
        }

        // Cached once here. setCurrentPage and getEventApp read the same flag again from Prefs
        // rather than using this field.
        appFlag = Prefs.getInstance(this).getAppFlag();

        lnFemaleList.setOnClickListener(this);
        lnTalkList.setOnClickListener(this);
        lnBlog.setOnClickListener(this);
        lnMovie.setOnClickListener(this);
        lnFootList.setOnClickListener(this);
        rlMyPage.setOnClickListener(this);
        imgEventApp.setOnClickListener(this);
        tvRanking.setOnClickListener(this);
        tvTabVideo.setOnClickListener(this);
        tvTabBlog.setOnClickListener(this);
        ivNewBlog.setOnClickListener(this);
        tvInformationPopupClose.setOnClickListener(this);
        imgEventApp.setOnClickListener(this);


        // Keeps every tab's fragment alive. setCurrentPage calls methods on fragments of tabs that
        // are not shown, such as myDataRefresh or goToBlogTab, so those fragments must not be
        // destroyed.
        viewPager.setOffscreenPageLimit(ivBottomBarIcons.length);

        bottomNavigationView = findViewById(R.id.bottom_nav);
        // Installs a behavior that moves the bottom bar as content scrolls. setCurrentPage resets
        // its translation to 0 so a new tab always starts with the bar visible.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomNavigationView.getLayoutParams();
        layoutParams.setBehavior(new BottomNavigationViewBehavior(this, null));

        hasDialogAppPermission = true;

        // The top bars must be looked up before the first setCurrentPage call, because that method
        // hides and shows them.
        initTabbar();
        rlNotiLayout = findViewById(R.id.rl_notification_layout);
        setLayoutTabBar(isAdult);
    }

    /**
     * Fills the TAB_ indices and the icon array for the layout. Adult: female 0, talk 1, video 2,
     * blog 3, footprint 4, my page 5. Otherwise: female 0, talk 1, blog 2, footprint 3, my page 4.
     * This order must match initFragments and initPageTitles.
     */
    private void setUpBottomBar(boolean isAdult) {
        if (isAdult) {
            TAB_FEMALE = 0;
            TAB_TALK = 1;
            TAB_BLOG = 3;
            TAB_VIDEO = 2;
            TAB_FOOTPRINT = 4;
            TAB_MYPAGE = 5;
            ivBottomBarIcons = new ImageView[6];
            ivBottomBarIcons[TAB_FEMALE] = findViewById(R.id.ivBottomBarFemaleList);
            ivBottomBarIcons[TAB_TALK] = findViewById(R.id.ivBottomBarTalkList);
            ivBottomBarIcons[TAB_BLOG] = findViewById(R.id.ivBottomBarBlog);
            ivBottomBarIcons[TAB_VIDEO] = findViewById(R.id.ivBottomBarMovieAdultCurrent);
            ivBottomBarIcons[TAB_FOOTPRINT] = findViewById(R.id.ivBottomBarFootList);
            ivBottomBarIcons[TAB_MYPAGE] = findViewById(R.id.ivBottomBarMyPage);
        } else {
            TAB_FEMALE = 0;
            TAB_TALK = 1;
            TAB_BLOG = 2;
            TAB_FOOTPRINT = 3;
            TAB_MYPAGE = 4;
            ivBottomBarIcons = new ImageView[5];
            ivBottomBarIcons[TAB_FEMALE] = findViewById(R.id.ivBottomBarFemaleList);
            ivBottomBarIcons[TAB_TALK] = findViewById(R.id.ivBottomBarTalkList);
            ivBottomBarIcons[TAB_BLOG] = findViewById(R.id.ivBottomBarBlog);
            ivBottomBarIcons[TAB_FOOTPRINT] = findViewById(R.id.ivBottomBarFootList);
            ivBottomBarIcons[TAB_MYPAGE] = findViewById(R.id.ivBottomBarMyPage);
        }
    }

    @Override
    public void initData() {
        if (getIntent() != null) {
            isFrom = getIntent().getStringExtra("from_register_to_main");
            if (isFrom == null) {
                isFrom = "";
            }
        }
        // Starts FCM and voice registration once the network check succeeds. The base class
        // decides what happens when there is no network.
        requestPush();
        EventBus.getDefault().register(this);
        // A running flag in Prefs that other code can read. onDestroy clears it.
        Prefs.getInstance(this).setMainActivityRunning(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BLOCK_LIST_BACK);
        // Paired with unregisterReceiver in onDestroy, which is needed to avoid leaking the
        // receiver.
        registerReceiver(mUpdateReceiver, filter);

        getFateyToolbar().hideBackButton();

        // Fragments must be attached to the pager before the titles are built and before
        // setCurrentPage runs below, because setCurrentPage calls into those fragments.
        initFragments();
        initPageTitles();

        informationDataList = new ArrayList<>();
        adapterInformation = new NoticeAdapter(this, informationDataList);
        rvInformations.setAdapter(adapterInformation);

        // Notification type 2 opens the talk room for the "uid" extra 500 ms after the female tab
        // is selected. The result comes back under REQUEST_CODE_TALK_DETAIL. Any other type just
        // shows the female tab.
        int typeNotification = getTypeNotification(getIntent());
        if (2 == typeNotification) {
            setCurrentPage(TAB_FEMALE, false, false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = TalkRoomActivity.newInstance(MainActivity.this,
                            getIntent().getExtras().getLong("uid"));
                    startActivityForResult(intent, REQUEST_CODE_TALK_DETAIL);
                }
            }, 500);
        } else {
            setCurrentPage(TAB_FEMALE, false, true);
        }
        // Resets the stored status, then starts three independent requests: the settings lists,
        // the event banner and the point-back status.
        Prefs.getInstance(this).setMyStatus("");
        getSettings();
        getEventApp();
        getPointBack();
    }

    private void initTabbar() {
        lnFemaleTopBar = findViewById(R.id.lnFemaleTopBar);
        lnTalkListTopBar = findViewById(R.id.lnTalkListTopBar);
        lnMovieTopBar = findViewById(R.id.lnMovieTopBar);
        lnRankingTopBar = findViewById(R.id.lnRankingTopBar);
        lnFootprintTopBar = findViewById(R.id.lnFootprintTopBar);
        lnBlogTopBar = findViewById(R.id.lnBlogTopBar);
    }

    @Override
    public void onBackPressed() {
        // Back press priority: first the gallery fragment handles it through EventBus, then any
        // back-stack entry is popped, and only then does the double-press-to-quit logic run.
        if (getSupportFragmentManager().findFragmentByTag(VIEW_MY_GALLERY_TAG) != null) {
            EventBus.getDefault().post(new BackPressedEvent());
        } else if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            popFragment();
        } else {
            doLastBack();
        }
    }

    /**
     * True during the 3000 ms after a first back press on an empty back stack. A second press in
     * that window finishes the activity.
     */
    private boolean doBackToQuitApp;

    private void doLastBack() {
        if (doBackToQuitApp) {
            // Second press inside the window. The toast shown on the first press tells the user a
            // second press will quit.
            finish();
        } else {
            doBackToQuitApp = true;
            Toast.makeText(this, getResources().getString(R.string.msg_notification_back), Toast.LENGTH_SHORT).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doBackToQuitApp = false;
                }
            }, TOAST_LENGTH_SHORT_TIME);
        }
    }

    /**
     * Lets a caller run the framework back behavior directly, skipping this class's onBackPressed
     * routing.
     */
    public void onViewgalleryBack() {
        super.onBackPressed();
    }

    /**
     * Only ACTION_VIEW intents are handled. The URI must match the performer-detail host, the
     * chat-detail host or the app scheme. Each alternative repeats the null check because && binds
     * tighter than ||.
     */
    private void parseIntent(Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null && getResources().getString(R.string.fatey_uri_performer_detail).equals(uri.getHost())
                    || uri != null && getResources().getString(R.string.fatey_uri_chat_details).equals(uri.getHost())
                    || uri != null && getResources().getString(R.string.fatey_scheme).equals(uri.getScheme())) {
                processUriFromWeb(uri);
            }
        }
    }

    /**
     * Routes a web URI in order. First a path-suffix match in startUriFromWeb; otherwise a
     * digits-only id query parameter is needed, and the host then chooses between chat and
     * performer detail. A missing or non-numeric id stops here.
     */
    private void processUriFromWeb(Uri uri) {
        if (uri == null) {
            return;
        }

        if (startUriFromWeb(uri.toString())) {
            return;
        }

        String idFemale = uri.getQueryParameter(getResources().getString(R.string.fatey_uri_id_param));
        if (idFemale == null || !TextUtils.isDigitsOnly(idFemale)) {
            return;
        }

        if (uri.getHost().equals(getResources().getString(R.string.fatey_uri_chat_details))) {
            Intent intent = new Intent(getApplicationContext(), TalkRoomActivity.class);
            // If that user's talk room is already the current TalkRoomActivity, nothing is
            // started, so the same room is not opened twice.
            if (Long.parseLong(idFemale) != TalkRoomActivity.currentUID) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("uid", Long.parseLong(idFemale));
                startActivity(intent);
            }
        } else if (uri.getHost().equals(getResources().getString(R.string.fatey_uri_performer_detail))) {
            // Performer links fetch the member first. getFemaleData opens the detail screen once
            // the data arrives.
            getFemaleData(Long.parseLong(idFemale));
        }
    }

    /**
     * Matches the URI by string suffix, and the first matching branch wins. True means the URI was
     * handled. The mission branch does not return, so it falls through to the credit check and
     * yields false, and the caller then still looks for an id parameter.
     */
    private boolean startUriFromWeb(String uriString) {
        if (uriString.endsWith(getResources().getString(R.string.fatey_uri_top)) ||
                uriString.endsWith(getResources().getString(R.string.fatey_uri_call))) {
            // Brings an existing MainActivity to the front, clearing activities above it, and
            // selects the female list on this instance, resetting that list to its first tab.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            setCurrentPage(TAB_FEMALE, false, false);
            if (femaleListFragment != null) {
                femaleListFragment.setGoFirstTab();
            }
            return true;
        } else if (uriString.endsWith(getResources().getString(R.string.fatey_uri_purchase))) {
            showBuyPointPage();
            return true;
        } else if (uriString.endsWith(getResources().getString(R.string.fatey_uri_sms))) {
            startActivity(new Intent(MainActivity.this, FreePointSMSActivity.class));
            return true;
        } else if (uriString.endsWith(getResources().getString(R.string.fatey_uri_credit_regist))) {
            startActivity(new Intent(MainActivity.this, CreditRegisterActivity.class));
            return true;
        } else if (uriString.endsWith(getResources().getString(R.string.fatey_uri_my_menu))) {
            setCurrentPage(TAB_MYPAGE, false, false);
            return true;
        } else if (uriString.endsWith(getResources().getString(R.string.fatey_uri_my_page))) {
            startActivity(new Intent(MainActivity.this, EditProfileActivity.class));
            return true;
        } else if (uriString.endsWith(getResources().getString(R.string.fatey_uri_blog))) {
            setCurrentPage(TAB_BLOG, false, false);
            return true;
        } else if (uriString.endsWith(getResources().getString(R.string.fatey_uri_new))) {
            setCurrentPage(TAB_FEMALE, false, false);
            femaleListFragment.setGoNewComerTab();
            return true;
        } else if (uriString.endsWith(getResources().getString(R.string.fatey_uri_gallery))) {
            // Opens the gallery as an animated fragment over the main layout. Because it goes on
            // the back stack, back presses return from it.
            FragmentUtil.addFragment_BackStack_Animation(this,
                    R.id.main_activity_layout,
                    MyGalleryFragment.newInstance());

            return true;
        } else if (uriString.endsWith(getResources().getString(R.string.fatey_uri_mission))) {
            startActivity(new Intent(MainActivity.this, MissionActivity.class));
        }
        
        if (uriString.endsWith(getResources().getString(R.string.fatey_uri_credit))) {
            startActivity(new Intent(MainActivity.this, BuyPointMethodActivity.class));
        }
        return false;
    }

    /**
     * Set by onNewIntent and consumed once in onResume, so a new intent's deep links are parsed
     * exactly once.
     */
    private boolean mHasNewIntent;

    @Override
    protected void onNewIntent(Intent intent) {
        mHasNewIntent = true;
        // setIntent must come first so getIntent() in onResume returns the new intent rather than
        // the launch one.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An interrupted request can deliver empty arrays. Those skip the switch but are still
        // forwarded to the fragments below.
        if (permissions.length > 0 && grantResults.length > 0) {
            switch (requestCode) {
                case 1:
                    // Request code 1 uses PERMISSIONS. If all three are granted, only a network
                    // check runs. Otherwise one dialog is shown per missing microphone or camera
                    // permission; a missing phone-state permission alone shows nothing.
                    if (hasPermissions(MainActivity.this, PERMISSIONS)) {
                        RLog.w("check new call");
                        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                            @Override
                            public void networkConnected() {

                            }

                            @Override
                            public void networkIgnored() {

                            }
                        });
                    } else {
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                        ) {
                            Utils.showCustomDialog(this
                                    , getString(R.string.microphone_not_granted)
                                    , null
                                    , getString(android.R.string.yes)
                                    , null
                                    , null
                                    , null);
                        }
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            Utils.showCustomDialog(this
                                    , getString(R.string.camera_not_granted)
                                    , null
                                    , getString(android.R.string.yes)
                                    , null
                                    , null
                                    , null);
                        }
                    }
                    break;
                case 5:
                    // Request code 5 belongs to the confirm-permission dialog, which reads only
                    // the first permission and its result.
                    dialogConfirmPermission.updateUIDialog(permissions[0], grantResults[0], false);
                    break;
                default:
            }
        }

        // Forward results to child fragment
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Every fragment in the support manager gets the result as well, whatever the request
        // code, so fragment-issued requests still get their callback.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // If the ranking page is open when state is saved, -1 is stored here.
        // onRestoreInstanceState maps it back to the female tab.
        outState.putInt("current_pos", currentPageIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The fields are re-pointed at the fragment instances the FragmentManager restored, found
        // by the tag BaseHomeTabAdapter.makeFragmentName builds from the pager id and tab index.
        // Later calls such as setCurrentPage then reach those restored instances.
        currentPageIndex = savedInstanceState.getInt("current_pos", 0);
        if (currentPageIndex == -1) currentPageIndex = TAB_FEMALE;
        femaleListFragment = (FemaleListFragment) getSupportFragmentManager().findFragmentByTag(BaseHomeTabAdapter.makeFragmentName(R.id.baseViewPager, TAB_FEMALE));
        talkListFragment = (TalkListCategoryFragment) getSupportFragmentManager().findFragmentByTag(BaseHomeTabAdapter.makeFragmentName(R.id.baseViewPager, TAB_TALK));
        blogContentFragment = (BlogContentFragment) getSupportFragmentManager().findFragmentByTag(BaseHomeTabAdapter.makeFragmentName(R.id.baseViewPager, TAB_BLOG));
        if (isAdult) {
            // The video fragment is only looked up in the adult layout, because TAB_VIDEO has no
            // page of its own otherwise.
            movieAdultCurrentFragment = (MovieAdultCurrentFragment) getSupportFragmentManager().findFragmentByTag(BaseHomeTabAdapter.makeFragmentName(R.id.baseViewPager, TAB_VIDEO));
        }
        footprintListFragment = (FootprintListFragment) getSupportFragmentManager().findFragmentByTag(BaseHomeTabAdapter.makeFragmentName(R.id.baseViewPager, TAB_FOOTPRINT));
        myPageFragment = (MyPageFragment) getSupportFragmentManager().findFragmentByTag(BaseHomeTabAdapter.makeFragmentName(R.id.baseViewPager, TAB_MYPAGE));
        // A one-shot flag in Prefs. It is cleared before use, so a later restore does not force
        // the female tab again.
        boolean needToGoFemaleList = Prefs.getInstance(this).isNeedToGoFemaleList();
        if (needToGoFemaleList) {
            Prefs.getInstance(this).setNeedToGoFemaleList(false);
            femaleListFragment.setGoFirstTab();
            currentPageIndex = TAB_FEMALE;
        }
        setCurrentPage(currentPageIndex, false, true);
    }

    @Override
    protected void handleGoFemaleList() {
        currentPageIndex = TAB_FEMALE;
        setCurrentPage(currentPageIndex, false, false);
        super.handleGoFemaleList();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Set before anything else in onResume, because the requests started below check it in
        // their callbacks.
        isInForeground = true;
        if (dialogConfirmPermission != null && dialogConfirmPermission.isAdded()) {
            dialogConfirmPermission.onResume();
        }

        // Handles an intent delivered through onNewIntent. Unlike the launch intent, it is parsed
        // immediately without a delay.
        if (mHasNewIntent) {
            mHasNewIntent = false;
            Intent intent = getIntent();
            parseIntent(intent);
            parseDynamicLinks(intent);
        }
        // Refreshed on every resume, so the badges and the popup chain react to changes made in
        // other screens.
        readMyData();
        getAvailableCallTimes();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInForeground = false;
        if (dialogConfirmPermission != null && dialogConfirmPermission.isAdded()) {
            dialogConfirmPermission.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the Prefs running flags so other code does not see this activity, or a voice
        // call, as still alive. The socket is closed after super.onDestroy.
        EventBus.getDefault().unregister(this);
        Prefs.getInstance(this).setMainActivityRunning(false);
        Prefs.getInstance(this).setVoiceCallActivityRunning(false);
        Prefs.getInstance(this).setNeedToGoFemaleList(false);
        if (mUpdateReceiver != null) {
            unregisterReceiver(mUpdateReceiver);
        }
        super.onDestroy();
        disconnectSocket();
    }

    /**
     * The video title is only added in the adult layout, so the indices line up with the TAB_
     * constants. For example, in the non-adult layout index 2 is the blog title.
     */
    private void initPageTitles() {
        pageTitles.add(getString(R.string.female_list_header_title));
        pageTitles.add(getString(R.string.talk_list_header_title));
        if (isAdult) {
            pageTitles.add(getString(R.string.movie_adult_current_header_title));
        }
        pageTitles.add(getString(R.string.blog_list_header_title));
        pageTitles.add(getString(R.string.footprint_list_header_title));
        pageTitles.add(getString(R.string.mypage_header_title));
    }

    /**
     * Two modes. Re-selecting the current tab with shouldScrollToTopAndRefresh true only refreshes
     * that tab and returns; for example, tapping the blog item while on blog refreshes the blog
     * list. Any other call switches the pager, icons, title, toolbar buttons and top bars. The
     * index must be a valid tab index, or pageTitles.get throws. The third argument does not
     * change what this method does.
     */
    public void setCurrentPage(int index, boolean shouldScrollToTopAndRefresh, boolean isFromResume) {
        if (currentPageIndex == index && shouldScrollToTopAndRefresh) {
            if (currentPageIndex == TAB_FEMALE) {
                femaleListFragment.shouldScrollToTopAndRefresh();
            } else if (currentPageIndex == TAB_TALK) {
                talkListFragment.shouldScrollToTopAndRefresh();
            } else if (currentPageIndex == TAB_BLOG) {
                blogContentFragment.shouldScrollToTopAndRefresh();
            } else if (currentPageIndex == TAB_VIDEO && isAdult) {
                movieAdultCurrentFragment.shouldScrollToTopAndRefresh();
            } else if (currentPageIndex == TAB_FOOTPRINT) {
                footprintListFragment.shouldScrollToTopAndRefresh();
            } else if (currentPageIndex == TAB_MYPAGE) {
                // My page is refreshed through myDataRefresh(true) because it has no scroll-to-top
                // method. Entering the tab from another one passes false instead.
                myPageFragment.myDataRefresh(true);
            }
            return;
        }

        if (index == TAB_MYPAGE) {
            myPageFragment.myDataRefresh(false);
        }
        if (index == TAB_BLOG) {
            // Entering the blog tab always resets it to the all-posts tab. goToBlogTab can then
            // select another blog tab after this call.
            blogContentFragment.goToBlogTab(Define.BlogTab.TAB_ALL);
        }
        if (index == TAB_TALK) {
            // The "read all" toolbar button appears only on the talk tab and opens the
            // confirmation dialog. Every other tab hides it.
            getFateyToolbar().showAllReadButton().setAllReadOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialogReadAllMess();
                }
            });
        } else {
            getFateyToolbar().hideAllReadButton();
        }
        // Switches without the smooth-scroll animation, so a jump across several tabs is instant.
        viewPager.setCurrentItem(index, false);
        for (int i = 0; i < ivBottomBarIcons.length; i++) {
            ivBottomBarIcons[i].setSelected(false);
        }
        ivBottomBarIcons[index].setSelected(true);

        getFateyToolbar().setTitleByString(pageTitles.get(index));
        // Removes, by RankingFragment.TAG, the page showRankingPage pushed under that tag. This is
        // skipped while in the background.
        if (isInForeground) {
            popFragment(RankingFragment.TAG);
        }
        // Updated only after the switch, because the refresh branch above compares the new index
        // with the previous value.
        currentPageIndex = index;

        // The ranking button is shown on the female tab unless the app flag is 2. Any other tab
        // hides it, and the back button is hidden in both cases.
        if (index == TAB_FEMALE && appFlag != 2) {
            getFateyToolbar().showRankingButton().hideBackButton()
                    .setRankingOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRankingPage(0, TAB_FEMALE);
                }
            });
        } else {
            getFateyToolbar().hideRankingButton().hideBackButton();
        }

        // Brings back a bottom bar that the scroll behavior may have slid away.
        bottomNavigationView.setTranslationY(0);

        // All top bars and the new-blog button are hidden first, then only the current tab's bar
        // is shown. This means no bar from the previous tab survives the switch.
        lnFemaleTopBar.setVisibility(View.GONE);
        lnTalkListTopBar.setVisibility(View.GONE);
        lnMovieTopBar.setVisibility(View.GONE);
        lnRankingTopBar.setVisibility(View.GONE);
        lnFootprintTopBar.setVisibility(View.GONE);
        lnBlogTopBar.setVisibility(View.GONE);
        ivNewBlog.setVisibility(View.GONE);
        
        if (currentPageIndex == TAB_FEMALE) {
            lnFemaleTopBar.setVisibility(View.VISIBLE);
            boolean reviewMode = Prefs.getInstance(this).getAppFlag() == 2;
            // The event banner needs a stored eventApp with an id. getEventApp stores it only when
            // the response arrives while the female tab is current.
            if (eventApp != null  && eventApp.getId() != null && !reviewMode) {
                imgEventApp.setVisibility(View.VISIBLE);
            } else {
                imgEventApp.setVisibility(View.GONE);
            }
        } else if (currentPageIndex == TAB_TALK) {
            lnTalkListTopBar.setVisibility(View.VISIBLE);
            imgEventApp.setVisibility(View.GONE);
        } else if (currentPageIndex == TAB_VIDEO) {
            lnMovieTopBar.setVisibility(View.VISIBLE);
            imgEventApp.setVisibility(View.GONE);
        } else if (currentPageIndex == TAB_BLOG) {
            lnBlogTopBar.setVisibility(View.VISIBLE);
            ivNewBlog.setVisibility(View.VISIBLE);
            imgEventApp.setVisibility(View.GONE);
        } else if (currentPageIndex == TAB_FOOTPRINT) {
            lnFootprintTopBar.setVisibility(View.VISIBLE);
            imgEventApp.setVisibility(View.GONE);
        } else if (currentPageIndex == TAB_MYPAGE) {
            imgEventApp.setVisibility(View.GONE);
        }

    }

    public void showDialogReadAllMess() {
        // Looks for an existing dialog under TAG and builds one only if none is found, so repeated
        // taps do not stack confirmation dialogs. The notice dialog uses the same tag.
        confirmDialog = (DialogBuilder.ConfirmDialog) getSupportFragmentManager().findFragmentByTag(TAG);
        if (confirmDialog == null) {
            confirmDialog = DialogBuilder.buildConfirmDialog(getResources().getString(R.string.are_you_mark_read_all), new DialogBuilder.OnClickListener() {
                @Override
                public void onOkClick(Object object) {
                    confirmDialog.dismiss();
                    // The loading dialog started here is hidden by every callback of putReadAll
                    // except onAccessTokenInvalid, which calls putReadAll again.
                    showLoadingDialog(false);
                    putReadAll();
                }

                @Override
                public void onCancelClick() {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show(getSupportFragmentManager(), TAG);
            confirmDialog.setCancelable(false);
        }
    }

    public void showDialogNotice(String message) {
        noticeDialog = (DialogBuilder.NoticeDialog) getSupportFragmentManager().findFragmentByTag(TAG);
        if (noticeDialog == null) {
            noticeDialog = DialogBuilder.buildNoticeDialog(message,
                    getResources().getString(R.string.ok), new DialogBuilder.OnClickListener() {
                        @Override
                        public void onOkClick(Object object) {
                            noticeDialog.dismiss();
                        }

                        @Override
                        public void onCancelClick() {
                            noticeDialog.dismiss();
                        }
                    });
            noticeDialog.show(getSupportFragmentManager(), TAG);
            noticeDialog.setCancelable(true);
        }
    }

    /**
     * Marks all messages as read on the server. Meta code 0, or server code 204, clears the unread
     * tabs and reloads the talk list. A server error also shows its message in a notice dialog.
     * Without an access token nothing is sent.
     */
    public void putReadAll() {
        String accessToken = Prefs.getInstance(this).getAccessToken();
        if (accessToken == null) {
            return;
        }
        ApiManager.getInstance(this).putReadAllMessage(accessToken, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onSuccess(ApiResponse<ResponseData> response) {
                hideLoadingDialog();
                if (response == null || response.getResponseMeta() == null) {
                    return;
                }
                int code = response.getResponseMeta().getCode();
                if (code == 0) {
                    talkListFragment.clearDataTabUnreadMessage();
                    talkListFragment.refreshAllTab();
                }
            }

            @Override
            public void onAccessTokenInvalid() {
                putReadAll();
            }

            @Override
            public void onError(Throwable throwable) {
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                if (code == 204) {
                    talkListFragment.clearDataTabUnreadMessage();
                    talkListFragment.refreshAllTab();
                }
                hideLoadingDialog();
                showDialogNotice(message);
            }
        });
    }

    private void showBuyPointPage() {
        Intent intent = new Intent(MainActivity.this, BuyPointMethodActivity.class);
        startActivity(intent);
    }

    private void showBuySmsFreePointPage() {
        Intent intent = new Intent(MainActivity.this, FreePointSMSActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Debounce: a click within 450 ms (POPUP_ANIM_DURATION 200 + 250) of the last accepted
        // click is dropped. For example, with a click accepted at 1000, one at 1300 is dropped and
        // one at 1500 is accepted.
        long presentClickTime = System.currentTimeMillis();
        if ((presentClickTime - mLastClickTime) < (MainActivity.POPUP_ANIM_DURATION + 250)) {
            return;
        }
        mLastClickTime = presentClickTime;

        switch (v.getId()) {
            case R.id.lnBottomBarListFemale:
                // Bottom bar taps pass true, so tapping the current tab scrolls it to the top and
                // refreshes it instead of switching.
                setCurrentPage(TAB_FEMALE, true, false);
                break;
            case R.id.lnBottomBarBlog:
            case R.id.tvTabBlog:
                setCurrentPage(TAB_BLOG, true, false);
                break;
            case R.id.lnBottomBarListTalk:
                setCurrentPage(TAB_TALK, true, false);
                break;
            case R.id.lnBottomBarListFootprint:
                setCurrentPage(TAB_FOOTPRINT, true, false);
                break;
            case R.id.lnBottomBarMovieAdultCurrent:
            case R.id.tvTabVideo:
                setCurrentPage(TAB_VIDEO, true, false);
                break;
            case R.id.rlBottomBarMyPage:
                setCurrentPage(TAB_MYPAGE, true, false);
                break;
            case R.id.rlBottomAlert:
                // The alert's tag was set by showAlertLoginBonus or showAlertSmsBonus. A tap
                // before either has run finds no tag and does nothing.
                if (rlBottomAlert.getTag() != null && (int) rlBottomAlert.getTag() == ALERT_LOGIN) {
                    showBuyPointPage();
                } else if (rlBottomAlert.getTag() != null && (int) rlBottomAlert.getTag() == ALERT_SMS) {
                    showBuySmsFreePointPage();
                }
                break;
            case R.id.ivInformationPopupClose:
                hideInformationPopup();
                break;
            case R.id.tvRanking:
                showRankingPage(0, TAB_FEMALE);
                break;
            case R.id.iv_new_blog:
                // Posting a new blog is only offered while the blog fragment is attached and
                // visible.
                if (blogContentFragment != null && blogContentFragment.isVisible() && blogContentFragment.isAdded()) {
                    blogContentFragment.postNewBlog();
                }
                break;
            case R.id.imgEventApp:
                showDialogEventApp();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled. Request code 1006 is passed on to the blog fragment.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_CALL_WAITING_SETTING:
                data.getIntExtra("waiting_kind", 0);
                break;
            case 1006:
                if (blogContentFragment != null && blogContentFragment.isAdded()) {
                    blogContentFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Fetches the user's data on every resume. Success updates myData, the badges and the avatar
     * badge, and may start the popup chain. An invalid token calls this method again. Other errors
     * are ignored, and then no popup chain starts from this resume.
     */
    private void readMyData() {
        ApiManager.getInstance(this).readMyData(Prefs.getInstance(this).getAccessToken(), new ApiHasTokenResponseCallback<ApiResponse<MyData>>() {
            @Override
            public void onSuccess(ApiResponse<MyData> response) {
                if (response == null) {
                    return;
                }

                if (response.getData() != null) {

                    myData = response.getData();
                    // Sets the footprint badge and the launcher badge to the unchecked-tracker
                    // count. If an unread-message count is present, it replaces the launcher badge
                    // below.
                    setFootListUnreadCount(response.getData().getUnCheckedTrackers());
                    // The first load of each activity instance checks the daily favorite wizard,
                    // which fetches the notices when it does not open. When the user came from
                    // the first login, the bonus checks run on every resume instead.
                    if (!isGetListInformation && !isFrom.equalsIgnoreCase("FIRST_LOGIN")) {
                        isGetListInformation = true;
                        checkFavoriteWizard(true);
                    } else if (isFrom.equalsIgnoreCase("FIRST_LOGIN")) {
                        checkLoginBonus();
                        checkShowLoginBonus();
                    }
                    if (myData.getUnReadMessages() != null) {
                        int numberNewMessages = myData.getUnReadMessages();
                        updateBadgesLauncher(numberNewMessages);
                        processUnreadMsgBadge(numberNewMessages);
                    }

                    // The avatar badge is shown only when the bonus-up badge value is exactly 1.
                    if (myData.getBonusup().getBadge() == 1) {
                        ivBadgeAvatar.setVisibility(View.VISIBLE);
                    } else {
                        ivBadgeAvatar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAccessTokenInvalid() {
                readMyData();
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onErrorFromServer(int code, String message) {

            }
        });
    }

    /**
     * Set on the first readMyData success in this activity instance, so the daily favorite wizard
     * check runs once per instance and not on every resume.
     */
    private boolean isGetListInformation = false;

    /**
     * If the wizard date in Prefs is today, it fetches the notices (on first load) and checks the
     * login bonus. Otherwise a user with billing 0 gets the favorite wizard. Any other user gets
     * the notices on first load, or only the login bonus check otherwise.
     */
    private void checkFavoriteWizard(boolean isFirstLoad) {
        if (myData == null) {
            return;
        }
        String newestDate = Prefs.getInstance(this).getFavorWizardNewestDate();
        String nowDate = StringUtil.convertDateToString(new Date(), "yyyy-MM-dd");
        if (nowDate.equals(newestDate)) {
            if (isFirstLoad) {
                getListNotices();
            }
            checkShowLoginBonus();
            return;
        }
        if (myData.getBilling() == 0) {
            showFavoriteWizard();
        } else {
            if (isFirstLoad) {
                getListNotices();
            } else {
                checkShowLoginBonus();
            }
        }
    }

    private void showFavoriteWizard() {
        // The API gets 0 for adult users and 2 for others. getFemaleData uses the same mapping.
        int adult = Prefs.getInstance(this).getAdult() ? 0 : 2;
        ApiManager.getInstance(this).getFemaleMatchRequest(adult, new ApiResponseCallback<ApiArrayResponse<MemberData>>() {
            @Override
            public void onSuccess(ApiArrayResponse<MemberData> response) {
                // If the response arrives after the user has left the screen, the chain stops
                // here. It will start again on a later resume only if isGetListInformation allows
                // it.
                if (!isInForeground) {
                    return;
                }
                // Today is recorded even when the list is empty, so the wizard is requested at
                // most once per day. A server 204 records today in the same way.
                Prefs.getInstance(MainActivity.this).setFavorWizardNewestDate(StringUtil.convertDateToString(new Date(), "yyyy-MM-dd"));
                if (response.getData() != null && !response.getData().isEmpty()) {
                    // The blur is laid over the main layout before the wizard opens.
                    // onHideFavoriteWizard removes it and continues the chain.
                    Utils.startBlurView(MainActivity.this, rlMain);
                    Intent intent = new Intent(MainActivity.this, FavoriteWizardActivity.class);
                    ArrayList<MemberData> listNewFemale = new ArrayList<>();
                    listNewFemale.addAll(response.getData());
                    intent.putParcelableArrayListExtra("female_list", listNewFemale);
                    startActivityForResult(intent, REQUEST_CODE_FAVOR_WIZARD);
                } else {
                    checkShowLoginBonus();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (!isInForeground) {
                    return;
                }
                checkShowLoginBonus();
            }

            @Override
            public void onErrorFromServer(int statusCode, String msg) {
                if (!isInForeground) {
                    return;
                }
                if (statusCode == 204) {
                    Prefs.getInstance(MainActivity.this).setFavorWizardNewestDate(StringUtil.convertDateToString(new Date(), "yyyy-MM-dd"));
                }
                checkShowLoginBonus();
            }
        });
    }

    /**
     * Fetches notices into the shared list used by the adapter. A non-empty list opens the popup,
     * and closing it continues the chain. An empty list or any error goes straight to the login
     * bonus checks.
     */
    private void getListNotices() {
        String accessToken = Prefs.getInstance(this).getAccessToken();
        ApiManager.getInstance(this).getInformationsRequest(accessToken,
                new ApiResponseCallback<ApiArrayResponse<InformationData>>() {
                    @Override
                    public void onSuccess(ApiArrayResponse<InformationData> response) {
                        if (response.getData() != null && !response.getData().isEmpty()) {
                            // The list is cleared and refilled in place because the adapter holds
                            // this same list instance.
                            informationDataList.clear();
                            informationDataList.addAll(response.getData());
                            adapterInformation.notifyDataSetChanged();
                            showInformationDialog();
                        } else {
                            checkLoginBonus();
                            checkShowLoginBonus();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        checkLoginBonus();
                        checkShowLoginBonus();
                    }

                    @Override
                    public void onErrorFromServer(int statusCode, String msg) {
                        checkLoginBonus();
                        checkShowLoginBonus();
                    }
                });
    }

    /**
     * Blurs the main layout and grows the popup from 20% to full size and opacity over 200 ms.
     */
    private void showInformationDialog() {
        Utils.startBlurView(this, rlMain);
        rlInformationPopup.setScaleX(0.2f);
        rlInformationPopup.setScaleY(0.2f);
        rlInformationPopup.setAlpha(0.2f);
        rlInformationPopup.setVisibility(View.VISIBLE);
        // setListener(null) is needed because a view's animator keeps its listener between
        // animations. Without it, the hide listener from hideInformationPopup would fire again
        // when this show animation ends.
        rlInformationPopup.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f)
                .setDuration(POPUP_ANIM_DURATION)
                .setListener(null)
                .start();
    }

    /**
     * Shrinks the popup back to 20% over 200 ms. When the animation ends it hides the popup, runs
     * both bonus checks and removes the blur.
     */
    private void hideInformationPopup() {
        rlInformationPopup.animate().scaleX(0.2f).scaleY(0.2f).alpha(0.2f)
                .setDuration(POPUP_ANIM_DURATION)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rlInformationPopup.setVisibility(View.GONE);
                        checkLoginBonus();
                        checkShowLoginBonus();
                        Blurry.delete(rlMain);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    public LinearLayout getMovieTopBar() {
        return lnMovieTopBar;
    }

    public LinearLayout getBlogTopBar() {
        return lnBlogTopBar;
    }

    /**
     * A positive login bonus in myData opens the bonus dialog. Otherwise the account age is
     * checked for the special-point campaign, unless that was already done or the campaign is
     * marked "has_no_campus" in Prefs.
     */
    private void checkShowLoginBonus() {
        if (myData != null && myData.getcLoginValues() != null && myData.getcLoginValues().getPoint() > 0) {
            cLoginValue = myData.getcLoginValues();
            showDialogLoginBonus();
        } else {
            if (!isGetUserLifeTime && !Prefs.getInstance(this).getPurchaseCampus().equals("has_no_campus")) {
                getUserLifeTime();
                isGetUserLifeTime = !isGetUserLifeTime;
            }
        }
    }

    /**
     * Moves on to the SMS bonus only when the login bonus is already recorded as taken today
     * (stored date is today and state is 1). If not, nothing happens here; claiming goes through
     * the login bonus dialog.
     */
    private void checkLoginBonus() {
        String date = Prefs.getInstance(this).getLoginBonusDate();
        int bonusState = Prefs.getInstance(this).getLoginBonusState();
        // Dates are compared as "yyyy-MM-dd" strings, so the recorded state stops matching as soon
        // as the formatted day changes.
        if (date != null && date.equalsIgnoreCase(StringUtil.convertDateToString(new Date(), "yyyy-MM-dd")) && bonusState == 1) {
            checkSmsFreeBonus();
        }
    }

    /**
     * Claims a free-point bonus of the given type. Success, or server status 9, records today with
     * state 1. Success also shows the bonus alert, and the alert's end moves on to the SMS bonus.
     * Transport and other server errors go straight to the SMS bonus check.
     */
    private void addPointBonus(String type) {
        ApiManager.getInstance(this).addFreePointBonusRequest(Prefs.getInstance(this).getAccessToken(), type, new ApiHasTokenResponseCallback<ApiResponse<PointData>>() {
            @Override
            public void onSuccess(ApiResponse<PointData> response) {
                Prefs.getInstance(MainActivity.this).setLoginBonusDate(StringUtil.convertDateToString(new Date(), "yyyy-MM-dd"));
                Prefs.getInstance(MainActivity.this).setLoginBonusState(1);
                showAlertLoginBonus(response.getData().getPoint());
            }

            @Override
            public void onAccessTokenInvalid() {
                // After a token refresh, the claim is not retried directly. checkLoginBonus
                // continues only if today's bonus is already recorded.
                checkLoginBonus();
            }

            @Override
            public void onError(Throwable throwable) {
                checkSmsFreeBonus();
            }

            @Override
            public void onErrorFromServer(int statusCode, String msg) {
                if (statusCode == 9) {
                    Prefs.getInstance(MainActivity.this).setLoginBonusDate(StringUtil.convertDateToString(new Date(), "yyyy-MM-dd"));
                    Prefs.getInstance(MainActivity.this).setLoginBonusState(1);
                }
                checkSmsFreeBonus();
            }
        });
    }

    /**
     * Like checkLoginBonus, this moves on only when the stored SMS bonus date is today and the
     * state is 1. Otherwise, once the phone number was verified (ConfirmSMSFragment), it claims
     * the SMS bonus.
     */
    private void checkSmsFreeBonus() {
        String date = Prefs.getInstance(this).getSmsBonusDate();
        int bonusState = Prefs.getInstance(this).getSmsBonusState();
        // The SMS bonus state is kept in its own date and state keys, separate from the login
        // bonus.
        if (date != null && date.equalsIgnoreCase(StringUtil.convertDateToString(new Date(), "yyyy-MM-dd")) && bonusState == 1) {
            checkAndShowAlertNotifySetting();
        } else if (Prefs.getInstance(this).isSMSFreePointGetted()) {
            addSmsPointBonus();
        }
    }

    /**
     * Like addPointBonus for the SMS bonus: success and server status 9 (already taken) store
     * today with state 1, and success shows the SMS bonus alert, whose end moves the chain on.
     */
    private void addSmsPointBonus() {
        ApiManager.getInstance(this).addFreePointBonusRequest(Prefs.getInstance(this).getAccessToken(), SMS_BONUS_TYPE, new ApiHasTokenResponseCallback<ApiResponse<PointData>>() {
            @Override
            public void onSuccess(ApiResponse<PointData> response) {
                Prefs.getInstance(MainActivity.this).setSmsBonusDate(StringUtil.convertDateToString(new Date(), "yyyy-MM-dd"));
                Prefs.getInstance(MainActivity.this).setSmsBonusState(1);
                showAlertSmsBonus(response.getData().getPoint());
            }

            @Override
            public void onAccessTokenInvalid() {
                // Re-enters the check rather than retrying the request. It claims again only if
                // today is still not recorded.
                checkSmsFreeBonus();
            }

            @Override
            public void onError(Throwable throwable) {
                checkAndShowAlertNotifySetting();
            }

            @Override
            public void onErrorFromServer(int statusCode, String msg) {
                if (statusCode == 9) {
                    Prefs.getInstance(MainActivity.this).setSmsBonusDate(StringUtil.convertDateToString(new Date(), "yyyy-MM-dd"));
                    Prefs.getInstance(MainActivity.this).setSmsBonusState(1);
                }
                checkAndShowAlertNotifySetting();
            }
        });
    }

    /**
     * The alert waits 500 ms, then rises by the bottom bar height over 400 ms. When that ends, a
     * second animation waits 2000 ms and slides it back over 400 ms. The chain therefore continues
     * about 3.3 s after this call.
     */
    private void showAlertLoginBonus(int pointBonus) {
        rlBottomAlert.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBGLoginBonus));
        tvBottomAlertMessage.setText(String.format(getString(R.string.login_bonus_format), pointBonus));
        ivBottomAlertArrow.setVisibility(View.GONE);
        ivBottomAlertIcon.setImageResource(R.drawable.ic_login_bonus);
        rlBottomAlert.setVisibility(View.VISIBLE);
        rlBottomAlert.setOnClickListener(MainActivity.this);
        rlBottomAlert.setTag(ALERT_LOGIN);

        rlBottomAlert.animate()
                .setStartDelay(500)
                .translationY(-(int) getResources().getDimension(R.dimen.height_bottom_bar))
                .setDuration(ALERT_ANIM_DURATION)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Setting a new listener replaces the outer one on this view's animator,
                        // so hideLoginBonusListener is the one notified when the slide-down ends.
                        rlBottomAlert.animate().translationY(0)
                                .setStartDelay(ALERT_VISIBLE_TIME)
                                .setDuration(ALERT_ANIM_DURATION)
                                .setListener(hideLoginBonusListener)
                                .start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    private void showAlertSmsBonus(int pointBonus) {
        rlBottomAlert.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBGSmsBonus));
        // The points are formatted with Japanese digit grouping, so 1500 becomes "1,500". The
        // login bonus alert inserts the raw integer instead.
        String pt = NumberFormat.getNumberInstance(Locale.JAPAN).format(pointBonus);
        tvBottomAlertMessage.setText(String.format(getString(R.string.sms_bonus_format), pt));
        ivBottomAlertArrow.setVisibility(View.VISIBLE);
        ivBottomAlertArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite));
        ivBottomAlertIcon.setImageResource(R.drawable.ic_freepts);
        rlBottomAlert.setVisibility(View.VISIBLE);
        rlBottomAlert.setOnClickListener(MainActivity.this);
        rlBottomAlert.setTag(ALERT_SMS);

        rlBottomAlert.animate()
                .setStartDelay(500)
                .translationY(-(int) getResources().getDimension(R.dimen.height_bottom_bar))
                .setDuration(ALERT_ANIM_DURATION)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rlBottomAlert.animate().translationY(0)
                                .setStartDelay(ALERT_VISIBLE_TIME)
                                .setDuration(ALERT_ANIM_DURATION)
                                .setListener(hideSmsBonusListener)
                                .start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    /**
     * Sets the launcher icon badge count. Any exception from the badge library is logged and not
     * passed on.
     */
    private void updateBadgesLauncher(int numberNewMessages) {
        try {
            ShortcutBadger.applyCount(this, numberNewMessages);
        } catch (Exception ex) {
            RLog.d(ex.toString());
        }
    }

    /**
     * Updates the launcher badge and the talk badge. A count of 0 also clears the talk list's
     * unread tab data.
     */
    public void setTalkListUnreadMsgCount(int numberNewMessages) {
        updateBadgesLauncher(numberNewMessages);
        processUnreadMsgBadge(numberNewMessages);
        if (numberNewMessages == 0) {
            talkListFragment.clearDataTabUnreadMessage();
        }
    }

    /**
     * Badge rules: 0 hides the badge; 1 to 9 use the small margin; 10 to 20 the medium one; above
     * 20 the text is "20+" with the large margin. For example, 25 shows "20+", while 20 shows
     * "20". The negative start margin pulls the badge over the icon.
     */
    private void processUnreadMsgBadge(int numberNewMessages) {
        if (numberNewMessages == 0) {
            tvTalkListUnreadBadge.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvTalkListUnreadBadge.getLayoutParams();
            if (numberNewMessages > 20) {
                tvTalkListUnreadBadge.setText(String.valueOf("20+"));
                params.setMarginStart(-getResources().getDimensionPixelSize(R.dimen.talk_list_badge_margin_large));
            } else if (numberNewMessages >= 10) {
                tvTalkListUnreadBadge.setText(String.format("%s", numberNewMessages));
                params.setMarginStart(-getResources().getDimensionPixelSize(R.dimen.talk_list_badge_margin_medium));
            } else {
                tvTalkListUnreadBadge.setText(String.format("%s", numberNewMessages));
                params.setMarginStart(-getResources().getDimensionPixelSize(R.dimen.talk_list_badge_margin_small));
            }
            tvTalkListUnreadBadge.setVisibility(View.VISIBLE);
            tvTalkListUnreadBadge.setLayoutParams(params);
        }
    }

    /**
     * Applies the same badge rules as the talk badge to the footprint count. It also sets the
     * launcher badge to this count.
     */
    public void setFootListUnreadCount(int number) {
        updateBadgesLauncher(number);
        if (number == 0) {
            tvFootListUnreadBadge.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvFootListUnreadBadge.getLayoutParams();
            if (number > 20) {
                tvFootListUnreadBadge.setText(String.valueOf("20+"));
                params.setMarginStart(-getResources().getDimensionPixelSize(R.dimen.talk_list_badge_margin_large));
            } else if (number >= 10) {
                tvFootListUnreadBadge.setText(String.format("%s", number));
                params.setMarginStart(-getResources().getDimensionPixelSize(R.dimen.talk_list_badge_margin_medium));
            } else {
                tvFootListUnreadBadge.setText(String.format("%s", number));
                params.setMarginStart(-getResources().getDimensionPixelSize(R.dimen.talk_list_badge_margin_small));
            }
            tvFootListUnreadBadge.setVisibility(View.VISIBLE);
            tvFootListUnreadBadge.setLayoutParams(params);
        }
    }

    /**
     * Loads the avatar as a circle into the bottom bar, using a placeholder image for an empty
     * URL. It also hides the loading dialog, so callers can use it to end a loading state.
     */
    public void initMyPictures(String url) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(getApplicationContext())
                    .load(url)
                    .apply(RequestOptions.circleCropTransform())
                    .into(ivBottomAvatar);

        } else {
            Glide.with(this).load(R.drawable.img_placeholder).apply(RequestOptions.circleCropTransform()).into(ivBottomAvatar);

        }
        hideLoadingDialog();
    }

    public LinearLayout getLnFemaleTopBar() {
        return lnFemaleTopBar;
    }

    private void requestPush() {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                // updateToken() does nothing while no FCM token has been stored in Prefs yet.
                updateToken();
            }

            @Override
            public void networkIgnored() {

            }
        });
    }

    public LinearLayout getLnTalkListTopBar() {
        return lnTalkListTopBar;
    }

    public LinearLayout getLnFootprintTopBar() {
        return lnFootprintTopBar;
    }

    public LinearLayout getLnRankingTopBar() {
        return lnRankingTopBar;
    }

    /**
     * Creates every tab fragment, including the video one, but adds the video fragment to the
     * pager only in the adult layout. The list order must match the TAB_ indices.
     */
    private void initFragments() {
        femaleListFragment = FemaleListFragment.newInstance();
        talkListFragment = TalkListCategoryFragment.newInstance();
        blogContentFragment = BlogContentFragment.newInstance();
        movieAdultCurrentFragment = MovieAdultCurrentFragment.newInstance();
        footprintListFragment = FootprintListFragment.newInstance();
        myPageFragment = new MyPageFragment();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(femaleListFragment);
        fragments.add(talkListFragment);
        if (isAdult) {
            fragments.add(movieAdultCurrentFragment);
        }
        fragments.add(blogContentFragment);
        fragments.add(footprintListFragment);
        fragments.add(myPageFragment);
        adapter = new BaseHomeTabAdapter(fragments, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    /**
     * Replaces whatever is in the given container and adds a back-stack entry, so a back press
     * restores it. commitAllowingStateLoss lets the call succeed even after state has been saved.
     */
    public void pushFragmentOnTop(Fragment fragment, int tabId) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(tabId, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void popFragment() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Sets the back button and the title. It does nothing when the base class has no toolbar.
     */
    public void updateFateyToolbar(boolean showBackButton, String title, String headerCallDuration) {
        if (getFateyToolbar() == null) {
            return;
        }
        if (showBackButton) {
            getFateyToolbar().showBackButton();
        } else {
            getFateyToolbar().hideBackButton();
        }
        getFateyToolbar().setTitleByString(title);
    }

    /**
     * Offers the campaign only while the account is younger than the window; the dialog receives
     * the remaining seconds. For example, a 259200 s window with lifeTime 86400 shows 172800 s
     * remaining, while lifeTime 300000 shows nothing. The campaign name is stored even if the
     * dialog is not shown because the activity is in the background.
     */
    private void showSpecialPointDialogWithTime(long time, String campus) {
        if (lifeTime <= time) {
            Prefs.getInstance(this).setPurchaseCampus(campus);
            dialogSpecialPoint = DialogSpecialPoint.newInstance(time - lifeTime, campus);
            if (!isDestroyed() && !isFinishing() && isInForeground) {
                dialogSpecialPoint.setOnClickListener(this);
                dialogSpecialPoint.show(getFragmentManager(), SPECIAL_DIALOG);
                isShowedSpecialPointDialog = true;
            }
        }
    }

    /**
     * Opens ranking as a pushed page. The bottom navigation is hidden, no tab is selected and
     * currentPageIndex becomes -1. setCurrentPage does not make the bottom navigation visible
     * again; showBottomNavigation(true) does.
     */
    public void showRankingPage(int tab, int tabOrigin) {
        imgEventApp.setVisibility(View.GONE);
        showBottomNavigation(false);
        currentPageIndex = -1;
        for (int i = 0; i < ivBottomBarIcons.length; i++) {
            ivBottomBarIcons[i].setSelected(false);
        }
        pushFragment(RankingFragment.newInstance(tab, tabOrigin), RankingFragment.TAG);
        // Expands the app bar so the ranking top bar, made visible below, can be seen.
        appBarLayout.setExpanded(true, true);
        lnFemaleTopBar.setVisibility(View.GONE);
        lnMovieTopBar.setVisibility(View.GONE);
        lnBlogTopBar.setVisibility(View.GONE);
        lnRankingTopBar.setVisibility(View.VISIBLE);
    }

    //region Permission Notification Settings
    @Override
    public void dialogPermissionisDismiss() {
        // Fetches the notices only if the flag is false, then sets it, so later dismissals do
        // nothing.
        if (!hasDialogAppPermission) {
            hasDialogAppPermission = true;
            getListNotices();
            return;
        }
    }

    //endregion

    private void getUserLifeTime() {
        // The user age needs myData and both dates. A user with billing other than 0 is marked
        // "has_no_campus", and later checks skip this step. Once the age is known, the
        // special-point campaign dialog is offered, once per activity instance.
        if (myData == null) {
            return;
        }

        // The age check waits until both the join date and the login date are present. A user with
        // billing other than 0 is marked "has_no_campus" in Prefs instead.
        if (myData.getJoinDate() != null && myData.getLoginDate() != null) {
            if (myData.getBilling() == 0) {
                long nowTime = System.currentTimeMillis() / 1000L;
                // Both values are in seconds, so the join date must be epoch seconds. For example,
                // now 1,000,000 and join 913,600 give a lifeTime of 86,400, one day.
                lifeTime = nowTime - myData.getJoinDate();
                isGetUserLifeTime = true;
                if (!isShowedSpecialPointDialog) {
                    showSpecialPointDialog();
                }
            } else {
                Prefs.getInstance(this).setPurchaseCampus("has_no_campus");
            }
        }
    }

    /**
     * Opens the non-cancelable login bonus dialog for cLoginValue, but only while the activity is
     * alive and in the foreground. Its receive button calls onReceivePoints.
     */
    private void showDialogLoginBonus() {
        DialogLoginBonus dialogLoginBonus = DialogLoginBonus.newInstance(cLoginValue);
        dialogLoginBonus.setCancelable(false);
        dialogLoginBonus.setOnReceivePointsListener(this);
        if (!isDestroyed() && !isFinishing() && isInForeground) {
            dialogLoginBonus.show(getSupportFragmentManager(), DialogLoginBonus.TAG);
        }
    }

    @Override
    public void onReceivePoints() {
        // Claims the bonus whose type the server sent in cLoginValue, then runs the same campaign
        // age check as checkShowLoginBonus.
        addPointBonus(cLoginValue.getType());
        if (!isGetUserLifeTime && !Prefs.getInstance(this).getPurchaseCampus().equals("has_no_campus")) {
            getUserLifeTime();
            isGetUserLifeTime = !isGetUserLifeTime;
        }
    }

    /**
     * Requests one member with the adult mapping and gallery data, then opens FemaleDetailActivity
     * with a one-item list, reusing an existing instance if there is one. Transport and server
     * errors are ignored.
     */
    private void getFemaleData(long uid) {
        final Map<String, Object> params = new HashMap<>();
        int adult = Prefs.getInstance(this).getAdult() ? 0 : 2;
        params.put("adult", adult);
        params.put("gallery", 1);
        callReadFemaleMember = ApiManager.getInstance(MainActivity.this).readFemaleMember(uid, params, new ApiHasTokenResponseCallback<ApiArrayResponse<FemaleMemberData>>() {
            @Override
            public void onSuccess(ApiArrayResponse<FemaleMemberData> response) {
                if (response != null) {
                    femaleMemberData = response.getData().get(0);
                    ArrayList<MemberData> datas = new ArrayList<>();
                    datas.add(femaleMemberData);
                    Intent intent = FemaleDetailActivity.newInstance(MainActivity.this, "MainActivity", datas, 0);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }

            @Override
            public void onAccessTokenInvalid() {
                if (callReadFemaleMember != null) {
                    callReadFemaleMember.cancel();
                }
                // `this` is the anonymous callback itself, so the retry uses the same handlers and
                // keeps the retry path.
                callReadFemaleMember = ApiManager.getInstance(getBaseContext()).readFemaleMember(uid, params, this);
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onErrorFromServer(int statusCode, String msg) {
            }
        });
    }

    /**
     * Runs on every resume when an access token exists. A successful response is passed to
     * receiveCallTimeDataResponse, and all failures are ignored.
     */
    private void getAvailableCallTimes() {
        String accessToken = Prefs.getInstance(this).getAccessToken();
        if (accessToken == null) {
            return;
        }
        ApiManager.getInstance(this).getAvailbleCallTimes(accessToken, new ApiHasTokenResponseCallback<ApiResponse<CallTimeData>>() {
            @Override
            public void onSuccess(ApiResponse<CallTimeData> response) {
                if (response == null) {
                    return;
                }
                receiveCallTimeDataResponse(response.getData());
            }

            @Override
            public void onAccessTokenInvalid() {

            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onErrorFromServer(int statusCode, String msg) {
            }
        });
    }


    private void receiveCallTimeDataResponse(CallTimeData data) {
        data.getVoice();
        data.getTvPhone();

    }

    /**
     * Returns the advertising id, or "" if the lookup throws or returns no info. The lookup
     * blocks, and the library refuses to run it on the main thread.
     */
    public static String getAdID() {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(FateyApplication.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adInfo != null) {
            return adInfo.getId();
        }
        return "";
    }

    /**
     * Each byte is masked with 0xFF so negative bytes map to 0..255, then written as lowercase hex
     * padded to two digits. For example, {0x0A, (byte) 0xFF} gives "0aff".
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                // could use a for loop, but we're only dealing with a single byte
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Fetches a Twilio access token from the API (type 2), then registers the FCM device token
     * with Twilio Voice on the FCM channel. Nothing is registered if the response has no access
     * token.
     */
    private void registerTwilioVoice(String token) {
        ApiManager.getInstance(this).getTwilioToken(
                Prefs.getInstance(this).getAccessToken(),
                2,
                new ApiHasTokenResponseCallback<ApiResponse<TwilioToken>>() {
                    @Override
                    public void onAccessTokenInvalid() {
                    }

                    @Override
                    public void onSuccess(ApiResponse<TwilioToken> response) {
                        if (response != null && response.getData() != null && response.getData().getAccessToken() != null) {
                            Voice.register(response.getData().getAccessToken(), Voice.RegistrationChannel.FCM, token, new RegistrationListener() {
                                @Override
                                public void onRegistered(String accessToken, String fcmToken) {
                                    Timber.tag(TAG).d("Successfully registered FCM $fcmToken");
                                }

                                @Override
                                public void onError(RegistrationException error, String accessToken, String fcmToken) {
                                    Timber.tag(TAG).d("Successfully registered FCM $fcmToken");
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onErrorFromServer(int statusCode, String msg) {
                    }
                });
    }

    /**
     * The permission set checked for request code 1 in onRequestPermissionsResult and when the
     * special-point dialog is cancelled.
     */
    String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA
    };

    /**
     * True only if every listed permission is granted. A null context, a null array or an empty
     * array also give true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    private boolean isCheckedPermission = false;

    @Override
    public void onSpecialPointDialogCancelClick() {
        if (!hasPermissions(MainActivity.this, PERMISSIONS) && !isCheckedPermission) {
            isCheckedPermission = true;
        } else {
            hasPermissions(MainActivity.this, PERMISSIONS);
        }
    }

    /**
     * A single dialog instance is kept and shown only when not already added, so repeated calls do
     * not stack it. Nothing is shown when the app flag is 2.
     */
    public void showDialogPointBack() {
        if (Prefs.getInstance(this).getAppFlag() == 2){
            return;
        }
        if (dialogPointBack == null) {
            dialogPointBack = new DialogPointBack();
        }
        if (!dialogPointBack.isAdded())
            dialogPointBack.show(getSupportFragmentManager(), DialogPointBack.TAG);
    }

    /**
     * Checks the point-back status; status 1 opens the dialog. An invalid token calls this method
     * again, and other failures are ignored.
     */
    public void getPointBack() {
        String accessToken = Prefs.getInstance(this).getAccessToken();
        if (accessToken == null) {
            return;
        }

        ApiManager.getInstance(this).getPointBack(accessToken, new ApiHasTokenResponseCallback<ApiResponse<PointBack>>() {
            @Override
            public void onAccessTokenInvalid() {
                getPointBack();
            }

            @Override
            public void onSuccess(ApiResponse<PointBack> response) {
                if (response == null || response.getData() == null) {
                    return;
                }
                int status = response.getData().getStatus();
                if (status == 1){
                    showDialogPointBack();
                }

            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onErrorFromServer(int statusCode, String msg) {
            }
        });
    }

    public void getEventApp() {
        String accessToken = Prefs.getInstance(this).getAccessToken();
        if (accessToken == null) {
            return;
        }
        // Review mode is read before the request, so the response handler uses the flag as it was
        // when the request was sent.
        boolean reviewMode = Prefs.getInstance(this).getAppFlag() == 2;
        ApiManager.getInstance(this).getEventApp(accessToken, new ApiResponseCallback<ApiResponse<EventApp>>() {
            @Override
            public void onSuccess(ApiResponse<EventApp> response) {
                if (response == null || response.getData() == null) {
                    return;
                }
                // The banner data is kept only if the female tab is still current when the
                // response arrives. Otherwise the banner is hidden and eventApp keeps its previous
                // value.
                if (currentPageIndex == TAB_FEMALE && !reviewMode) {
                    imgEventApp.setVisibility(View.VISIBLE);
                    eventApp = response.getData();
                } else {
                    imgEventApp.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onErrorFromServer(int statusCode, String msg) {

            }
        });
    }


    /**
     * Copies the server's option lists into the static Define.Settings fields. Fields guarded by
     * null checks keep their previous values when the server omits them; the rest are overwritten
     * directly. The female list then refreshes its tags.
     */
    public void getSettings() {
        String accessToken = Prefs.getInstance(this).getAccessToken();
        if (accessToken == null) {
            return;
        }

        ApiManager.getInstance(this).getSettings(accessToken, GENDER, new ApiHasTokenResponseCallback<ApiResponse<SettingModel>>() {
            @Override
            public void onAccessTokenInvalid() {
                getSettings();
            }

            @Override
            public void onSuccess(ApiResponse<SettingModel> response) {
                if (response != null && response.getData() != null) {
                    Define.Settings.JOB = response.getData().getJob();
                    Define.Settings.BLOOD = response.getData().getBlood();
                    if (response.getData().getType() != null) {
                        Define.Settings.TYPE = response.getData().getType();
                    }
                    if (response.getData().getStyle() != null) {
                        Define.Settings.STYLE = response.getData().getStyle();
                    }
                    Define.Settings.HOBBY = response.getData().getHobby();
                    if (response.getData().getFavoritePosture() != null) {
                        Define.Settings.FAVORITE_POSTURE = response.getData().getFavoritePosture();
                    }
                    if (response.getData().getFreeTime() != null) {
                        Define.Settings.FREE_TIME = response.getData().getFreeTime();
                    }
                    Define.Settings.TALL = response.getData().getTall();
                    if (response.getData().getSensitivePoint() != null) {
                        Define.Settings.SENSITIVE_POINT = response.getData().getSensitivePoint();
                    }
                    if (response.getData().getRegisterType() != null) {
                        Define.Settings.REGISTER_TYPE = response.getData().getRegisterType();
                    }
                    Define.Settings.BODY_TYPE = response.getData().getBodyType();
                    if (response.getData().getStar() != null) {
                        Define.Settings.STAR = response.getData().getStar();
                    }
                    Define.Settings.REGION = response.getData().getRegion();
                }
                if (femaleListFragment != null) {
                    femaleListFragment.updateTag();
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onErrorFromServer(int statusCode, String msg) {
            }
        });
    }

    /**
     * Sends the token with flag 0. On success it clears the first-launch flag, stores the video
     * quality setting and calls updateToken(token), which then takes the non-first-launch branch.
     * An invalid token restarts through requestPush.
     */
    private void updateTokenFirstTimeVIOIP(String token) {

        ApiManager.getInstance(MainActivity.this).
                updateTokenFirstVIOIPPush(Prefs.getInstance(MainActivity.this).getAccessToken(),
                        token, 0,
                        new ApiHasTokenResponseCallback<ApiResponse<VideoSettingResponse>>() {
                            @Override
                            public void onAccessTokenInvalid() {
                                Timber.tag("Ahihi").d("onAccessTokenInvalid");
                                requestPush();
                            }

                            @Override
                            public void onSuccess(ApiResponse<VideoSettingResponse> response) {
                                Timber.tag("Ahihi").d("onSuccess");
                                Prefs.getInstance(MainActivity.this).setFirstApp(false);
                                Prefs.getInstance(MainActivity.this).saveVideoSetting(response.getData().getQualitySetting());
                                updateToken(token);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                Timber.tag("Ahihi").d("onError");
                            }

                            @Override
                            public void onErrorFromServer(int statusCode, String msg) {
                                Timber.tag("Ahihi").d("onErrorFromServer");
                            }
                        });
    }

    private void initSocket() {
        IO.Options opts = new IO.Options();
        // The access token is sent as a query parameter. The server URL comes from a string
        // resource.
        opts.query = "token=" + Prefs.getInstance(getBaseContext()).getAccessToken();
        try {
            socket = IO.socket(getString(R.string.chat_socket_url), opts);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // The listeners are fields, so disconnectSocket can detach the same instances.
        socket.on(Socket.EVENT_CONNECT, onConnectSocket)
                .on(Socket.EVENT_DISCONNECT, onErrorSocket)
                .on(Socket.EVENT_CONNECT_ERROR, onErrorSocket)
                .on(Socket.EVENT_CONNECT_TIMEOUT, onErrorSocket)
                .on("pushMessage", onPushMessageSocket) // Handle message subscribed to channel
                .on(Socket.EVENT_ERROR, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        RLog.i("SOCKET error"+ args.toString());
                    }
                });
        socket.connect();
    }

    /**
     * Detaches the listeners before disconnecting, so no callbacks reach a destroyed activity.
     */
    private void disconnectSocket() {
        if (socket != null) {
            socket.off(Socket.EVENT_CONNECT, onConnectSocket)
                    .off(Socket.EVENT_DISCONNECT, onErrorSocket)
                    .off(Socket.EVENT_CONNECT_ERROR, onErrorSocket)
                    .off(Socket.EVENT_CONNECT_TIMEOUT, onErrorSocket)
                    .off("pushMessage", onPushMessageSocket);
            socket.disconnect();
            RLog.i("SOCKET disconnect.");
        }
    }

    private void updateToken(String token) {
        // First launch uses updateTokenFirst; later launches use updateToken with a type and flag
        // argument. After a re-login, requestPush restarts registration with the token stored in
        // Prefs; other failures wait for the next launch.
        if (Prefs.getInstance(this).isFirstApp()) {
            ApiManager.getInstance(MainActivity.this).
                    updateTokenFirst(Prefs.getInstance(MainActivity.this).getAccessToken(),
                            token, 0,
                            new ApiHasTokenResponseCallback<ApiMetaResponse>() {
                                @Override
                                public void onAccessTokenInvalid() {
                                    Timber.tag("Ahihi").d("onAccessTokenInvalid");
                                    requestPush();
                                }

                                @Override
                                public void onSuccess(ApiMetaResponse response) {
                                    Timber.tag("Ahihi").d("onSuccess");
                                    Prefs.getInstance(MainActivity.this).setFirstApp(false);
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    Timber.tag("Ahihi").d("onError");
                                }

                                @Override
                                public void onErrorFromServer(int statusCode, String msg) {
                                    Timber.tag("Ahihi").d("onErrorFromServer");
                                }
                            });
        } else {
            ApiManager.getInstance(this).updateToken(
                    Prefs.getInstance(this).getAccessToken(),
                    token,
                    9,
                    0,
                    new ApiHasTokenResponseCallback<ApiMetaResponse>() {
                        @Override
                        public void onAccessTokenInvalid() {
                            requestPush();
                        }

                        @Override
                        public void onSuccess(ApiMetaResponse response) {
                            Prefs.getInstance(MainActivity.this).setFirstApp(false);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                        }

                        @Override
                        public void onErrorFromServer(int statusCode, String msg) {
                        }
                    });
        }
    }

    /**
     * Reads the stored FCM token. If one exists, it starts server registration and Twilio voice
     * registration independently, without waiting for one another.
     */
    private void updateToken() {
        String token = Prefs.getInstance(this).getDeviceToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        updateTokenFirstTimeVIOIP(token);
        registerTwilioVoice(token);
    }

    /**
     * Only the first popup entry is used. Type 1 selects the 30-minute window and type 2 the
     * 72-hour window. Other types do nothing and store nothing. An empty popup list marks the
     * campaign "has_no_campus".
     */
    private void showSpecialPointDialog() {
        if (myData.getPopup().size() > 0) {
            int type = myData.getPopup().get(0).getType();
            switch (type) {
                case POPUP_30P_ENABLED_SETTING:
                    showSpecialPointDialogWithTime(TIME_30M, "30m_campus");
                    break;
                case POPUP_72H_ENABLED_SETTING:
                    showSpecialPointDialogWithTime(TIME_72H, "72h_campus");
                    break;
            }
        } else {
            Prefs.getInstance(this).setPurchaseCampus("has_no_campus");
        }
    }

    /**
     * Emits "joinRoom" with a JSON body {"room": <name>}.
     */
    private void emitJoinRoom(String room) {
        JSONObject request = new JSONObject();
        try {
            request.put("room", room);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RLog.i("SOCKET "+ request.toString());
        socket.emit("joinRoom", request);
    }

    /**
     * The room name is read from Prefs each time the socket connects, so reconnects join the
     * current channel. A null name joins no room.
     */
    private void connectRoom() {
        String channelName = Prefs.getInstance(getBaseContext()).getWSChannel();
        if (channelName != null) {
            emitJoinRoom(channelName);
        }
    }

    @Subscribe
    public void onMessageEvent(String message) {
        receiveMessage(message);
    }

    @Subscribe
    public void onShowDialogCamMicDenied(ShowDialogCamMicDenied message) {
        showDialogErrorPermissionVideoCall();
    }

    /**
     * Explains that camera or microphone access was refused. OK opens this app's system settings
     * page so the user can grant it.
     */
    private void showDialogErrorPermissionVideoCall(){
        new BaseDialog(this).setMessage(getString(R.string.camera_microphone_not_allowed))
                .setOnDismiss(new BaseDialog.OnDialogListener() {
                    @Override
                    public void onDismiss() {
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new BaseDialog.OnDialogItemListener() {
                    @Override
                    public void onClickItem() {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * With three notifications present, the oldest (the last child) is removed first. This happens
     * even if the incoming message is then skipped because its kind is 999999.
     */
    private void receiveMessage(String message) {
        Gson gson = new Gson();
        GirlChatData girlChatData = gson.fromJson(message, GirlChatData.class);
        if (rlNotiLayout.getChildCount() == 3) {
            removeNoti();
        }
        if (girlChatData.getMesKind() != 999999) {
            addNoti(girlChatData);
        }
    }

    /**
     * The container's tag is the current time in milliseconds. The same Long is given to the
     * NotificationItemFragment so it can later remove its own container with removeNotiAt.
     */
    private void addNoti(GirlChatData girlChatData) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        Long tag = System.currentTimeMillis();
        linearLayout.setId(NOTI_LAYOUT_ID);
        linearLayout.setTag(tag);
        getSupportFragmentManager().beginTransaction()
                .add(linearLayout.getId(), NotificationItemFragment.newInstance(
                        this,
                        girlChatData.getThumbnail(),
                        girlChatData.getHandle(),
                        girlChatData.getUid(),
                        tag
                ), NOTI_LAYOUT_TAG).commitAllowingStateLoss();
        // Inserted at index 0 so the newest is first. The asynchronous commit runs after this,
        // when the container is already attached.
        rlNotiLayout.addView(linearLayout, 0);
    }

    /**
     * Children are inserted at index 0, so the last child is the oldest notification.
     */
    private void removeNoti() {
        if (rlNotiLayout.getChildCount() > 0) {
            rlNotiLayout.removeViewAt(rlNotiLayout.getChildCount() - 1);
        }
    }

    /**
     * Removes the container whose tag is the Long that addNoti passed to the notification
     * fragment.
     */
    public void removeNotiAt(Long tag) {
        if (rlNotiLayout.getChildCount() > 0) {
            for (int i = 0; i < rlNotiLayout.getChildCount(); i++) {
                if (rlNotiLayout.getChildAt(i).getTag() == tag)
                rlNotiLayout.removeViewAt(i);
            }
        }
    }

    /**
     * Switches to the blog tab and then selects the given blog tab. setCurrentPage has already
     * reset it to the all-posts tab.
     */
    public void goToBlogTab(int tab) {
        setCurrentPage(TAB_BLOG, false, false);
        if (blogContentFragment != null && blogContentFragment.isAdded()) {
            blogContentFragment.goToBlogTab(tab);
        }
    }

    /**
     * Opens a non-cancelable dialog for the stored event with the current access token.
     */
    public void showDialogEventApp() {
        String accessToken = Prefs.getInstance(this).getAccessToken();
        DialogEventApp dialogEventApp = DialogEventApp.newInstance(eventApp, accessToken);
        dialogEventApp.setCancelable(false);
        if (!dialogEventApp.isAdded()) {
            dialogEventApp.show(getSupportFragmentManager(), DialogEventApp.TAG);
        }
    }

    /**
     * The adult layout shows the ranking row and adult tab bar and hides the new-face and
     * waiting-talk markers. The non-adult layout does the reverse and stretches the non-adult tab
     * layout to fill its parent.
     */
    private void setLayoutTabBar(boolean adult) {
        if (adult) {
            llRanking.setVisibility(View.VISIBLE);
            llTabBarAdult.setVisibility(View.VISIBLE);
            ivNewFace.setVisibility(View.GONE);
            ivWaitingTalk.setVisibility(View.GONE);
        } else {
            llRanking.setVisibility(View.GONE);
            llTabBarAdult.setVisibility(View.GONE);
            setLayoutParams(llTabLayoutNonAdult, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ivNewFace.setVisibility(View.VISIBLE);
            ivWaitingTalk.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Overwrites both dimensions of the layout's existing params and reapplies them so the change
     * takes effect.
     */
    private void setLayoutParams(LinearLayout layout, int w, int h) {
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = h;
        params.width = w;
        layout.setLayoutParams(params);
    }
    private void checkAndShowAlertNotifySetting() {

    }
    /**
     * The only method here that changes the bottom navigation's visibility. setCurrentPage only
     * resets its translation.
     */
    public void showBottomNavigation(Boolean showHide) {
        if (showHide) {
            bottomNavigationView.setVisibility(View.VISIBLE);
        } else {
            bottomNavigationView.setVisibility(View.GONE);
        }
    }
}
