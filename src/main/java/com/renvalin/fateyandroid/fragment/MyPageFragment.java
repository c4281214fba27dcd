/*
 * Shows the signed-in user's own page: name, formatted point balance, round avatar, a list of menu
 * rows that open other screens, a call-waiting status line, and promotional banners. On each
 * resume the fragment starts several requests: network check, then loadUserData, then the
 * readMyData API, then initUserData filling the views. A separate readMyData call chooses between
 * the bonus-up row and the add-point text, and getBannerInfo fills the banner list. The
 * isShowLoadingDialogFirst flag makes only the first load after attach show the loading dialog;
 * later loads and swipe-to-refresh stop the swipe spinner instead. Every navigation handler except
 * the gallery and blog ones is debounced through one shared static timestamp.
 */
package com.renvalin.fateyandroid.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.AccountTakeOverActivity;
import com.renvalin.fateyandroid.activity.BlockListActivity;
import com.renvalin.fateyandroid.activity.CallLogActivity;
import com.renvalin.fateyandroid.activity.CallWaitingActivity;
import com.renvalin.fateyandroid.activity.EditProfileActivity;
import com.renvalin.fateyandroid.activity.FavoriteListActivity;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.activity.MyTweetActivity;
import com.renvalin.fateyandroid.activity.NoticeMyPageActivity;
import com.renvalin.fateyandroid.activity.PushSettingActivity;
import com.renvalin.fateyandroid.activity.about.AboutAppActivity;
import com.renvalin.fateyandroid.activity.about.BuyPointMethodActivity;
import com.renvalin.fateyandroid.activity.about.FaqActivity;
import com.renvalin.fateyandroid.activity.about.PrivacyPolicyActivity;
import com.renvalin.fateyandroid.activity.about.TermOfServiceActivity;
import com.renvalin.fateyandroid.activity.about.TutorialActivity;
import com.renvalin.fateyandroid.custom.adapter.BannerAdapter;
import com.renvalin.fateyandroid.custom.model.BannerModel;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.MyData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.gallery.MyGalleryFragment;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.Define;
import com.renvalin.fateyandroid.utils.FragmentUtil;
import com.renvalin.fateyandroid.utils.RLog;
import com.renvalin.fateyandroid.utils.StringUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class MyPageFragment extends BaseSupportFragment implements
    SwipeRefreshLayout.OnRefreshListener,
    View.OnClickListener {

  /**
   * Request code used when EditProfileActivity is started with startActivityForResult, so its
   * result can be matched to that launch.
   */
  private static final int REQUEST_CODE_EDIT_PROFILE = 1001;
  /**
   * Minimum gap in milliseconds between two accepted navigation clicks; buyPointClick uses its own
   * larger window instead.
   */
  private static final long DELAY_DOUBLE_CLICK = 450;

  /**
   * Static, so one timestamp is shared by every debounced handler and by every instance of this
   * fragment: a menu click at 10,000 ms makes a different item clicked at 10,300 ms return early
   * (300 < 450), and a click at 10,500 ms is accepted.
   */
  public static long mLastClickTime = 0;
  // Views
  private TextView mTvUserName;
  private TextView mTvPoint;
  private ImageView mUserAvatar;
  private SwipeRefreshLayout swipeView;
  private RecyclerView rvBanner;

  // Variable
  private boolean isShowLoadingDialogFirst;
  /**
   * Set in onAttach by casting the context, so the host must be a MainActivity or the cast throws
   * ClassCastException.
   */
  private MainActivity mActivity;
  private BannerAdapter bannerAdapter;

  /**
   * Stays 0 until initUserData receives data; sendMail does nothing while it is 0.
   */
  private long uid;
  /**
   * Sent as the "current_point" extra by the navigation helpers; it is 0 until the first
   * successful load.
   */
  private int currentPoint = 0;
  /**
   * The bonus-up row and the add-point text both open the point purchase screen; readMyData makes
   * exactly one of them visible.
   */
  private RelativeLayout rlBonusup;
  private TextView tvAddPoint;
  private LinearLayout llItemBlog;
  private LinearLayout llMyTweet;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Reset on every attach, so the first onResume afterwards passes true to myDataRefresh and
    // shows the loading dialog.
    isShowLoadingDialogFirst  = true;
    mActivity = (MainActivity)context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_my_page, container, false);
  }

  @Override
  public void initView(View view) {
    initViewItem(view);

    tvAddPoint = view.findViewById(R.id.tv_add_point);
    // This text and the bonus-up row below share buyPointClick and its 2000 ms debounce window.
    tvAddPoint.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        buyPointClick();
      }
    });

    rlBonusup = view.findViewById(R.id.rl_bonus_up);
    rlBonusup.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        buyPointClick();
      }
    });

    mTvUserName = view.findViewById(R.id.tv_user_name);
    mTvPoint = view.findViewById(R.id.tv_user_point);
    mUserAvatar = view.findViewById(R.id.iv_user_profile);
    llItemBlog = view.findViewById(R.id.llItemBlog);
    llMyTweet = view.findViewById(R.id.llMyTweet);

    llItemBlog.setOnClickListener(this);
    llMyTweet.setOnClickListener(this);

    swipeView = view.findViewById(R.id.swipe_view);
    swipeView.setOnRefreshListener(this);
    // The same gray is passed for all five colour slots, so the spinner does not cycle colours.
    swipeView.setColorSchemeColors(Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY);
    swipeView.setDistanceToTriggerSync(20);// in dips
    swipeView.setSize(SwipeRefreshLayout.DEFAULT);

    // init view loading
    initLoadingView(view.findViewById(R.id.rl_myPageView));

    // init banner
    rvBanner = view.findViewById(R.id.rv_banner);
    // The adapter starts with an empty list; getBannerInfo replaces its data once banners arrive.
    initAdapter();

    // App flag 2 hides the blog section
    boolean hideBlogSection = Prefs.getInstance(getContext()).getAppFlag() == 2;

    view.findViewById(R.id.llBlogSection).setVisibility(hideBlogSection ? View.GONE : View.VISIBLE );
  }

  @Override
  public void initData() {
  }

  /**
   * Each resume refreshes user data, the call-waiting text, the bonus-up badge and the banners;
   * the views these callbacks touch must already be bound by initView.
   */
  @Override
  public void onResume() {
    super.onResume();
    // Refresh data
    myDataRefresh(isShowLoadingDialogFirst);
    updateCallWaitingEvent();

    // Issues its own readMyData request, used only to toggle the bonus-up row against the
    // add-point text.
    this.readMyData();

    this.getBannerInfo();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Update call waiting
   */
  private void updateCallWaitingEvent() {
    // The stored value is read as epoch milliseconds; a time that is not before now (equal or
    // future) is shown as its hour and minute followed by a fixed suffix, while a past time such
    // as 0 (1970) leaves the string empty.
    long timeEvent = Prefs.getInstance(getActivity()).getTimeCallWaiting();
    Calendar current = Calendar.getInstance();
    Calendar calWaiting = Calendar.getInstance();
    calWaiting.setTimeInMillis(timeEvent);
    String strCurrentParam = "";
    if (!calWaiting.before(current)) {
      String formatDate = StringUtil.convertCalendarToString(calWaiting, "HH時mm分") + "まで設定中";
      strCurrentParam = formatDate;
    }
    // Passing zeros is harmless because updateViewItem ignores the title and drawable arguments;
    // an empty string clears any earlier text.
    updateViewItem(getView(), R.id.call_waiting, 0, 0, strCurrentParam);
  }

  /**
   * Call api readMyData
   */
  public void myDataRefresh(boolean isShowDialogLoading) {
    // When the network check is ignored, only the indicator that was started is stopped: the
    // dialog when isShowDialogLoading is true, otherwise the swipe spinner.
    checkAndHandleNetworkConnect(new CheckNetworkCallback() {
      @Override
      public void networkConnected() {
        myDataRefreshFromServer(isShowDialogLoading);
      }

      @Override
      public void networkIgnored() {
        if (isShowDialogLoading) {
          hideLoadingDialog();
        } else {
          swipeView.setRefreshing(false);
        }
      }
    });
  }

  /**
   * Call api refresh from server
   */
  public void myDataRefreshFromServer(boolean isShowDialogLoading) {
    // The user data and the banners are requested one after the other; the banner request does not
    // wait for the user data.
    loadUserData(isShowDialogLoading);
    getBannerInfo();
  }

  /**
   * Call api loadUserData
   */
  private void loadUserData(boolean isShowDialogLoading) {
    // Checks the network a second time before the request; if that check is ignored nothing
    // happens here, and the loading dialog has not been shown yet at this point.
    checkAndHandleNetworkConnect(new CheckNetworkCallback() {
      @Override
      public void networkConnected() {
        loadUserDataFromServer(isShowDialogLoading);
      }

      @Override
      public void networkIgnored() {
      }
    });
  }

  /**
   * Call api loadUserDataFromServer
   */
  private void loadUserDataFromServer(boolean isShowDialogLoading) {
    // do not Show loading dialog first
    isShowLoadingDialogFirst  = false;

    // The dialog is shown only on the first-load path; the swipe path already has its spinner
    // running from onRefresh.
    if (isShowDialogLoading) {
      showLoadingDialog(false);
    }

    String token = Prefs.getInstance(getActivity()).getAccessToken();
    // Without a token there is nothing to ask for, so initUserData(null) only stops the loading
    // indicator and leaves the views as they are.
    if (token == null) {
      initUserData(null, isShowDialogLoading);
      return;
    }

    // All three outcomes other than an invalid token go through initUserData, so the dialog or
    // spinner is stopped on success, on a thrown error and on a server error.
    ApiManager.getInstance(getContext())
        .readMyData(token, new ApiHasTokenResponseCallback<ApiResponse<MyData>>() {
      @Override
      public void onSuccess(ApiResponse<MyData> myDataApiResponse) {
        initUserData(myDataApiResponse, isShowDialogLoading);
      }

      @Override
      public void onError(Throwable throwable) {
        initUserData(null, isShowDialogLoading);
      }

      @Override
      public void onErrorFromServer(int errorCode, String msg) {
        initUserData(null, isShowDialogLoading);
      }

      @Override
      public void onAccessTokenInvalid() {
        // Restarts the whole load, including the network check and a fresh token read from Prefs,
        // with the same indicator mode.
        loadUserData(isShowDialogLoading);
      }
    });
  }

  /**
   * Init user data
   *
   * @param response receive data from server
   */
  private void initUserData(ApiResponse<MyData> response, boolean isShowDialogLoading) {
    // A null response or null data skips every view update; only the indicator handling below
    // still runs.
    if (response != null && response.getData() != null) {
      // update user name
      mTvUserName.setText(response.getData().getHandle());

      uid = response.getData().getUid();

      // update user point
      Locale locale = Locale.US;
      // The US locale groups thousands with commas, e.g. 1234567 points becomes "1,234,567", which
      // is then inserted into the text_title_point format string.
      NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
      String strPoint = numberFormat.format(response.getData().getPoint());
      strPoint = String.format(mActivity.getString(R.string.text_title_point),strPoint);
      if (!TextUtils.isEmpty(strPoint)) {
        mTvPoint.setText(strPoint);
      }

        // Stored for the navigation intents, which send it as the "current_point" extra.
        currentPoint = response.getData().getPoint();

      // init pictures
      String imagePath = response.getData().getPicName();
      // An empty or null picture name makes initMyPictures show the circular placeholder instead.
      initMyPictures(imagePath);
    }

    // Hide loading dialog
    if (isShowDialogLoading) {
      hideLoadingDialog();
    } else {
      // The swipe path ends here by stopping the spinner, whether or not data arrived.
      swipeView.setRefreshing(false);
    }
  }

  /**
   * Binds title, left icon and click handler for each menu row; every row layout must contain
   * tv_setting_title and iv_setting_left or the lookup returns null and setText throws.
   */
  private void initViewItem(View view) {
    initViewItem(view, R.id.edit_profile, R.string.item_edit_profile, R.drawable.ic_profile_menu,
        v -> editProfileClick());

    initViewItem(view, R.id.my_gallery, R.string.item_my_gallery, R.drawable.ic_gallery_menu,
        v -> myGalleryClick());

    initViewItem(view, R.id.favorite, R.string.item_favorite_title, R.drawable.ic_favorite_menu,
        v -> clickIntent(FavoriteListActivity.class));

    initViewItem(view, R.id.call_waiting, R.string.item_call_waiting_title,
        R.drawable.ic_call_waiting_menu,
        v -> clickIntent(CallWaitingActivity.class));

    initViewItem(view, R.id.call_log, R.string.call_history_title,
        R.drawable.ic_call_log_menu,
        v -> clickIntent(CallLogActivity.class));

    initViewItem(view, R.id.push_notification_settings, R.string.item_push_notification_setting,
        R.drawable.ic_push_menu,
        v -> clickIntent(PushSettingActivity.class));

    initViewItem(view, R.id.block_list, R.string.item_block_list,
        R.drawable.ic_block_menu,
        v2 -> onBlockListClick(BlockListActivity.class));

    initViewItem(view, R.id.account_take_over,
        R.string.item_account_take_over,
        R.drawable.ic_pass_menu,
        v1 -> clickIntent(AccountTakeOverActivity.class));

    initViewItem(view, R.id.notice, R.string.text_title_notice,
          R.drawable.ic_notice, v -> clickIntent(NoticeMyPageActivity.class));

    initViewItem(view, R.id.fatey_tutorial, R.string.item_fatey_tutorial,
        R.drawable.ic_tutorial_menu,
        v2 -> clickIntent(TutorialActivity.class));

    initViewItem(view, R.id.asked_questions, R.string.item_asks_question, R.drawable.ic_quesion_menu,
        v2 -> clickIntent(FaqActivity.class));

    initViewItem(view, R.id.contact_us, R.string.item_contact_us, R.drawable.ic_mail_menu,
        v1 -> sendMail());

    initViewItem(view, R.id.terms_of_service, R.string.item_term_service, R.drawable.ic_note_menu,
        v1 -> termOfServiceClick());

    initViewItem(view, R.id.commercial_transaction, R.string.item_commercial_transaction,
        R.drawable.ic_book_menu,
        v -> clickIntent(AboutAppActivity.class));

    initViewItem(view, R.id.privacy_policy, R.string.item_privacy_policy,
        R.drawable.ic_lock_menu,
        v1 -> privacyClick());

  }

  private void initAdapter() {
    bannerAdapter = new BannerAdapter(requireContext(), new ArrayList<>());
    rvBanner.setAdapter(bannerAdapter);
  }



  /**
   * Returns early only for a null root; a missing item id would make the later findViewById calls
   * fail with a NullPointerException.
   */
  private void initViewItem(View root, int itemResId, int titleResId, int drawableResId,
      View.OnClickListener listener) {
    if (root == null) {
      return;
    }

    View item = root.findViewById(itemResId);
    TextView textView = item.findViewById(R.id.tv_setting_title);
    ImageView imageView = item.findViewById(R.id.iv_setting_left);

    imageView.setImageResource(drawableResId);
    textView.setText(getString(titleResId));

    if (listener != null) {
      item.setOnClickListener(listener);
    }
  }

  /**
   * Update view item
   *
   * @param root View
   * @param itemResId Id of item content
   * @param titleResId Id of item title
   * @param drawableResId Drawable resource ic right
   * @param strContent String content
   */
  private void updateViewItem(View root, int itemResId, int titleResId, int drawableResId,
      String strContent) {
    // Only the content text of the row is changed; the title and drawable arguments are not read.
    if (root == null) {
      return;
    }

    View item = root.findViewById(itemResId);
    TextView textView = item.findViewById(R.id.tv_setting_content);
    textView.setText(strContent);
  }

  /**
   * Init my pictures
   *
   * @param picName Name of picture
   */
  private void initMyPictures(String picName) {
    // Any exception while loading the avatar is logged with its message and not rethrown, so a
    // failure cannot crash the resume flow.
    try {
      if (getActivity() != null) {
        if (!TextUtils.isEmpty(picName)) {
          Object objectLoader = picName;
          convertToCircularBitmapDrawable(getActivity(), objectLoader, mUserAvatar,
              R.drawable.img_placeholder);
        } else {
          Glide.with(getActivity())
              .load(R.drawable.img_placeholder)
              .apply(RequestOptions.circleCropTransform())
              .into(mUserAvatar);
        }
        // The picture name is forwarded to the host activity even when it is empty, so the
        // activity gets the same value the avatar shows.
        mActivity.initMyPictures(picName);
        // The dialog is hidden here and then again in initUserData; hideLoadingDialog is called
        // twice on the first-load path.
        hideLoadingDialog();
      }
    } catch (Exception e) {
      RLog.d("error", e.getMessage());
    }
  }

  /**
   * Converting bitmap to circle bitmap using Glide library.
   *
   * @param activity This instance use for context.
   * @param loader Load image: URL, data, text...
   * @param imageView View display image.
   * @param defaultImageID Placeholder and error icon.
   */
  public static void convertToCircularBitmapDrawable(Activity activity, Object loader,
      ImageView imageView,
      int defaultImageID) {
    if (activity == null) {
      return;
    }
    // The placeholder resource is decoded and wrapped in a circular drawable that is used for both
    // placeholder and error, so the fallback image stays round just like the circle-cropped loaded
    // image.
    Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), defaultImageID);
    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(
        activity.getResources(),
        bitmap);
    circularBitmapDrawable.setCircular(true);
    Glide.with(activity)
        .load(loader)
        .apply(new RequestOptions().error(circularBitmapDrawable).placeholder(circularBitmapDrawable))
        .apply(RequestOptions.circleCropTransform())
        .into(imageView);
  }

  /**
   * term Of Service click.
   */
  private void termOfServiceClick() {
    long currentTimeClick = System.currentTimeMillis();

    // Same shared debounce as the other handlers; an accepted click records its time before the
    // activity starts.
    if ((currentTimeClick - mLastClickTime)
        < DELAY_DOUBLE_CLICK) {
      return;
    }
    mLastClickTime = currentTimeClick;
    Intent intent = new Intent(getActivity(), TermOfServiceActivity.class);
    Bundle bundle = new Bundle();
    // Passes show_menu_bar true so the opened screen receives that flag in its extras.
    bundle.putBoolean("show_menu_bar", true);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  /**
   * Privacy policy click.
   */
  private void privacyClick() {
    long currentTimeClick = System.currentTimeMillis();

    if ((currentTimeClick - mLastClickTime)
        < DELAY_DOUBLE_CLICK) {
      return;
    }
    mLastClickTime = currentTimeClick;
    Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
    Bundle bundle = new Bundle();
    bundle.putBoolean("show_menu_bar", true);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  /**
   * Buy point click.
   */
  public void buyPointClick() {
    long currentTimeClick = System.currentTimeMillis();
    // This handler uses a 2000 ms window against the same shared timestamp: after a menu click at
    // t, a point-purchase click at t + 1000 is ignored, and one at t + 2500 goes through.
    long DELAY_BETWEEN_2_CLICK = 2000;
    if ((currentTimeClick - mLastClickTime)
        < DELAY_BETWEEN_2_CLICK) {
      return;
    }
    mLastClickTime = currentTimeClick;
    Intent intent = new Intent(getContext(), BuyPointMethodActivity.class);
    // Passes the balance from the last successful load, or 0 if none has succeeded yet.
    intent.putExtra("current_point",currentPoint);
    startActivity(intent);
  }

  /**
   * edit Profile under Setting View.
   */
  private void editProfileClick() {

    long currentTimeClick = System.currentTimeMillis();
    if ((currentTimeClick - mLastClickTime)
        < DELAY_DOUBLE_CLICK) {
      return;
    }
    mLastClickTime = currentTimeClick;
    Intent intent = new Intent(getContext(), EditProfileActivity.class);
    // Started for a result under REQUEST_CODE_EDIT_PROFILE rather than with plain startActivity.
    startActivityForResult(intent, REQUEST_CODE_EDIT_PROFILE);
  }

  /**
   * My tweet click.
   */
  private void myTweetClick() {

    long currentTimeClick = System.currentTimeMillis();
    if ((currentTimeClick - mLastClickTime)
        < DELAY_DOUBLE_CLICK) {
      return;
    }
    mLastClickTime = currentTimeClick;
    Intent intent = new Intent(getContext(), MyTweetActivity.class);
    startActivity(intent);
  }

  /**
   * My gallery click.
   */
  private void myGalleryClick() {
    // Not debounced; pushes MyGalleryFragment into the main activity container with a back-stack
    // entry, so Back returns here.
    FragmentUtil.addFragment_BackStack_Animation(getActivity(), R.id.main_activity_layout, MyGalleryFragment.newInstance());
  }

  private void onBlogClick() {
    if (mActivity != null) {
      // Switches the host activity to the user's own blog tab; the null check guards calls made
      // after detach.
      mActivity.goToBlogTab(Define.BlogTab.TAB_MY_BLOG);
    }
  }

    /**
     * when click item Block List.
     */
    private void onBlockListClick(Class<?> cls) {
        long currentTimeClick = System.currentTimeMillis();
        if ((currentTimeClick - mLastClickTime)
                < DELAY_DOUBLE_CLICK) {
            return;
        }
        mLastClickTime = currentTimeClick;
        Intent intent = new Intent(getContext(), cls);
        // Same as clickIntent plus the "from_my_page" marker, so the opened screen can tell it was
        // launched from this page.
        intent.putExtra("current_point", currentPoint);
        intent.putExtra("from_my_page","from_my_page");
        startActivity(intent);
    }

    /**
     * Open the given activity, passing the current point.
     */
    public void clickIntent(Class<?> cls) {
        // Shared launcher for most menu rows: debounced, then starts the given activity with the
        // current point as "current_point".
        long currentTimeClick = System.currentTimeMillis();
        if ((currentTimeClick - mLastClickTime)
                < DELAY_DOUBLE_CLICK) {
            return;
        }
        mLastClickTime = currentTimeClick;
        Intent intent = new Intent(getContext(), cls);
        intent.putExtra("current_point", currentPoint);
        startActivity(intent);
    }

  @Override
  public void onRefresh() {
    // Waits 100 ms, forces the spinner on, and then refreshes without the dialog, so the spinner
    // is stopped by initUserData or by the ignored-network branch of myDataRefresh.
    swipeView.postDelayed(new Runnable() {
      @Override
      public void run() {
        swipeView.setRefreshing(true);
        myDataRefresh(false);
      }
    }, 100);
  }

  private void sendMail() {
    // Needs a loaded uid; before the first successful load the contact item does nothing.
    if (uid == 0){
      return;
    }
    String userID = String.valueOf(uid);
    // Uses whatever name is shown on screen, which is the handle from the last successful load.
    String nameAndID = mTvUserName.getText().toString();
    // Timestamp of when the mail is composed, e.g. "2024-01-31 14:05:09"-style text in yyyy-MM-dd
    // HH:mm:ss.
    String sendDate =StringUtil.convertCalendarToString(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss");
    String [] extraEmail = {userID,nameAndID,sendDate};

    // Subject and body are URI-encoded so spaces, newlines and non-ASCII text survive the mailto
    // URI; the body format string receives the user id, the name and the send date in that order.
    String mailto = "mailto:" + "support@mail.example" +
            "?subject=" + Uri.encode(getResources().getString(R.string.subject_mail_mypage)) +
            "&body=" + Uri.encode(String.format(Locale.getDefault(), getResources().getString(R.string.content_sub_mail_mypage), extraEmail[0],extraEmail[1],extraEmail[2]));

    // ACTION_SENDTO with a mailto URI limits the chooser to mail apps.
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
    emailIntent.setData(Uri.parse(mailto));
    startActivity(Intent.createChooser(emailIntent, "Send Email"));

  }


  private void readMyData() {
    // Requests the same MyData as loadUserDataFromServer but only reads the bonus-up badge from
    // it; errors leave both purchase views as they were.
    ApiManager.getInstance(getActivity()).readMyData(Prefs.getInstance(getActivity()).getAccessToken(), new ApiHasTokenResponseCallback<ApiResponse<MyData>>() {
      @Override
      public void onAccessTokenInvalid() {
        // Repeats the request with the token read again from Prefs.
        readMyData();
      }

      @Override
      public void onSuccess(ApiResponse<MyData> myDataApiResponse) {
        if (myDataApiResponse == null) {
          return;
        }
        if (myDataApiResponse.getData() != null) {
          // A badge value of 1 shows the bonus-up row and hides the add-point text; any other
          // value does the opposite.
          if (myDataApiResponse.getData().getBonusup().getBadge() == 1) { // == 1 Bonus up
            rlBonusup.setVisibility(View.VISIBLE);
            tvAddPoint.setVisibility(View.GONE);
          } else {
            rlBonusup.setVisibility(View.GONE);
            tvAddPoint.setVisibility(View.VISIBLE);
          }
        }
      }

      @Override
      public void onError(Throwable throwable) {

      }

      @Override
      public void onErrorFromServer(int errorCode, String msg) {

      }
    });
  }

  private void getBannerInfo() {
    ApiManager.getInstance(requireContext()).getInfoBanner(
            Prefs.getInstance(requireContext()).getAccessToken(),
            new ApiHasTokenResponseCallback<ApiArrayResponse<BannerModel>>() {
              @Override
              public void onAccessTokenInvalid() {
                getBannerInfo();
              }

              @Override
              public void onSuccess(ApiArrayResponse<BannerModel> response) {
                List<BannerModel> banners = new ArrayList<>();
                // Keeps only banners whose setting banner value is exactly the string "1"; null
                // values are skipped before equals is called.
                for (BannerModel bannerModel : response.getData())
                  if (bannerModel.getSettingBanner() != null
                          && bannerModel.getSettingBanner().equals("1")) banners.add(bannerModel);
                // The list is only ever made visible here; an empty result leaves the current
                // visibility unchanged.
                if(banners.size()>0) rvBanner.setVisibility(View.VISIBLE);
                // Sorts by BannerModel's own ordering and then reverses the list, so the adapter
                // receives the banners in descending order of that ordering.
                Collections.sort(banners);
                Collections.reverse(banners);
                bannerAdapter.setData(banners);
              }

              @Override
              public void onError(Throwable throwable) {
                // Errors are only logged; the adapter keeps its previous banners.
                Timber.e(throwable.getMessage());
              }

              @Override
              public void onErrorFromServer(int errorCode, String msg) {
                Timber.e(msg);
              }
            });
  }

  @Override
  public void onClick(View view) {
    // Handles only the two blog-section rows registered with this listener; other views fall
    // through to default and do nothing.
    switch(view.getId()) {
      case R.id.llItemBlog: // Xem blog của bản thân
        onBlogClick();
      break;
      case R.id.llMyTweet:
          myTweetClick();
          break;
      default:
        break;
    }
  }
}
