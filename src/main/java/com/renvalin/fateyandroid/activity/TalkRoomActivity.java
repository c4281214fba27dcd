package com.renvalin.fateyandroid.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.about.BuyPointMethodActivity;
import com.renvalin.fateyandroid.custom.adapter.ChatListAdapter;
import com.renvalin.fateyandroid.custom.listener.event.ReloadFavoriteEvent;
import com.renvalin.fateyandroid.custom.model.PurchaseModel;
import com.renvalin.fateyandroid.custom.model.SystemChatMessage;
import com.renvalin.fateyandroid.custom.view.DialogBuilder;
import com.renvalin.fateyandroid.custom.view.DialogCallSettingsPoint;
import com.renvalin.fateyandroid.custom.view.DialogCallSettingsPointTalkRoom;
import com.renvalin.fateyandroid.custom.view.DialogDetailBanScreenShot;
import com.renvalin.fateyandroid.custom.view.DialogFemaleDetail;
import com.renvalin.fateyandroid.custom.view.DialogMediaSelect;
import com.renvalin.fateyandroid.custom.view.FateyToolbar;
import com.renvalin.fateyandroid.custom.view.OptionFemaleDetailPopup;
import com.renvalin.fateyandroid.custom.view.SoftKeyboardStateWatcher;
import com.renvalin.fateyandroid.custom.view.swipeback.SwipeBackLayout;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.JsonResponseCallback;
import com.renvalin.fateyandroid.data.network.model.AttachmentData;
import com.renvalin.fateyandroid.data.network.model.CallSettingsPoint;
import com.renvalin.fateyandroid.data.network.model.ChatMessageData;
import com.renvalin.fateyandroid.data.network.model.ChatRoomData;
import com.renvalin.fateyandroid.data.network.model.FemaleMemberData;
import com.renvalin.fateyandroid.data.network.model.GirlChatData;
import com.renvalin.fateyandroid.data.network.model.MediaResponseData;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.data.network.model.MyData;
import com.renvalin.fateyandroid.data.network.model.ReadAttachmentData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.notification.NotificationItemFragment;
import com.renvalin.fateyandroid.fragment.talk.ReadAttachmentFragment;
import com.renvalin.fateyandroid.iab.IabManager;
import com.renvalin.fateyandroid.iab.IabManagerCallBack;
import com.renvalin.fateyandroid.twilio.Navigator;
import com.renvalin.fateyandroid.twilio.model.DataTwilioCall;
import com.renvalin.fateyandroid.twilio.network.response.EnterRoomResponse;
import com.renvalin.fateyandroid.twilio.utils.ConstantTwilio;
import com.renvalin.fateyandroid.twilio.webIntentHandle.HandleWebIntentFactory;
import com.renvalin.fateyandroid.twilio.webIntentHandle.data.VPhoneCallDataWebIntent;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.Define;
import com.renvalin.fateyandroid.utils.DeviceUtil;
import com.renvalin.fateyandroid.utils.FileUtils;
import com.renvalin.fateyandroid.utils.FragmentUtil;
import com.renvalin.fateyandroid.utils.ImageUtil;
import com.renvalin.fateyandroid.utils.JsonUtil;
import com.renvalin.fateyandroid.utils.RLog;
import com.renvalin.fateyandroid.utils.StringUtil;
import com.renvalin.fateyandroid.utils.Utils;
import com.renvalin.fateyandroid.utils.video.MediaController;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.blurry.Blurry;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import timber.log.Timber;

/**
 * Builds on FemaleCallActivity, whose inherited members supply call(), the loading dialogs, the
 * network checks and isCallClickHandling. It is also the click listener for the input bar, the
 * call-settings dialog callback for quick point purchases, the billing OK-dialog listener and the
 * swipe-back listener that fades the shadow.
 */
public class TalkRoomActivity extends FemaleCallActivity
        implements View.OnClickListener,
        DialogCallSettingsPointTalkRoom.DialogCallbackSettingsPoint,  IabManager.OnDialogOkListener, SwipeBackLayout.SwipeBackListener {
    private static final String TAG = TalkRoomActivity.class.getSimpleName();

    /**
     * Uid of the member whose chat is open. It is set when the block read is sent and reset to 0
     * in onDestroy. Being static, it is shared by every instance and can be read without one.
     */
    public static long currentUID;
    private static final SwipeBackLayout.DragEdge DEFAULT_DRAG_EDGE = SwipeBackLayout.DragEdge.LEFT;

    /**
     * Stored as the TITLE column of the MediaStore row created for a camera photo. The video
     * capture uses the name below in the same way.
     */
    private static final String CAMERA_IMAGE_FILE_NAME = "temp.jpg";
    private static final String CAMERA_VIDEO_FILE_NAME = "temp.mp4";
    private static final int PICK_FROM_GALLERY = 1;

    /**
     * Tag for the notification-banner fragment transaction, plus the view id that every banner
     * container gets so that the transaction can place its fragment into the layout built in
     * addNoti.
     */
    private static final String NOTI_LAYOUT_TAG = "Message notification";
    private static final int NOTI_LAYOUT_ID = 22440077;

    /**
     * Toggle flags for the toolbar's menu and tel popups. Each button resets the other flag before
     * toggling its own, and optionMenuClick shows the popup only when both are false.
     */
    private boolean isOptionShowing = false;
    private boolean isTelMenuShowing = false;
    /**
     * Set in onDestroy. onStart reopens the socket only when this is true.
     */
    private boolean isRecycle = false;
    /**
     * True while a typing-indicator bubble is the last item of chatMessageDatas. It is cleared by
     * the countdown's onFinish or by a real incoming message.
     */
    private boolean isTyping = false;
    /**
     * Count of messages already parsed from pages, sent successfully or received live. It is
     * passed as the offset of each message-list read.
     */
    private int currentOffset = 0;
    /**
     * Set while a message-list read is in flight. The scroll listener and the 204 branch of the
     * block read check it so that they don't start a second read.
     */
    private boolean isLoadingMessageList = false;
    /**
     * Holds PICK_TYPE_PHOTO or PICK_TYPE_MOVIE. It chooses the camera and gallery intents and is
     * sent as the "integer" field of the media upload.
     */
    private int currentPickType;
    private static final int PICK_TYPE_PHOTO = 1;
    private static final int PICK_TYPE_MOVIE = 2;
    private boolean isKeyboardOpened = false;
    /**
     * Set when the member, favorite and message-list reads finish, with or without success.
     * checkHideLoadingDialog hides the dialog only when all three are true, and they are never
     * reset.
     */
    private boolean isReadFemaleMemberReceived = false;
    private boolean isReadFavoriteReceived = false;
    private boolean isReadMessageReceived = false;
    /**
     * True when the screen was opened with a ChatRoomData extra. onBackPressed then returns the
     * member uid under result code 1001.
     */
    private boolean isAccessFromChatList = false;
    /**
     * While this is true, onKeyDown swallows the back key, so the blocking dialog can only be left
     * through its buttons.
     */
    private boolean isBlocking = false;
    private boolean isFemaleNotFound = false;
    /**
     * Time of the last accepted click, read by avoidDuplicateClick. It starts at construction
     * time, so a click within 450 ms of creation is ignored.
     */
    private long lastClickTime = System.currentTimeMillis();
    /**
     * Saved by buyPointClick for onBuyPointDialogOk. A callType of 1 picks the video wording and a
     * video call, minutesBuy fills the format string, and the flag decides whether a call starts
     * after the purchase.
     */
    private int callType;
    private int minutesBuy;
    private boolean isFromDialogCallSettingsPoint = false;
    private static final String BUY_POINT_TAG = "Buy Point Dialog";
    /**
     * Uid from the extras on the notification path of initData. When it is non-zero,
     * preReadBlockMemberRequest also finishes the screen if the network check is ignored.
     */
    private long mUID;
    private boolean isFavorited = false;
    /**
     * Point balance from the latest readMyData. It is passed to BuyPointMethodActivity as
     * "current_point".
     */
    private int currentPoint = 0;
    /**
     * Content URI of the picked or captured file. For camera captures it is the MediaStore row
     * created before launch, which is kept because the result Intent may carry no data.
     */
    private Uri selectedFileURI;
    private static final int TYPE_ANDROID = 2;
    /**
     * Permissions requested for camera and gallery. checkTakePhotoCameraPermissions replaces this
     * array with the API 33 set, so requestPermissions must run after that check to ask for the
     * matching set.
     */
    private String[] takePhotoCameraPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private final String[] takePhotoCameraPermissionsSDK33 = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.CAMERA
    };
    /**
     * Records whether camera or gallery was chosen, so that onRequestPermissionsResult can resume
     * that action after a grant.
     */
    private Define.TypeCaptureImage typeCaptureImage;

    private RelativeLayout rlTalkRoom;
    private RelativeLayout rlBlurTalkRoom;
    private RecyclerView rvTalkRoom;
    private ImageView ivSendMessage;
    private EditText etInputMessage;
    private FateyToolbar ftTalkRoom;
    private SwipeBackLayout swipeBackLayout;
    private ImageView ivShadow;
    private OptionFemaleDetailPopup optionTalkRoom;
    private RelativeLayout rlOptionTalkRoom;
    private RelativeLayout rlBlurChat;
    private RelativeLayout rlMessageListEmpty;
    private View vDividerLine;
    private RelativeLayout rlProgress;

    private View addMediaLayout;
    private ImageView ivAddMedia;
    private TextView tvAddPhoto;
    private TextView tvAddMovie;

    private LinearLayoutManager llmTalkRoom;
    private ChatListAdapter chatAdapter;
    /**
     * Backing list of chatAdapter. It holds messages oldest first, day separators with pKind -1,
     * and possibly a trailing typing bubble. Every change to it must be followed by the matching
     * adapter notify call.
     */
    private LinkedList<ChatMessageData> chatMessageDatas;
    private RelativeLayout rlDialogTalkRoom;
    private DialogFemaleDetail dialogBlocked;
    private FemaleMemberData femaleMember;
    private ChatRoomData chatRoom;
    /**
     * Type from the "message_type" extra, 0 when that extra is absent. It is sent with every text
     * message and every text resend.
     */
    private int messageType;
    /**
     * Bubble of the media message being uploaded or resent. The callbacks of sendMessageMedia look
     * up its id, so it must still refer to that bubble when the upload returns.
     */
    private ChatMessageData chatMessageData;
    private BroadcastReceiver receiverReloadContent;
    private String selectedFilePath;

    /**
     * Stored Retrofit calls. onAccessTokenInvalid cancels the old call before re-issuing it, and
     * cancelAllRequest stops the read and block calls in onDestroy.
     */
    private Call callReadFemaleMember;
    private Call callReadMessageList;
    private Call callReadMyData;
    private Call callSendMessage;
    private Call callSendMessageMedia;
    private Call callReadAttachment;
    private Call callReadBlockMember;
    private Call callAddBlockMember;
    private Call callReadFavoriteMember;
    private IabManager iabManager;

    private Socket socket;
    private DialogFragment reportDialog;
    /**
     * Cached access token. refreshTokenIfNeeded fills it from Prefs when it is null or empty, and
     * each token-invalid callback replaces it with the Prefs value.
     */
    private String token;
    /**
     * Attachment id returned by the media upload and sent with the next message request. Text
     * sends reset it to 0 first, so a text message never carries an earlier upload's id.
     */
    private int attachFileId;
    private CountDownTimer typingTimer;
    private Dialog confirmNotification;
    DialogCallSettingsPointTalkRoom dialogCallSettingsPoint;
    /**
     * Set by the resend dialog so that preImageToBeSent and preVideoToBeSent reuse the existing
     * bubble instead of appending one. Both clear it before uploading.
     */
    private boolean isResendClicked;
    private RelativeLayout rlNotiLayout;

    /**
     * Blur settings shared by both overlays: sampling 2, a 100 ms animation and the tint argb(30,
     * 255, 255, 255), which is a white layer at about 12% opacity (30/255).
     */
    private final int whiteRGB = 255;
    private final int alphaRGB = 30;
    private final int animateBlur = 100;
    private final int samplingBlur = 2;

    /**
     * Registers the reload-content receiver once. The null check makes repeat calls no-ops, and
     * unregisterReceiverReloadContent clears the field so that registration can happen again.
     */
    private void registerReceiverReloadContent() {
        if (null != receiverReloadContent) {
            return;
        }
        receiverReloadContent = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // TODO call reload content
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.renvalin.fateyandroid.action.RELOAD_CONTENT");
        registerReceiver(receiverReloadContent, intentFilter);
    }

    private void unregisterReceiverReloadContent() {
        if (null == receiverReloadContent) {
            return;
        }
        // Runs only after a registration, which is why the null check comes first: unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(receiverReloadContent);
        receiverReloadContent = null;
    }

    /**
     * Launch Intent for a chat opened from a chat-room entry. loadIntent reads the "data" extra
     * back and marks the screen as opened from the chat list.
     */
    public static Intent newInstance(Context context, ChatRoomData data) {
        Intent intent = new Intent(context, TalkRoomActivity.class);
        intent.putExtra("data", data);
        return intent;
    }

    /**
     * Launch Intent for a chat opened from a member profile. "data2" becomes femaleMember
     * directly, and "message_type" is used for every text message sent.
     */
    public static Intent newInstance(Context context, FemaleMemberData data, int messageType) {
        Intent intent = new Intent(context, TalkRoomActivity.class);
        intent.putExtra("data2", data);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /**
     * Launch Intent that carries only a uid. initData reads it only on the branch where
     * getTypeNotification returns TYPE_ANDROID.
     */
    public static Intent newInstance(Context context, long uid) {
        Intent intent = new Intent(context, TalkRoomActivity.class);
        intent.putExtra("uid", uid);
        return intent;
    }

    public void setBlocking(boolean blocking) {
        isBlocking = blocking;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so neither the default handling nor onBackPressed
        // runs while blocking.
        if (isBlocking) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pops a back-stack fragment first, such as the attachment viewer added by
     * sendReadAttachmentRequest. Only with an empty stack does the screen close, first handing
     * back the member uid under result code 1001 when it was opened from the chat list.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            if (isAccessFromChatList) {
                Intent intent = new Intent();
                intent.putExtra("data", femaleMember.getUid());
                setResult(1001, intent);
            }
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isRecycle is set only in onDestroy, and the socket is reopened here only after the
        // network check passes.
        if (isRecycle) {
            checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                @Override
                public void networkConnected() {
                    initSocket();
                }

                @Override
                public void networkIgnored() {
                    // Do nothing
                }
            });
        }
    }

    /**
     * The keyboard watcher is attached on the first resume only. readMyData(false) refreshes the
     * push-warning icon and the point balance but not the unread count.
     */
    @Override
    protected void onResume() {
        super.onResume();
        detectKeyboardVisit();
        readMyData(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiverReloadContent();
    }

    /**
     * Tears down in a fixed order: it flags isRecycle, detaches and closes the socket, clears
     * currentUID and cancels the stored calls, and after super.onDestroy it drops the receiver and
     * the billing manager.
     */
    @Override
    protected void onDestroy() {
        isRecycle = true;
        disconnectSocket();
        currentUID = 0;
        cancelAllRequest();
        super.onDestroy();
        unregisterReceiverReloadContent();
        if (iabManager != null) {
            iabManager.destroy();
            iabManager = null;
        }
    }

    /**
     * Creates the billing manager. Its loading callbacks map onto this screen's dialog, and a
     * completed purchase goes to the inherited onBuyPointSuccess. The OK listener routes the
     * post-purchase dialog to onBuyPointDialogOk.
     */
    private void initIAB() {
        iabManager = new IabManager(this, false, new IabManagerCallBack() {
            @Override
            public void initIabFailure() {

            }

            @Override
            public void showLoadingDialog() {
                TalkRoomActivity.this.showLoadingDialog(false);
            }

            @Override
            public void hideLoadingDialog() {
                TalkRoomActivity.this.hideLoadingDialog();
            }

            @Override
            public void buyComplete(int minutes) {
                onBuyPointSuccess();
            }
        });
        iabManager.setOnDialogOkListener(this);
    }

    /**
     * Plays the exit animation after finishing. Every closing path, including the block and
     * blocked dialogs, goes through here.
     */
    @Override
    public void finish() {
        super.finish();
        applyFinishAnimation();
    }

    /**
     * Reads the user's own data with the Prefs token. When the flag is true, the toolbar shows the
     * unread total, or 0 when that field is null. Every response with data also sets the
     * push-warning icon and stores the point balance.
     */
    private void readMyData(Boolean isRefershReadReplyNum) {
        ApiManager.getInstance(this).readMyData(Prefs.getInstance(this).getAccessToken(), new ApiHasTokenResponseCallback<ApiResponse<MyData>>() {
            @Override
            public void onSuccess(ApiResponse<MyData> response) {
                if (null == response) {
                    return;
                }

                if (response.getData() != null) {
                    if (isRefershReadReplyNum) {
                        int sumReadReplyNum = 0;
                        if (response.getData().getUnReadMessages() != null) {
                            sumReadReplyNum = response.getData().getUnReadMessages();
                        }
                        ftTalkRoom.setSumReadReplyNum(sumReadReplyNum);
                    }

                    // The warning shows whenever getMeMailRCV is not 4. When it is 4, the warning
                    // shows only if the system has notifications turned off for the app.
                    if(response.getData().getNotification().getMeMailRCV() != 4){
                        optionTalkRoom.setVisibleIconPushWarning(true);
                    } else {
                        optionTalkRoom.setVisibleIconPushWarning(false);
                        if (!NotificationManagerCompat.from(TalkRoomActivity.this).areNotificationsEnabled()) {
                            optionTalkRoom.setVisibleIconPushWarning(true);
                        }
                    }
                    currentPoint = response.getData().getPoint();
                }
            }

            @Override
            public void onAccessTokenInvalid() {
                // Retries with the refresh flag set to true, whatever the original argument was.
                readMyData(true);
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Wraps every layout in the container from getContainer. The layout is inflated without a
     * parent and added inside swipeBackLayout, so findViewById works only after this call returns.
     */
    @Override
    public void setContentView(int layoutResID) {
        final View container = getContainer();
        super.setContentView(container);

        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        swipeBackLayout.addView(view);
    }

    /**
     * Builds a RelativeLayout that holds a full-size shadow ImageView in R.color.black_p50 beneath
     * the SwipeBackLayout. Dragging from the left edge uncovers the shadow, and
     * onViewPositionChanged fades it.
     */
    private View getContainer() {
        RelativeLayout container = new RelativeLayout(this);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setDragEdge(DEFAULT_DRAG_EDGE);
        swipeBackLayout.setOnSwipeBackListener(this);
        ivShadow = new ImageView(this);
        ivShadow.setBackgroundColor(getResources().getColor(R.color.black_p50));
        RelativeLayout.LayoutParams lpIvShadow = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(ivShadow, lpIvShadow);
        container.addView(swipeBackLayout);
        return container;
    }

    /**
     * Picks one of two start paths. The notification path builds the member from the "uid" extra
     * alone. The other reads the extras, builds the message list and binds the toolbar. Both reach
     * preReadBlockMemberRequest, and initIAB runs first on either path.
     */
    @Override
    public void initData() {
        super.initData();
        initIAB();
        if (TYPE_ANDROID == getTypeNotification(getIntent())) {
            mUID = getIntent().getExtras().getLong("uid");
            loadMsgByUID();
        } else {
            loadIntent();
            initMessageList();
            bindingData();
        }
    }

    /**
     * Every click first passes the 450 ms debounce. The add-media button hides the keyboard and
     * toggles the media row. The photo and movie entries set currentPickType before opening the
     * chooser, so the later intents and the upload type follow it.
     */
    @Override
    public void onClick(View view) {
        if (avoidDuplicateClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.ivSendMessage:
                ivSendMessageClick();
                break;
            case R.id.ivAddMedia:
                DeviceUtil.hideSoftKeyboard(this);
                showAddMediaLayout(addMediaLayout.getVisibility() == View.GONE);
                break;
            case R.id.tv_add_photo:
                currentPickType = PICK_TYPE_PHOTO;
                showDialogMediaSelect();
                break;
            case R.id.tv_add_movie:
                currentPickType = PICK_TYPE_MOVIE;
                showDialogMediaSelect();
                break;
            default:
                break;
        }
    }

    /**
     * Offers camera or gallery, with a title that matches currentPickType. Each choice records
     * typeCaptureImage, then launches at once when permissions are held or requests them with code
     * 3, and onRequestPermissionsResult resumes the same choice.
     */
    private void showDialogMediaSelect() {
        String takeTitle = (currentPickType == PICK_TYPE_PHOTO) ? getString(R.string.dialog_media_select_take_photo) : getString(R.string.dialog_media_select_take_video);
        String pickTitle = getString(R.string.dialog_media_select_pick_gallery);
        new DialogMediaSelect(this, new DialogMediaSelect.OnButtonClickListener() {

            @Override
            public void onClickCamera() {
                typeCaptureImage = Define.TypeCaptureImage.CAPTURE_FROM_CAMERA;
                if (checkTakePhotoCameraPermissions()) {
                    takeMediaCamera();
                } else {
                    ActivityCompat.requestPermissions(TalkRoomActivity.this, takePhotoCameraPermissions, 3);
                }
            }

            @Override
            public void onClickGallery() {
                typeCaptureImage = Define.TypeCaptureImage.CAPTURE_FROM_GALLERY;
                if (checkTakePhotoCameraPermissions()) {
                    takeMediaGallery();
                } else {
                    ActivityCompat.requestPermissions(TalkRoomActivity.this, takePhotoCameraPermissions, 3);
                }
            }

        }, takeTitle, pickTitle).show();
    }

    /**
     * On API 33 and above it swaps in the media-specific permissions before checking. The swap
     * persists in the field, so the following requestPermissions asks for the same set that was
     * checked.
     */
    private boolean checkTakePhotoCameraPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            takePhotoCameraPermissions = takePhotoCameraPermissionsSDK33;
        }
        return DeviceUtil.checkArrayPermission(this, takePhotoCameraPermissions);
    }

    /**
     * Launches the system picker with request code 1001 for images and 1002 for videos, and
     * onActivityResult routes those to the image and video paths. The video picker is limited to
     * local content. Any other pick type launches nothing.
     */
    private void takeMediaGallery() {
        // take from gallery
        Intent intent = new Intent(Intent.ACTION_PICK);
        if (currentPickType == PICK_TYPE_PHOTO) {
            intent.setType("image/*");
            startActivityForResult(intent, 1001);
        } else if (currentPickType == PICK_TYPE_MOVIE) {
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

            startActivityForResult(intent, 1002);
        }
    }

    /**
     * Reads a message page at currentOffset, which receiveSendMessageResponse has just advanced by
     * one.
     */
    private void updateUIAfterSend() {
        sendReadMessageListRequest(currentOffset);
    }

    private void showAddMediaLayout(boolean show) {
        addMediaLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Debounce used by every tap handler. Rejected clicks do not move lastClickTime. With an
     * accepted click at 1000 ms, a click at 1300 gives 300 < 450 and is rejected, while one at
     * 1500 gives 500 and is accepted and becomes the new reference.
     */
    private boolean avoidDuplicateClick() {
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - lastClickTime < 450L) {
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }

    /**
     * Fills chatRoom and femaleMember from the extras. With "data", the member comes from the
     * room's profile or, if there is no profile, its uid. With "data2" it is the passed member and
     * chatRoom stays null. With neither, both are empty objects. messageType stays 0 unless its
     * extra is present.
     */
    private void loadIntent() {
        if (null != getIntent() && getIntent().hasExtra("data")) {
            chatRoom = getIntent().getParcelableExtra("data");
            if (null != chatRoom.getProfile()) {
                femaleMember = new FemaleMemberData(chatRoom.getProfile());
            } else {
                femaleMember = new FemaleMemberData(chatRoom.getUid().longValue());
            }
            isAccessFromChatList = true;
        } else if (null != getIntent() && getIntent().hasExtra("data2")) {
            femaleMember = getIntent().getParcelableExtra("data2");
        } else {
            chatRoom = new ChatRoomData();
            femaleMember = new FemaleMemberData();
        }
        if (null != getIntent() && getIntent().hasExtra("message_type")) {
            messageType = getIntent().getIntExtra("message_type", 0);
        }
    }

    /**
     * Loads the token first because the block read sends it. The toolbar is drawn now from the
     * intent data and redrawn when the member read returns.
     */
    private void bindingData() {
        refreshTokenIfNeeded();
        preReadBlockMemberRequest();
        setupToolbar();
    }

    /**
     * Inflates through the overridden setContentView, then looks up views and wires listeners.
     * Touching the input shows the keyboard and hides the media row, and returning false from the
     * listener lets the EditText still handle the touch.
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_talk_room);
        applyStartAnimation();
        ftTalkRoom = findViewById(R.id.ftTalkRoom);
        rvTalkRoom = findViewById(R.id.rvTalkRoom);
        rlTalkRoom = findViewById(R.id.rlTalkRoom);
        rlBlurTalkRoom = findViewById(R.id.rlBlurTalkRoom);
        rlDialogTalkRoom = findViewById(R.id.rlDialogTalkRoom);
        rlBlurChat = findViewById(R.id.rlBlurChat);
        rlOptionTalkRoom = findViewById(R.id.rlOptionTalkRoom);
        rlMessageListEmpty = findViewById(R.id.rlMessageListEmpty);
        rlMessageListEmpty.setVisibility(View.GONE);
        etInputMessage = findViewById(R.id.etInputMessage);
        etInputMessage.addTextChangedListener(etInputMessageTextChangeListener);
        etInputMessage.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                DeviceUtil.showSoftKeyboard(getBaseContext(), etInputMessage);
                showAddMediaLayout(false);
            }
            return false;
        });
        optionTalkRoom = new OptionFemaleDetailPopup(rlOptionTalkRoom, this);
        ivSendMessage = findViewById(R.id.ivSendMessage);
        ivSendMessage.setOnClickListener(this);
        vDividerLine = findViewById(R.id.vDividerLine);

        addMediaLayout = findViewById(R.id.add_media_layout);
        ivAddMedia = findViewById(R.id.ivAddMedia);
        ivAddMedia.setOnClickListener(this);
        tvAddPhoto = findViewById(R.id.tv_add_photo);
        tvAddPhoto.setOnClickListener(this);
        tvAddMovie = findViewById(R.id.tv_add_movie);
        tvAddMovie.setOnClickListener(this);

        setLayout(rlBlurTalkRoom);
        initLoadingView(rlTalkRoom);
        rlNotiLayout = findViewById(R.id.rl_notification_layout_talk);
    }

    /**
     * Creates an empty MediaStore image or video row and passes its URI as EXTRA_OUTPUT, so the
     * camera app writes into it. The URI stays in selectedFileURI because the result may carry no
     * data. Request codes 1003 (photo) and 1004 (video) join the gallery codes in
     * onActivityResult.
     */
    private void takeMediaCamera() {
        // define the file-name to save photo taken by Camera activity
        String fileName = CAMERA_IMAGE_FILE_NAME;

        ContentValues values = new ContentValues();
        if (currentPickType == PICK_TYPE_PHOTO) {
            values.put(MediaStore.Images.Media.TITLE, fileName);

            selectedFileURI = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedFileURI);
            startActivityForResult(intent, 1003);
        } else {
            values.put(MediaStore.Video.Media.TITLE, CAMERA_VIDEO_FILE_NAME);

            selectedFileURI = getContentResolver().insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedFileURI);
            startActivityForResult(intent, 1004);
        }
    }

    /**
     * Only request code 3 is handled. The permission check runs again instead of reading
     * grantResults, so the saved action resumes only when every permission in the array is held.
     * Otherwise a dialog reports the refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            if (checkTakePhotoCameraPermissions()) {
                if (typeCaptureImage == Define.TypeCaptureImage.CAPTURE_FROM_CAMERA) {
                    takeMediaCamera();
                } else {
                    takeMediaGallery();
                }
            } else {
                Utils.showCustomDialog(this, getResources().getString(R.string.error_dont_accept_permission_camera),
                        null, getResources().getString(R.string.close_dialog_talk_room), null, null, null);
            }
        }
    }

    /**
     * Removes the listener instances that initSocket attached. This works because they are fields
     * and off(event, fn) matches by instance. A null socket means initSocket never ran, and
     * nothing happens.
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

    /**
     * Rotates the add-media icon to 45 degrees when showing and back to 0 when hiding, over 300
     * ms. The listener's methods do nothing.
     */
    private void changeIconShow(boolean isShow) {
        ObjectAnimator cloner;
        if (isShow) {
            cloner = ObjectAnimator.ofFloat(ivAddMedia, "rotation", 0f, 45f);
        } else {
            cloner = ObjectAnimator.ofFloat(ivAddMedia, "rotation", 45f, 0f);
        }
        cloner.setDuration(300);
        cloner.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        cloner.start();
    }

    /**
     * Creates the backing list and adapter with a vertical layout manager, then wires the adapter
     * callbacks. A failed bubble's resend control opens the short-of-points dialog, profile taps
     * open the member detail with request code 2, and media taps go to showDialogReadAttachment.
     */
    private void initMessageList() {
        chatMessageDatas = new LinkedList<>();
        chatAdapter = new ChatListAdapter(getBaseContext(), chatMessageDatas, femaleMember.getPicName());
        llmTalkRoom = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        rvTalkRoom.setLayoutManager(llmTalkRoom);
        rvTalkRoom.setAdapter(chatAdapter);
        rvTalkRoom.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A negative dy means the list moved toward its top. With item 0 visible that is
                // the top edge, so the next page is requested at currentOffset unless a read is
                // already running.
                if (dy < 0 && llmTalkRoom.findFirstVisibleItemPosition() == 0 && !isLoadingMessageList) {
                    sendReadMessageListRequest(currentOffset);
                }
            }
        });
        chatAdapter.setOnResendMessageListener((messageId, message) -> showDialogShortOfPoints(messageId, message, messageType));
        chatAdapter.setOnProfileClickListener(() -> {
            ArrayList<MemberData> list = new ArrayList<>();
            list.add(femaleMember);
            Intent intent = FemaleDetailActivity.newInstance(TalkRoomActivity.this, TalkRoomActivity.class.getSimpleName(), list, 0);
            startActivityForResult(intent, 2);
        });
        chatAdapter.setOnChatMediaClickListener(this::showDialogReadAttachment);
        chatAdapter.setOnOutSideClickListener(() -> DeviceUtil.hideSoftKeyboard(TalkRoomActivity.this));
        chatAdapter.setOnTextMessageClickListener(position -> {
            DeviceUtil.hideSoftKeyboard(this);
            ChatMessageData data = chatMessageDatas.get(position);
            // Only system messages of type 500 react, whether the type comes from the message
            // fields or from its SystemChatMessage. The screenshot notice comes first unless Prefs
            // records it as already checked.
            if (data.getIsSystem() == 1 && data.getSysType() == 500 || data.getSystemChatMessage().getSystem() == 1 && data.getSystemChatMessage().getSystemType() == 500) {
                if (!Prefs.getInstance(this).getCheckedDialogScreenShot()) {
                    DialogDetailBanScreenShot dialogDetailBanScreenShot = new DialogDetailBanScreenShot();
                    dialogDetailBanScreenShot.setListener(new DialogDetailBanScreenShot.DialogCloseListener() {
                        @Override
                        public void closeListener() {
                            continueEnterRoom(data);
                        }
                    });
                    dialogDetailBanScreenShot.show(getSupportFragmentManager(), "Dialog");
                } else {
                    continueEnterRoom(data);
                }
            }
        });
    }

    /**
     * Enters the room named by the tapped message. The sid comes from the message field, or from
     * its SystemChatMessage when that field is empty. On success the returned intent string is
     * parsed as a URI and run by HandleWebIntentFactory, and any exception there is swallowed.
     * Every failure shows the same fixed notice.
     */
    private void continueEnterRoom(ChatMessageData data) {
        String token = Prefs.getInstance(this).getAccessToken();
        if (token == null) {
            return;
        }
        String roomSid = "";
        if (!TextUtils.isEmpty(data.getRoom_sid())) {
            roomSid = data.getRoom_sid();
        } else {
            roomSid = data.getSystemChatMessage().getRoomSid();
        }
        String targetId = String.valueOf(femaleMember.getUid());
        showLoadingDialog(false);
        ApiManager.getInstance(this)
                .callEnterRoom(token, targetId, "1", roomSid, new ApiResponseCallback<ApiResponse<EnterRoomResponse>>() {
                    @Override
                    public void onSuccess(ApiResponse<EnterRoomResponse> response) {
                        try {
                            Uri uri = Uri.parse(response.getData().getIntent());
                            HandleWebIntentFactory.getInstance(uri, TalkRoomActivity.this).run();
                        } catch (Exception e) {

                        }
                        hideLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable throwable) {

                        hideLoadingDialog();
                        showDialogNotice("有効期限切れです。新しいルームを作成して下さい");
                    }

                    @Override
                    public void onErrorFromServer(int errorCode, String errorMessage) {

                        hideLoadingDialog();
                        showDialogNotice("有効期限切れです。新しいルームを作成して下さい");
                    }
                });
    }

    /**
     * Builds a video-call request from web-intent data and hands it to Navigator. Gender "m" picks
     * the INCOMING call type and anything else picks OUTGOING. The display name is the current
     * member's handle, and the request is marked ENTER_ROOM.
     */
    public void startCallEnterRoom(VPhoneCallDataWebIntent data) {
        ConstantTwilio.CallType callType = ConstantTwilio.CallType.OUTGOING;
        if (Objects.equals(data.getGender(), "m")) {
            callType = ConstantTwilio.CallType.INCOMING;
        }
        String accessToken = Prefs.getInstance(this).getAccessToken();
        DataTwilioCall callData = new DataTwilioCall(accessToken, data.getTargerId(),
                ConstantTwilio.CallKind.VIDEO.getValueKind(), data.getTwilioAccessToken(), femaleMember.getHandle(),
                callType, data.getDocumentName(), data.getRoomName(), "ENTER_ROOM", data.getDocumentSid());
        Navigator.getInstance().navigateToTwilio(this, callData);
    }

    /**
     * Emits joinRoom with the payload {"room": channel}. A JSONException is only logged, and the
     * object is then emitted without the key.
     */
    private void emitJoinRoom(String channel) {
        JSONObject object = new JSONObject();
        try {
            object.put("room", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RLog.i("SOCKET " + object.toString());
        socket.emit("joinRoom", object);
    }

    /**
     * Joins the socket room named by the WS channel stored in Prefs. Without a channel it fetches
     * the user's data instead, and receiveReadMyDataResponse stores the channel and calls back
     * here.
     */
    private void connectRoom() {
        String channel = Prefs.getInstance(TalkRoomActivity.this.getBaseContext()).getWSChannel();
        if (channel != null) {
            emitJoinRoom(channel);
        } else {
            preReadMyDataRequest();
        }
    }

    /**
     * Creates a Socket.IO client for the talk_socket_url resource with the token as a query
     * parameter, attaches the listeners and connects. Connecting leads to connectRoom, and
     * pushMessage events feed receiveMessage. The query is built from the token field, so the
     * token must be loaded beforehand.
     */
    private void initSocket() {
        IO.Options opt = new IO.Options();
        opt.query = "token=" + token;

        try {
            socket = IO.socket(getString(R.string.talk_socket_url), opt);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        socket.on(Socket.EVENT_CONNECT, onConnectSocket)
                .on(Socket.EVENT_DISCONNECT, onErrorSocket)
                .on(Socket.EVENT_CONNECT_ERROR, onErrorSocket)
                .on(Socket.EVENT_CONNECT_TIMEOUT, onErrorSocket)
                .on("pushMessage", onPushMessageSocket)
                .on("error", args -> RLog.i("SOCKET error" + args.toString()));

        socket.connect();
    }

    /**
     * Socket.IO delivers events on its own thread, so both handlers switch to the UI thread before
     * touching views or the list.
     */
    private final Emitter.Listener onConnectSocket = args -> runOnUiThread(() -> {
        RLog.i("SOCKET connected.");
        connectRoom();
    });

    /**
     * Disconnect, connect-error and timeout events are received and ignored.
     */
    private final Emitter.Listener onErrorSocket = args -> {
    };

    private final Emitter.Listener onPushMessageSocket = args -> runOnUiThread(() -> {
        RLog.i("SOCKET pushMessage." + args[0].toString());
        receiveMessage(args[0].toString());
    });

    /**
     * Starts a 5 s countdown in which only onFinish acts, removing the typing bubble and clearing
     * isTyping. Each new indicator cancels the old timer and calls this again, so the bubble stays
     * until 5 s pass with no further indicator.
     */
    private void setupTypingCountDown() {
        isTyping = true;
        typingTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                isTyping = false;
                chatAdapter.removeTyping();
            }
        };
        typingTimer.start();
    }

    /**
     * Parses the pushed JSON with Gson and hides the empty-state view. Messages from the member of
     * this chat are shown here. Messages from anyone else become a banner through addNoti, except
     * typing indicators, which are dropped.
     */
    private void receiveMessage(String message) {
        Timber.tag("Jsonview").d(message);

        Gson gson = new Gson();
        GirlChatData data = gson.fromJson(message, GirlChatData.class);
        rlMessageListEmpty.setVisibility(View.GONE);
        if (null != data) {
            if (femaleMember.getUid().compareTo(Long.valueOf(data.getUid())) == 0) {
                // 999999 marks a typing indicator
                if (data.getMesKind() == 999999) {
                    // If an indicator bubble is already showing, only its timer is reset.
                    // Otherwise a bubble is appended and scrolled into view. In both cases the
                    // countdown restarts.
                    if (isTyping) {
                        if (typingTimer != null){
                            typingTimer.cancel();
                            typingTimer = null;
                        }
                    } else {
                        chatMessageDatas.addLast(new ChatMessageData(data));
                        chatAdapter.notifyItemInserted(chatMessageDatas.size() - 1);
                        rvTalkRoom.scrollToPosition(chatMessageDatas.size() - 1);
                    }
                    setupTypingCountDown();
                } else {
                    // A real message replaces any indicator. The timer stops and the bubble is
                    // removed before appending, so the message follows the last real one. A
                    // separator may be inserted before it, hence the full refresh, and
                    // currentOffset counts the message.
                    isTyping = false;
                    if (typingTimer != null) {
                        typingTimer.cancel();
                        typingTimer = null;
                    }
                    chatAdapter.removeTyping();
                    chatMessageDatas.addLast(new ChatMessageData(data));
                    addChangeDayAfterAddLastMessage(chatMessageDatas);
                    chatAdapter.notifyDataSetChanged();
                    rvTalkRoom.scrollToPosition(chatMessageDatas.size() - 1);
                    currentOffset = currentOffset + 1;
                }
            } else {
                if (data.getMesKind() != 999999){
                    addNoti(data);
                }
            }
        }
    }

    /**
     * Shows an in-app banner for a message from another member. A new LinearLayout with
     * NOTI_LAYOUT_ID is the fragment's container, and since the transaction runs asynchronously,
     * the layout is attached as rlNotiLayout's first child before the fragment is placed. The
     * timestamp tag goes to the fragment and identifies the banner for removeNotiAt.
     */
    private void addNoti(GirlChatData data) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        Long tag = System.currentTimeMillis();
        linearLayout.setId(NOTI_LAYOUT_ID);
        linearLayout.setTag(tag);
        getSupportFragmentManager().beginTransaction()
                .add(linearLayout.getId(), NotificationItemFragment.newInstance(this, data.getThumbnail(), data.getHandle(), data.getUid(), tag), NOTI_LAYOUT_TAG)
                .commitAllowingStateLoss();

        rlNotiLayout.addView(linearLayout, 0);
    }

    /**
     * Removes banner containers whose tag matches the one handed out in addNoti.
     */
    public void removeNotiAt(Long tag) {
        if (rlNotiLayout.getChildCount() > 0) {
            for (int i = 0; i < rlNotiLayout.getChildCount(); i++) {
                if (rlNotiLayout.getChildAt(i).getTag() == tag) {
                    rlNotiLayout.removeViewAt(i);
                }
            }
        }
    }

    /**
     * Swaps the send button's icon: the send icon while the input has text, the pen icon while it
     * is empty.
     */
    private final TextWatcher etInputMessageTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (null != s && !s.toString().isEmpty()) {
                ivSendMessage.setImageResource(R.drawable.ic_send_talk_room);
            } else {
                ivSendMessage.setImageResource(R.drawable.ic_pen_talk_room);
            }
        }
    };

    /**
     * Shown when send is tapped with an empty field. Its button puts focus back into the input and
     * reopens the keyboard.
     */
    private void showDialogEmptyMessage() {
        Utils.showCustomDialog(this, getResources().getString(R.string.empty_message_dialog_talk_room),
                null, getResources().getString(R.string.close_dialog_talk_room), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (avoidDuplicateClick()) {
                            return;
                        }
                        etInputMessage.requestFocus();
                        DeviceUtil.showSoftKeyboard(getBaseContext(), etInputMessage);
                    }
                }, null);
    }

    /**
     * Shows the text as a local bubble at once, then sends it. The id is the decimal form of a
     * random UUID's low 64 bits, which may be negative, and serves only to find this bubble when
     * the server answers. Send dates are kept in seconds, and any input other than the empty
     * string is sent, spaces included.
     */
    private void ivSendMessageClick() {
        String inputText = etInputMessage.getText().toString();
        if (!"".equals(inputText)) {
            rlMessageListEmpty.setVisibility(View.GONE);
            // Compose new message add to list message
            String messageId = String.valueOf(UUID.randomUUID().getLeastSignificantBits());
            // A typing bubble is always last, so it keeps its place at the end. With the bubble at
            // index 4 of 5 items, the message goes in at 4 and the bubble moves to 5, giving 6 - 1
            // - 4 = 1 inserted row, or 2 when a separator was also added at 4.
            if (isTyping) {
                // insert before the typing indicator
                int position = chatMessageDatas.size() - 1;
                chatMessageDatas.add(position, new ChatMessageData(messageId, inputText, 3,
                        Calendar.getInstance().getTimeInMillis() / 1000));
                addChangeDayAfterAddMessage(chatMessageDatas, position);
                chatAdapter.notifyItemRangeInserted(position, chatMessageDatas.size() - 1 - position);
            } else {
                chatMessageDatas.addLast(new ChatMessageData(messageId, inputText, 3,
                        Calendar.getInstance().getTimeInMillis() / 1000));
                addChangeDayAfterAddLastMessage(chatMessageDatas);
                chatAdapter.notifyDataSetChanged();
            }
            rvTalkRoom.scrollToPosition(chatMessageDatas.size() - 1);
            // Cleared so that a text message never carries an earlier upload's attachment id.
            attachFileId = 0;
            preSendMessageRequest(messageId, inputText, messageType);
            etInputMessage.setText("");
        } else {
            showDialogEmptyMessage();
        }
    }

    /**
     * Sends the text to the member. On success the bubble with messageId loses its sending and
     * failed flags, currentOffset advances, a page is read, and on the first success recorded in
     * Prefs the notification prompt is offered. Network errors reach handleSendMessageError as -1.
     */
    private void sendMessageRequest(String messageId, String message, int messageType) {
        refreshTokenIfNeeded();
        final long uid = femaleMember.getUid();
        callSendMessage = ApiManager.getInstance(this).sendMessage(token, uid, message, attachFileId,
                messageType, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
                    @Override
                    public void onSuccess(ApiResponse<ResponseData> response) {
                        int position = 0;
                        // Linear search for the bubble by its local id, with position tracking the
                        // index for notifyItemChanged. Items with a null id are skipped but still
                        // counted.
                        for (ChatMessageData data : chatMessageDatas) {
                            if (data.getMessageId() != null) {
                                if (data.getMessageId().equals(messageId)) {
                                    data.setShortOfPoint(false);
                                    data.setSending(false);
                                    chatAdapter.notifyItemChanged(position);
                                    break;
                                }
                            }
                            position++;
                        }
                        receiveSendMessageResponse();
                        if (!Prefs.getInstance(TalkRoomActivity.this).getTalkRoomAllowNotiDialog()) {
                            Prefs.getInstance(TalkRoomActivity.this).setTalkRoomAllowNotiDialog(true);
                            checkNotificationPermission();
                        }
                    }

                    // Cancels the stale call, takes the current token from Prefs and repeats the
                    // same request with this callback, so the retry's result lands in these same
                    // handlers.
                    @Override
                    public void onAccessTokenInvalid() {
                        if (null != callSendMessage) {
                            callSendMessage.cancel();
                        }
                        token = Prefs.getInstance(getBaseContext()).getAccessToken();
                        callSendMessage = ApiManager.getInstance(getBaseContext()).sendMessage(token, uid, message,
                                attachFileId, messageType, this);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // onErrorFromServer(-1)
                        handleSendMessageError(-1, messageId);
                    }

                    @Override
                    public void onErrorFromServer(int errorCode, String errorMessage) {
                        handleSendMessageError(errorCode, messageId);
                    }
                });
    }

    /**
     * Starts sending a photo. Unless this is a resend, a placeholder of kind 201 with the local
     * path as its thumbnail is appended in the sending state and kept in chatMessageData for the
     * upload callbacks. An empty path returns at once and leaves isResendClicked unchanged. The
     * image is then encoded and uploaded by GetDataImage.
     */
    private void preImageToBeSent(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (!isResendClicked) {
            chatMessageData = new ChatMessageData(3);
            String mMessageIdPhoto = String.valueOf(UUID.randomUUID().getLeastSignificantBits());
            AttachmentData attachment = new AttachmentData();
            attachment.setThumbnail(filePath);
            chatMessageData.setMessageId(mMessageIdPhoto);
            chatMessageData.setAttachment(attachment);
            chatMessageData.setSending(true);
            chatMessageData.setShortOfPoint(false);
            chatMessageData.setSendDate(Calendar.getInstance().getTimeInMillis() / 1000);
            chatMessageData.setMesKind(201);
            chatMessageDatas.addLast(chatMessageData);
            chatAdapter.notifyItemInserted(chatMessageDatas.size() - 1);
            rvTalkRoom.scrollToPosition(chatMessageDatas.size() - 1);
        }
        isResendClicked = false;
        new GetDataImage().execute(filePath);
    }

    /**
     * Video counterpart of preImageToBeSent. The placeholder has kind 301 and stores the clip's
     * length in seconds as its duration, and the upload runs through GetDataVideo. A resend passes
     * a null URI, which only travels inside VideoAsyncTaskParams.
     */
    private void preVideoToBeSent(Uri fileURI, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (!isResendClicked) {
            String mMessageIdPhoto = String.valueOf(UUID.randomUUID().getLeastSignificantBits());
            chatMessageData = new ChatMessageData(3);
            AttachmentData attachment = new AttachmentData();
            attachment.setThumbnail(filePath);
            attachment.setDuration(String.valueOf(getVideoDuration(filePath)));
            chatMessageData.setMessageId(mMessageIdPhoto);
            chatMessageData.setAttachment(attachment);
            chatMessageData.setSending(true);
            chatMessageData.setShortOfPoint(false);
            chatMessageData.setSendDate(Calendar.getInstance().getTimeInMillis() / 1000);
            chatMessageData.setMesKind(301);
            chatMessageDatas.addLast(chatMessageData);
            chatAdapter.notifyItemInserted(chatMessageDatas.size() - 1);
            rvTalkRoom.scrollToPosition(chatMessageDatas.size() - 1);
        }
        isResendClicked = false;
        VideoAsyncTaskParams videoAsyncTaskParams = new VideoAsyncTaskParams(fileURI, filePath);
        new GetDataVideo().execute(videoAsyncTaskParams);
    }

    /**
     * Reads the duration through a MediaPlayer and truncates it to whole seconds, so 65,432 ms
     * gives 65. The player is released right after.
     */
    private long getVideoDuration(String filePath) {
        MediaPlayer mp = MediaPlayer.create(this, Uri.parse(filePath));
        int duration = mp.getDuration();
        mp.release();
        return (TimeUnit.MILLISECONDS.toSeconds(duration));
    }

    /**
     * Checks connectivity before sending. When offline, the bubble is marked failed at once and a
     * dialog offers a retry. The retry sends if the network is back, or otherwise runs this method
     * again, which marks the bubble and shows the dialog anew.
     */
    private void preSendMessageRequest(String messageId, String message, int messageType) {
        if (!DeviceUtil.isNetworkConnected(this)) {
            // Mark the message as failed
            int position = 0;
            for (ChatMessageData data : chatMessageDatas) {
                if (data.getMessageId() != null) {
                    if (data.getMessageId().equals(messageId)) {
                        data.setShortOfPoint(true);
                        data.setSending(false);
                        chatAdapter.notifyItemChanged(position);
                        break;
                    }
                }
                position++;
            }

            Utils.showCustomDialog(this, getString(R.string.no_network_title),
                    getString(R.string.no_network_message), getString(R.string.try_again), getString(R.string.close_dialog), view -> {
                        if (avoidDuplicateClick()) {
                            return;
                        }
                        if (DeviceUtil.isNetworkConnected(this)) {
                            sendMessageRequest(messageId, message, messageType);
                        } else {
                            preSendMessageRequest(messageId, message, messageType);
                        }
                    }, v -> {

                    });
        } else {
            sendMessageRequest(messageId, message, messageType);
        }
    }

    /**
     * Callback from the call-settings dialog. It stores the progress view, call kind and minutes,
     * and whether the tag says the purchase came from that dialog, then starts the purchase.
     * onActivityResult hides rlProgress on cancel, and onBuyPointDialogOk reads the other values.
     */
    @Override
    public void buyPointClick(int callKind, PurchaseModel purchaseModel, String tag, RelativeLayout rlProgress, int minutesBuy) {
        this.rlProgress = rlProgress;
        callType = callKind;
        this.minutesBuy = minutesBuy;
        isFromDialogCallSettingsPoint = "FROM_DIALOG_CALL_SETTINGS_POINT".equals(tag);
        startQuickBuyPoint(purchaseModel);
    }

    /**
     * Fades the shadow as the screen slides away: at fractionScreen 0.25 the alpha is 0.75, and at
     * 1 the shadow is invisible.
     */
    @Override
    public void onViewPositionChanged(float fractionAnchor, float fractionScreen) {
        ivShadow.setAlpha(1 - fractionScreen);
    }

    /**
     * Uploads the encoded file with the token and currentPickType (1 photo, 2 movie) as "integer".
     * Success parses the attach id into attachFileId and sends a message with text " " and type 0
     * for the bubble in chatMessageData, so the media reaches the member as a message carrying
     * that attachment. A network error marks the bubble failed, and a server error does so only
     * for code 413.
     */
    private void sendMessageMedia(String strImageEncode) {
        RLog.d(TAG, "Send start - " + Calendar.getInstance().getTimeInMillis());
        refreshTokenIfNeeded();
        Map<String, Object> dataPost = new HashMap<>();
        dataPost.put("token", token);
        dataPost.put("integer", currentPickType);
        dataPost.put("file", strImageEncode);
        callSendMessageMedia = ApiManager.getInstance(this).sendMessageMedia(dataPost, new ApiHasTokenResponseCallback<ApiResponse<MediaResponseData>>() {
            // Hides the loading dialog, then repeats the upload with the same payload map and this
            // callback.
            @Override
            public void onAccessTokenInvalid() {
                hideLoadingDialog();
                RLog.e("sendMessageMedia - onAccessTokenInvalid");
                if (null != callSendMessageMedia) {
                    callSendMessageMedia.cancel();
                }
                token = Prefs.getInstance(getBaseContext()).getAccessToken();
                callSendMessageMedia = ApiManager.getInstance(getBaseContext()).sendMessageMedia(dataPost, this);
            }

            @Override
            public void onSuccess(ApiResponse<MediaResponseData> response) {
                hideLoadingDialog();
                RLog.d("sendMessageMedia - onSuccess - attachId : " + response.getData().getAttachId());
                RLog.d(TAG, "Send end - " + Calendar.getInstance().getTimeInMillis());
                // Integer.parseInt throws NumberFormatException when the returned id is not a
                // decimal integer.
                attachFileId = Integer.parseInt(response.getData().getAttachId());
                preSendMessageRequest(chatMessageData.getMessageId(), " ", 0);
            }

            @Override
            public void onError(Throwable throwable) {
                hideLoadingDialog();
                RLog.e("sendMessageMedia - onError : " + throwable.getMessage());
                handleSendMessageError(-1, chatMessageData.getMessageId());
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                hideLoadingDialog();
                RLog.e("sendMessageMedia - onErrorFromServer : " + errorMessage);
                if(errorCode == 413){
                    int position = 0;
                    for (ChatMessageData data : chatMessageDatas) {
                        if (data.getMessageId() != null) {
                            if (data.getMessageId().equals(chatMessageData.getMessageId())) {
                                data.setShortOfPoint(true);
                                data.setSending(false);
                                chatAdapter.notifyItemChanged(position);
                                break;
                            }
                        }
                        position++;
                    }
                }
            }
        });
    }

    /**
     * Counts the sent message in currentOffset before updateUIAfterSend reads a page at the new
     * offset.
     */
    private void receiveSendMessageResponse() {
        currentOffset = currentOffset + 1;
        updateUIAfterSend();
    }

    /**
     * Every branch marks the bubble with messageId as failed and not sending, which gives it the
     * resend control, and then scrolls to the end. Code 901 also hides the keyboard and, 150 ms
     * later and once the network check passes, opens the buy-point dialog. Code 900 also shows the
     * female_offline_talk_room dialog.
     */
    private void handleSendMessageError(int errorCode, String messageId) {
        if (errorCode == 901) {
            DeviceUtil.hideSoftKeyboard(this);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                        @Override
                        public void networkConnected() {
                            showBuyPointDialog(getResources().getString(R.string.buy_point_intro),
                                    getResources().getString(R.string.buy_point_intro_content_2),
                                    getResources().getString(R.string.do_not_buy_point_now));
                        }

                        @Override
                        public void networkIgnored() {

                        }
                    });
                }
            }, 150);

            int position = 0;
            for (ChatMessageData data : chatMessageDatas) {
                if (data.getMessageId() != null) {
                    if (data.getMessageId().equals(messageId)) {
                        data.setShortOfPoint(true);
                        data.setSending(false);
                        chatAdapter.notifyItemChanged(position);
                        break;
                    }
                }
                position++;
            }
        } else if (errorCode == 900) {
            int position = 0;
            for (ChatMessageData data : chatMessageDatas) {
                if (data.getMessageId() != null) {
                    if (data.getMessageId().equals(messageId)) {
                        data.setShortOfPoint(true);
                        data.setSending(false);
                        chatAdapter.notifyItemChanged(position);
                        break;
                    }
                }
                position++;
            }
            showDialogFemaleNotFound();

        } else {
            int position = 0;
            for (ChatMessageData data : chatMessageDatas) {
                if (data.getMessageId() != null) {
                    if (data.getMessageId().equals(messageId)) {
                        data.setShortOfPoint(true);
                        data.setSending(false);
                        chatAdapter.notifyItemChanged(position);
                        break;
                    }
                }
                position++;
            }
        }

        rvTalkRoom.scrollToPosition(chatMessageDatas.size() - 1);
    }

    private SoftKeyboardStateWatcher softKeyboardStateWatcher;
    /**
     * Attaches the keyboard watcher to rlTalkRoom once. Later resumes return early, so listeners
     * are not added twice.
     */
    private void detectKeyboardVisit() {
        if (softKeyboardStateWatcher != null) {
            return;
        }
        softKeyboardStateWatcher = new SoftKeyboardStateWatcher(rlTalkRoom);
        softKeyboardStateWatcher.addSoftKeyboardStateListener(softKeyboardStateListener);
    }

    /**
     * Scrolls to the newest item only when the keyboard changes from closed to open, so repeated
     * open callbacks don't keep jumping. backClick and optionMenuClick also read isKeyboardOpened.
     */
    private final SoftKeyboardStateWatcher.SoftKeyboardStateListener softKeyboardStateListener = new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
        @Override
        public void onSoftKeyboardOpened(int keyboardHeightInPx) {
            if (!isKeyboardOpened && chatMessageDatas != null && !chatMessageDatas.isEmpty()) {
                rvTalkRoom.scrollToPosition(chatMessageDatas.size() - 1);
            }
            isKeyboardOpened = true;
        }

        @Override
        public void onSoftKeyboardClosed() {
            if (isKeyboardOpened) {
                isKeyboardOpened = false;
            }
        }
    };

    /**
     * Shows the purchase result, worded for video when callType is 1 and for voice otherwise, with
     * minutesBuy filled in. Its OK button dismisses the call-settings dialog and, only when the
     * purchase began there, starts the call with video set to callType == 1.
     */
    @Override
    public void onBuyPointDialogOk() {
        String message = callType == 1 ? String.format(getString(R.string.format_buy_video_done_with_minutes), minutesBuy) : String.format(getString(R.string.format_buy_voice_done_with_minutes), minutesBuy);
        Utils.showCustomDialog(this, null,
                message,
                getString(R.string.ok), null, view -> {
                    if (dialogCallSettingsPoint != null) {
                        dialogCallSettingsPoint.dismiss();
                    }
                    if (isFromDialogCallSettingsPoint) {
                        call(femaleMember, rlBlurTalkRoom, callType == 1);
                    }
                }, null);
    }

    /**
     * Dialog shown for a failed bubble, offering resend, delete or cancel. Each button is
     * debounced and closes the dialog. Delete removes the bubble from the list and never contacts
     * the server.
     */
    private void showDialogShortOfPoints(final String messageId, final String message, final int messageType) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_short_of_points_talk_room, null);
        builder.setView(viewDialog);
        final Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        // Finds the failed bubble by messageId and sets it back to sending. A bubble with an
        // attachment is re-uploaded when its kind is 201 or 301. A text bubble goes back through
        // preSendMessageRequest.
        viewDialog.findViewById(R.id.tvResendMessage).setOnClickListener(view -> {
            if (avoidDuplicateClick()) {
                return;
            }
            int position = 0;
            String url = null;
            int type = 0;
            for (ChatMessageData data : chatMessageDatas) {
                if (data.getMessageId() != null) {
                    if (data.getMessageId().equals(messageId)) {
                        data.setSending(true);
                        data.setShortOfPoint(false);
                        if (null != data.getAttachment()) {
                            url = data.getAttachment().getThumbnail();
                            chatMessageData = data;
                        }
                        type = data.getMesKind();
                        chatAdapter.notifyItemChanged(position);
                        break;
                    }
                }
                position++;
            }
            if (url != null) {
                isResendClicked = true;
                if (type == 201) {
                    currentPickType = PICK_TYPE_PHOTO;
                    preImageToBeSent(url);
                } else if (type == 301) {
                    currentPickType = PICK_TYPE_MOVIE;
                    preVideoToBeSent(null, url);
                }
            } else {
                attachFileId = 0;
                preSendMessageRequest(messageId, message, messageType);
            }
            dialog.cancel();
        });
        viewDialog.findViewById(R.id.tvDeleteMessage).setOnClickListener(view -> {
            if (avoidDuplicateClick()) {
                return;
            }
            // preSize is the length before removal. For [separator, A, separator, failed], the
            // failed item is at 3 of 4 and index 2 is a separator, so both go and two rows are
            // reported removed starting at 2. Otherwise only the message row is removed.
            int preSize = chatMessageDatas.size();
            int position = 0;
            for (ChatMessageData data : chatMessageDatas) {
                if (data.getMessageId() != null) {
                    if (data.getMessageId().equals(messageId)) {
                        chatMessageDatas.remove(data);
                        // message before sending is date type
                        if (position > 0 && position == preSize - 1 && chatMessageDatas.get(position - 1).getpKind() == -1) {
                            // remove both sending message item and message date item
                            chatMessageDatas.remove(position - 1);
                            chatAdapter.notifyItemRangeRemoved(position - 1, 2);
                        } else {
                            // remove only sending message item
                            chatAdapter.notifyItemRemoved(position);
                            chatAdapter.notifyItemRangeChanged(position - 1, chatAdapter.getItemCount());
                        }
                        // Breaking right after the removal matters, because continuing a for-each
                        // over the LinkedList after a structural change would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
                position++;
            }
            // An empty list after deletion shows the empty-state view instead of scrolling.
            if (!chatMessageDatas.isEmpty()) {
                rvTalkRoom.scrollToPosition(chatMessageDatas.size() - 1);
            } else {
                rlMessageListEmpty.setVisibility(View.VISIBLE);
            }
            dialog.cancel();
        });
        viewDialog.findViewById(R.id.tvCancel).setOnClickListener(view -> {
            if (avoidDuplicateClick()) {
                return;
            }
            dialog.cancel();
        });
        dialog.show();
        dialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.width_custom_alert), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private void showDialogFemaleNotFound() {
        Utils.showCustomDialog(this, getResources().getString(R.string.female_offline_talk_room), null,
                getResources().getString(R.string.close_dialog_talk_room), null, null, null);
    }

    /**
     * Asks whether the member is among the user's favorites. "adult" is 0 when the Prefs adult
     * flag is set and 2 otherwise. Any outcome sets isReadFavoriteReceived and checks whether the
     * loading dialog can close.
     */
    private void sendReadFavoriteRequest() {
        refreshTokenIfNeeded();
        Map<String, Object> dataPost = new HashMap<>();
        dataPost.put("uid", femaleMember.getUid());
        dataPost.put("adult", Prefs.getInstance(this).getAdult() ? 0 : 2);
        callReadFavoriteMember = ApiManager.getInstance(this).readFavoriteMember(token, dataPost, new ApiHasTokenResponseCallback<ApiArrayResponse<MemberData>>() {
            @Override
            public void onSuccess(ApiArrayResponse<MemberData> response) {
                isReadFavoriteReceived = true;
                receiveReadFavoriteResponse(response);
                checkHideLoadingDialog();
            }

            @Override
            public void onAccessTokenInvalid() {
                if (null != callReadFavoriteMember) {
                    callReadFavoriteMember.cancel();
                }
                token = Prefs.getInstance(getBaseContext()).getAccessToken();
                callReadFavoriteMember = ApiManager.getInstance(getBaseContext()).readFavoriteMember(token, dataPost, this);
            }

            @Override
            public void onError(Throwable throwable) {
                isReadFavoriteReceived = true;
                // onErrorFromServer(-1)
                checkHideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                isReadFavoriteReceived = true;
                checkHideLoadingDialog();
            }
        });
    }

    /**
     * A count of at least one means the member is a favorite: the icon is filled and blocking is
     * disabled, so a favorite can't be blocked from the menu.
     */
    private void receiveReadFavoriteResponse(ApiArrayResponse<MemberData> response) {
        if (response.getResponseMeta().getCount() >= 1) {
            optionTalkRoom.setEnabledBlock(false);
            isFavorited = true;
            optionTalkRoom.setImageFavorite(true);
        } else {
            optionTalkRoom.setEnabledBlock(true);
            isFavorited = false;
            optionTalkRoom.setImageFavorite(false);
        }
    }

    /**
     * Runs after each of the three initial reads, so whichever finishes last closes the dialog.
     */
    private void checkHideLoadingDialog() {
        if (isReadFemaleMemberReceived && isReadFavoriteReceived && isReadMessageReceived) {
            hideLoadingDialog();
        }
    }

    /**
     * Fetches the member profile with gallery 1 and the adult filter, sending no token. Success
     * replaces femaleMember and also refreshes the unread count through readMyData(true). Server
     * errors go to handleReadFemaleMemberRequestError.
     */
    private void sendReadFemaleMemberRequest() {
        Map<String, Object> dataPost = new HashMap<>();
        dataPost.put("adult", Prefs.getInstance(this).getAdult() ? 0 : 2);
        dataPost.put("gallery", 1);
        callReadFemaleMember = ApiManager.getInstance(this).readFemaleMember(femaleMember.getUid(), dataPost, new ApiHasTokenResponseCallback<ApiArrayResponse<FemaleMemberData>>() {
            @Override
            public void onSuccess(ApiArrayResponse<FemaleMemberData> response) {
                isReadFemaleMemberReceived = true;
                receiveReadFemaleMemberResponse(response);
                checkHideLoadingDialog();
                readMyData(true);
            }

            @Override
            public void onAccessTokenInvalid() {
                if (null != callReadFemaleMember) {
                    callReadFemaleMember.cancel();
                }
                token = Prefs.getInstance(getBaseContext()).getAccessToken();
                callReadFemaleMember = ApiManager.getInstance(getBaseContext()).readFemaleMember(femaleMember.getUid(), dataPost, this);
            }

            @Override
            public void onError(Throwable throwable) {
                isReadFemaleMemberReceived = true;
                // onErrorFromServer(-1)
                checkHideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                isReadFemaleMemberReceived = true;
                handleReadFemaleMemberRequestError(errorCode);
                checkHideLoadingDialog();
            }
        });
    }

    /**
     * Takes the first returned profile as the member, then redraws the adapter's avatar and the
     * toolbar from it, including the tel button state.
     */
    private void receiveReadFemaleMemberResponse(ApiArrayResponse<FemaleMemberData> response) {
        if (null != response.getData()) {
            femaleMember = response.getData().get(0);
            chatAdapter.setFemalePic(femaleMember.getPicName());
            setupToolbar();
        }
    }

    /**
     * For code 204 it records isFemaleNotFound and registers the toolbar back button again with
     * the same debounced back action.
     */
    private void handleReadFemaleMemberRequestError(int errorCode) {
        if (errorCode == 204) {
            isFemaleNotFound = true;
            ftTalkRoom.setBackOnClickListener(v -> {
                if (avoidDuplicateClick()) {
                    return;
                }
                backClick();
            });
        }
    }

    /**
     * Reads 20 messages at the given offset. isLoadingMessageList stays set until the reply, which
     * keeps the scroll listener from starting another read. Code 204 at offset 0 shows the
     * empty-state view, and every outcome marks the list read and checks the loading dialog.
     */
    private void sendReadMessageListRequest(final int offset) {
        refreshTokenIfNeeded();
        isLoadingMessageList = true;
        final long uid = femaleMember.getUid();
        callReadMessageList = ApiManager.getInstance(this).readMessageList(token, uid, offset, 20,
                new JsonResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        isReadMessageReceived = true;
                        receiveReadMessageResponse(response, offset);
                        checkHideLoadingDialog();
                        isLoadingMessageList = false;
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (errorCode == 204 && offset == 0) {
                            rlMessageListEmpty.setVisibility(View.VISIBLE);
                        }
                        isReadMessageReceived = true;
                        checkHideLoadingDialog();
                        isLoadingMessageList = false;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        isReadMessageReceived = true;
                        // onErrorFromServer(-1)
                        checkHideLoadingDialog();

                        isLoadingMessageList = false;
                    }
                });
    }

    /**
     * Turns the "data" array into ChatMessageData, with attachment fields and a SystemChatMessage
     * built from system, systemType and roomSid. Missing ints default to -1. addFirst reverses the
     * array, so its first element ends up last in the page, and each parsed message advances
     * currentOffset.
     */
    private void receiveReadMessageResponse(JSONObject response, int offset) {
        LinkedList<ChatMessageData> listTempMessage = new LinkedList<>();
        // Get all json object messages
        JSONArray messagesArray = JsonUtil.getJSONArray(response, "data");
        if (null != messagesArray) {
            for (int i = 0; i < messagesArray.length(); i++) {
                JSONObject messageObject = JsonUtil.getJSONObject(messagesArray, i);
                JSONObject attachmentObject = JsonUtil.getJSONObject(messageObject, "attachment");
                AttachmentData attachmentData = null;
                if (attachmentObject != null) {
                    attachmentData = new AttachmentData(
                            JsonUtil.getString(attachmentObject, "thumnail", null),
                            JsonUtil.getInt(attachmentObject, "point", -1),
                            JsonUtil.getString(attachmentObject, "duration", null));
                }
                int isSystemVariable = JsonUtil.getInt(messageObject, "system", -1);
                int sysTypeVariable = JsonUtil.getInt(messageObject, "systemType", -1);
                String room_sid = JsonUtil.getString(messageObject, "roomSid", "");
                SystemChatMessage systemChatMessage = new SystemChatMessage(isSystemVariable, sysTypeVariable, null, "", room_sid);

                ChatMessageData chatMessageData = new ChatMessageData(
                        JsonUtil.getString(messageObject, "message_id", null),
                        JsonUtil.getInt(messageObject, "mes_kind", -1),
                        JsonUtil.getString(messageObject, "message", null),
                        JsonUtil.getInt(messageObject, "pkind", -1),
                        JsonUtil.getLong(messageObject, "senddate", -1L),
                        attachmentData,
                        systemChatMessage
                );
                listTempMessage.addFirst(chatMessageData);
                currentOffset++;
            }
            // add day item
            int preSize = chatMessageDatas.size();
            // May delete the head separator of chatMessageDatas itself, which is why preSize is
            // taken just before.
            listTempMessage = addChangeDayAfterAddRangeFirstMessage(chatMessageDatas, listTempMessage);

            // add range and notify
            chatMessageDatas.addAll(0, listTempMessage);
            // The first page redraws everything and jumps to the newest message. Later pages are
            // announced as an insert at index 0 without scrolling.
            if (offset == 0) {
                chatAdapter.notifyDataSetChanged();
                rvTalkRoom.scrollToPosition(chatMessageDatas.size() - 1);
            } else {
                // Detects the removed head separator. With preSize 10 and a 5-item page, the list
                // reaches 14 if the separator was dropped, and 14 - 5 = 9 < 10 reports row 0 as
                // removed.
                if (chatMessageDatas.size() - listTempMessage.size() < preSize) {
                    chatAdapter.notifyItemRemoved(0);
                }
                chatAdapter.notifyItemRangeInserted(0, listTempMessage.size());
            }
            // Result code 1004 is set whenever a page with data arrives.
            setResult(1004);
        }
    }

    /**
     * Checks only the item just appended. With two or more items it compares that item to the one
     * before and inserts a separator just before it on a day change. With a single item a
     * separator always goes first. Seconds are scaled to ms, so 1,700,000,000 becomes
     * 1,700,000,000,000. getLast requires a non-empty list.
     */
    private void addChangeDayAfterAddLastMessage(LinkedList<ChatMessageData> chatMessageDatas) {
        int size = chatMessageDatas.size();
        if (size > 1) {
            addChangeDayMessageTime(chatMessageDatas, size - 1, chatMessageDatas.get(size - 2).getSendDate() * 1000L,
                    chatMessageDatas.getLast().getSendDate() * 1000L);
        } else {
            addChangeDayMessageTime(chatMessageDatas, 0, null,
                    chatMessageDatas.getLast().getSendDate() * 1000L);
        }
    }

    /**
     * Same rule for an item inserted at position: a separator goes in at position when its day
     * differs from the item before. At position 0 a separator is always added at the front.
     */
    private void addChangeDayAfterAddMessage(LinkedList<ChatMessageData> chatMessageDatas, int position) {
        if (position > 0) {
            boolean checkChangDay = checkChangeDayMessageTime(chatMessageDatas.get(position - 1).getSendDate() * 1000L,
                    chatMessageDatas.get(position).getSendDate() * 1000L);
            if (checkChangDay) {
                chatMessageDatas.add(position, new ChatMessageData(-1));
            }
        } else {
            chatMessageDatas.addFirst(new ChatMessageData(-1));
        }
    }

    /**
     * Prepares an older page for the top of the list. Rebuilding it one item at a time gives it
     * its own separators, always starting with one. At the seam, a current head separator is
     * removed when the page's last message shares a day with the current first message, and a
     * separator is appended to the page when a current head message is on another day. With fewer
     * than two current items the seam is not checked.
     */
    private LinkedList<ChatMessageData> addChangeDayAfterAddRangeFirstMessage(LinkedList<ChatMessageData> chatMessageDatas,
                                                                              LinkedList<ChatMessageData> listTempMessage) {
        LinkedList<ChatMessageData> tempChatMessageDatas = new LinkedList<>();
        int tempSize = listTempMessage.size();
        // add first date
        for (int i = 0; i < tempSize; i++) {
            tempChatMessageDatas.addLast(listTempMessage.get(i));
            addChangeDayAfterAddLastMessage(tempChatMessageDatas);
        }
        if (chatMessageDatas.size() >= 2) {
            if ((chatMessageDatas.getFirst().getpKind() == -1)) {
                // The first message is day, then compare day before it with list message received
                boolean checkChangDay = checkChangeDayMessageTime(tempChatMessageDatas.getLast().getSendDate() * 1000L,
                        chatMessageDatas.get(1).getSendDate() * 1000L);
                if (!checkChangDay) {
                    // Remove the first day
                    chatMessageDatas.removeFirst();
                }
            } else {
                // The first message isn't day, then check day before it;
                boolean checkChangDay = checkChangeDayMessageTime(tempChatMessageDatas.getLast().getSendDate() * 1000L,
                        chatMessageDatas.getFirst().getSendDate() * 1000L);
                if (checkChangDay) {
                    // Add day before first message
                    tempChatMessageDatas.addLast(new ChatMessageData(-1));
                }
            }
        }
        return tempChatMessageDatas;
    }

    /**
     * Inserts a separator at position when there is no earlier time to compare, or when the two
     * times fall on different days.
     */
    private void addChangeDayMessageTime(LinkedList<ChatMessageData> listTempMessage,
                                         int position, Long compareTime, Long time) {
        if (compareTime == null) {
            listTempMessage.add(position, new ChatMessageData(-1));
        } else {
            // Check message sent in other days
            boolean checkDiff = checkChangeDayMessageTime(compareTime, time);
            if (checkDiff) {
                // Add day item
                listTempMessage.add(position, new ChatMessageData(-1));
            }
        }
    }

    /**
     * Reduces both dates with StringUtil.removeTime and takes StringUtil.getDateDiff in days. Any
     * non-zero result counts as a day change.
     */
    private boolean checkChangeDayMessageTime(long timeMessage, long compareTimeMessage) {
        Date today = new Date(timeMessage);
        Date yesterday = new Date(compareTimeMessage);
        long compareDate = StringUtil.getDateDiff(StringUtil.removeTime(today),
                StringUtil.removeTime(yesterday), TimeUnit.DAYS);
        return compareDate != 0;
    }

    /**
     * Reads the user's data only after the network check passes, and does nothing when that check
     * is ignored.
     */
    private void preReadMyDataRequest() {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                sendReadMyDataRequest();
            }

            @Override
            public void networkIgnored() {
                // nothing
            }
        });
    }

    /**
     * Reads the user's data with the cached token. Success stores it and then retries the room
     * join.
     */
    private void sendReadMyDataRequest() {
        refreshTokenIfNeeded();
        callReadMyData = ApiManager.getInstance(this).readMyData(token, new ApiHasTokenResponseCallback<ApiResponse<MyData>>() {
            @Override
            public void onSuccess(ApiResponse<MyData> response) {
                hideLoadingDialog();
                receiveReadMyDataResponse(response);
            }

            @Override
            public void onAccessTokenInvalid() {
                if (null != callReadMyData) {
                    callReadMyData.cancel();
                }
                token = Prefs.getInstance(getBaseContext()).getAccessToken();
                callReadMyData = ApiManager.getInstance(getBaseContext()).readMyData(token, this);
            }

            @Override
            public void onError(Throwable throwable) {
                // onErrorFromServer(-1)
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                hideLoadingDialog();
            }
        });
    }

    /**
     * Publishes the data in Define.myData, which sendReportMail prefers over the Prefs handle,
     * saves the handle and WS channel to Prefs, and calls connectRoom again.
     */
    private void receiveReadMyDataResponse(ApiResponse<MyData> response) {
        Define.myData = response.getData();
        if (getBaseContext() != null) {
            Prefs.getInstance(getBaseContext()).setHandle(response.getData().getHandle());
            Prefs.getInstance(getBaseContext()).setWSChannel(response.getData().getWsChannel());
            connectRoom();
        }
    }

    /**
     * Hides the keyboard, then blocks the calling thread for 300 ms before showing anything. A
     * positive point cost asks for confirmation with the cost at the front of the message. Zero or
     * a negative value opens the attachment directly.
     */
    private void showDialogReadAttachment(final String messageId, final int point) {
        DeviceUtil.hideSoftKeyboard(this);
        try {
            TimeUnit.MILLISECONDS.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (point > 0) {
            Utils.showCustomDialog(this, point + getResources().getString(R.string.read_attachment_message_talk_room), null,
                    getResources().getString(R.string.yes_read_attachment_talk_room),
                    getResources().getString(R.string.no_read_attachment_talk_room),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (avoidDuplicateClick()) {
                                return;
                            }
                            preReadAttachmentRequest(messageId);
                        }
                    }, null);
        } else {
            preReadAttachmentRequest(messageId);
        }
    }

    /**
     * Shows loading before the network check, which is why the ignore path hides it again.
     */
    private void preReadAttachmentRequest(String messageId) {
        showLoadingDialog(false);
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                sendReadAttachmentRequest(messageId);
            }

            @Override
            public void networkIgnored() {
                hideLoadingDialog();
            }
        });
    }

    /**
     * Success opens the attachment in ReadAttachmentFragment on rlTalkRoom's back stack, which
     * onBackPressed pops first. Code 901 opens the buy-point dialog after 150 ms if the screen is
     * still alive. Code 204 opens the viewer from the local bubble's thumbnail and kind instead.
     */
    private void sendReadAttachmentRequest(final String messageId) {
        refreshTokenIfNeeded();
        showLoadingDialog(false);
        callReadAttachment = ApiManager.getInstance(this).readAttachment(token, messageId, new ApiHasTokenResponseCallback<ApiResponse<ReadAttachmentData>>() {
            @Override
            public void onSuccess(ApiResponse<ReadAttachmentData> response) {
                hideLoadingDialog();
                receiveReadAttachmentResponse(response);
            }

            @Override
            public void onAccessTokenInvalid() {
                if (null != callReadAttachment) {
                    callReadAttachment.cancel();
                }
                token = Prefs.getInstance(getBaseContext()).getAccessToken();
                callReadAttachment = ApiManager.getInstance(getBaseContext()).readAttachment(token, messageId, this);
            }

            @Override
            public void onError(Throwable throwable) {
                // ErrorFromServer(-1)
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                hideLoadingDialog();
                if (errorCode == 901) {
                    DeviceUtil.hideSoftKeyboard(TalkRoomActivity.this);
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        if (!isFinishing() && !isDestroyed()) {
                            showBuyPointDialog(getResources().getString(R.string.buy_point_intro),
                                    getResources().getString(R.string.buy_point_intro_content_2),
                                    getResources().getString(R.string.do_not_buy_point_now));
                        }
                    }, 150);
                } else if (errorCode == 204) {
                    for (ChatMessageData chatMessageData : chatMessageDatas) {
                        if (chatMessageData.getMessageId() != null) {
                            if (chatMessageData.getMessageId().equals(messageId)) {
                                ReadAttachmentData readAttachmentData = new ReadAttachmentData();
                                if (null != chatMessageData.getAttachment()) {
                                    readAttachmentData.setPicName(chatMessageData.getAttachment().getThumbnail());
                                }
                                readAttachmentData.setMesKind(chatMessageData.getMesKind());
                                FragmentUtil.addFragment_BackStack_Animation(TalkRoomActivity.this, R.id.rlTalkRoom,
                                        ReadAttachmentFragment.newInstance(readAttachmentData));
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    private void receiveReadAttachmentResponse(ApiResponse<ReadAttachmentData> response) {
        if (null != response.getData()) {
            FragmentUtil.addFragment_BackStack_Animation(this, R.id.rlTalkRoom,
                    ReadAttachmentFragment.newInstance(response.getData()));
        }
    }

    /**
     * Titles the toolbar and wires its buttons. It runs again after the member read, so the tel
     * button follows the fetched call flags. Title taps open the member detail with request code
     * 2, as profile taps do.
     */
    private void setupToolbar() {
        setToolbarTitle(femaleMember.getHandle(), femaleMember.getRegion(), femaleMember.getAge());
        ftTalkRoom.showTelButton().showMenuButton().setBackOnClickListener(v -> {
            if (avoidDuplicateClick()) {
                return;
            }
            backClick();
        }).setTitleOnClickListener(v -> {
            if (avoidDuplicateClick()) {
                return;
            }
            ArrayList<MemberData> list = new ArrayList<>();
            list.add(femaleMember);
            Intent intent = FemaleDetailActivity.newInstance(TalkRoomActivity.this, TalkRoomActivity.class.getSimpleName(), list, 0);
            startActivityForResult(intent, 2);
        }).setMenuOnClickListener(v -> {
            if (avoidDuplicateClick()) {
                return;
            }
            // With both flags false, a menu tap calls optionMenuClick, which sees both false and
            // shows the popup, and then sets isOptionShowing to true. A second tap sees it true,
            // hides the popup and flips it back to false.
            isTelMenuShowing = false;
            optionTalkRoom.visibleOptionCall(false, false);
            optionMenuClick();
            isOptionShowing = !isOptionShowing;
        }).setTelOnClickListener(v -> {
            if (avoidDuplicateClick()) {
                return;
            }
            // The call popup opens only when voice or video is active, but isTelMenuShowing
            // toggles either way.
            isOptionShowing = false;
            if (femaleMember.getCallVoiceActive() || femaleMember.getCallVideoActive()) {
                optionTalkRoom.visibleOptionCall(femaleMember.getCallVoiceActive(), femaleMember.getCallVideoActive());
                optionMenuClick();
            }
            isTelMenuShowing = !isTelMenuShowing;
        }).setEnabledTelButton(femaleMember.getCallVoiceActive() || femaleMember.getCallVideoActive());
    }

    /**
     * Appends the formatted age and region to the nick and shrinks that part to txt_small. The
     * span runs from the nick's length to one before the end, so for a 3-character nick in a
     * 10-character title it covers indices 3 to 8 and leaves the last character at normal size.
     */
    public void setToolbarTitle(String nick, String region, int age) {
        String title = nick
                + String.format(getResources().getString(R.string.title_age_female_detail), age, region);
        int startSizeSpan = nick.length();
        int endSizeSpan = title.length() - 1;
        int littleTextSize = getResources().getDimensionPixelSize(R.dimen.txt_small);
        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(new AbsoluteSizeSpan(littleTextSize), startSizeSpan, endSizeSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ftTalkRoom.setTitleBySpan(spannableString);
    }

    /**
     * When the keyboard is up, it is hidden and the thread waits 300 ms before going back.
     */
    private void backClick() {
        if (isKeyboardOpened) {
            DeviceUtil.hideSoftKeyboard(this);
            try {
                TimeUnit.MILLISECONDS.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        onBackPressed();
    }

    /**
     * Callers flip their own flag after this returns, so both flags false here means nothing is
     * open yet and the popup is shown. Otherwise it is closed.
     */
    private void optionMenuClick() {
        if (isKeyboardOpened) {
            DeviceUtil.hideSoftKeyboard(this);
            try {
                TimeUnit.MILLISECONDS.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (!isOptionShowing && !isTelMenuShowing) {
            showDialogOptionMenu();
        } else {
            hiddenDialogOptionMenu();
        }
    }

    /**
     * Acts only while the tel button is enabled and a member is set. It closes the menu and clears
     * both flags, then shows the screenshot notice unless Prefs says it was already checked.
     * Either route ends in continueCall.
     */
    private void callClick(boolean video) {
        if (ftTalkRoom.isEnabledTelButton() && null != femaleMember) {
            hiddenBlurOption();
            optionTalkRoom.dismiss();
            isOptionShowing = false;
            isTelMenuShowing = false;
            if (!Prefs.getInstance(this).getCheckedDialogScreenShot()) {
                DialogDetailBanScreenShot dialogDetailBanScreenShot = new DialogDetailBanScreenShot();
                dialogDetailBanScreenShot.setListener(new DialogDetailBanScreenShot.DialogCloseListener() {
                    @Override
                    public void closeListener() {
                        continueCall(video);
                    }
                });
                dialogDetailBanScreenShot.show(getSupportFragmentManager(), "Dialog");
            } else {
                continueCall(video);
            }
        }

    }

    /**
     * Fetches call settings with kind 1 for video and 2 for voice. Fewer than 5 minutes shows the
     * call-settings dialog, so 3 opens it and 5 calls at once. An invalid token or any error also
     * goes straight to call.
     */
    private void continueCall(boolean video) {
        int kind = video ? 1 : 2;
        String token = Prefs.getInstance(this).getAccessToken();
        if (token != null) {
            ApiManager.getInstance(this).getCallSettingsPoint(token, 2, kind, "w", new ApiHasTokenResponseCallback<ApiResponse<CallSettingsPoint>>() {
                @Override
                public void onAccessTokenInvalid() {
                    call(femaleMember, rlBlurTalkRoom, video);
                }

                @Override
                public void onSuccess(ApiResponse<CallSettingsPoint> response) {
                    if (null != response && null != response.getData() && response.getData().getMinutes() < 5) {
                        showDialogCallSettingsPoint(response.getData(), video, femaleMember, rlBlurTalkRoom);
                    } else {
                        call(femaleMember, rlBlurTalkRoom, video);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    call(femaleMember, rlBlurTalkRoom, video);
                }

                @Override
                public void onErrorFromServer(int errorCode, String errorMessage) {
                    call(femaleMember, rlBlurTalkRoom, video);
                }
            });
        }
    }

    /**
     * Returns early while the inherited isCallClickHandling is set. The blur is deleted before it
     * is added, so only one overlay exists. The dismiss callback and each option close the popup.
     * Notifications opens PushSettingActivity, and add-point opens BuyPointMethodActivity with
     * currentPoint.
     */
    public void showDialogOptionMenu() {
        if (isCallClickHandling) {
            return;
        }
        vDividerLine.setVisibility(View.GONE);
        hiddenBlurOption();
        showBlurOption();

        optionTalkRoom.show(() -> {
                    hiddenBlurOption();
                    vDividerLine.setVisibility(View.VISIBLE);
                    optionTalkRoom.dismiss();
                    isOptionShowing = false;
                    isTelMenuShowing = false;
                })
                .setBlockClick(v -> {
                    if (avoidDuplicateClick()) {
                        return;
                    }
                    // Block does nothing while disabled, which is the case while the member is a
                    // favorite.
                    if (optionTalkRoom.isEnabledBlock()) {
                        blockClick();
                        hiddenBlurOption();
                        vDividerLine.setVisibility(View.VISIBLE);
                        optionTalkRoom.dismiss();
                        isOptionShowing = false;
                    }
                })
                .setReportClick(v -> {
                    if (avoidDuplicateClick()) {
                        return;
                    }
                    reportClick();
                    hiddenBlurOption();
                    vDividerLine.setVisibility(View.VISIBLE);
                    optionTalkRoom.dismiss();
                    isOptionShowing = false;
                })
                .setCallClick(v -> {
                    callClick(false);
                    hiddenBlurOption();
                    vDividerLine.setVisibility(View.VISIBLE);
                    optionTalkRoom.dismiss();
                })
                .setVideoCallClick(v -> {
                    callClick(true);
                    hiddenBlurOption();
                    vDividerLine.setVisibility(View.VISIBLE);
                    optionTalkRoom.dismiss();
                })
                .setNotificationClick(v -> {
                    startActivity(new Intent(this, PushSettingActivity.class));
                    hiddenBlurOption();
                    optionTalkRoom.dismiss();
                    isOptionShowing = false;
                })
                .setFavoriteClick(v -> {
                    stateFavoriteClick();
                    hiddenBlurOption();
                    vDividerLine.setVisibility(View.VISIBLE);
                    optionTalkRoom.dismiss();
                    isOptionShowing = false;
                })
                .setAddPoint(v -> {
                    if (avoidDuplicateClick()) {
                        return;
                    }
                    Intent intent = new Intent(this, BuyPointMethodActivity.class);
                    intent.putExtra("current_point", currentPoint);
                    startActivity(intent);
                });
    }

    /**
     * Posts ReloadFavoriteEvent before the request, then toggles. Adding sets isFavorited straight
     * away, and processFavorite settles the final state from the reply.
     */
    private void stateFavoriteClick() {
        EventBus.getDefault().post(new ReloadFavoriteEvent());
        if (isFavorited) {
            preDeleteFavoriteRequest();
        } else {
            isFavorited = true;
            preFavoriteRequest();
        }
    }

    /**
     * If the network check is ignored, the member stays a favorite.
     */
    private void preDeleteFavoriteRequest() {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                sendDeleteFavoriteRequest();
            }

            @Override
            public void networkIgnored() {
                processFavorite(true);
            }
        });
    }

    /**
     * Uses the Prefs token directly and sends nothing without one. Success clears the favorite,
     * failure restores it, and an invalid token repeats the request from the top.
     */
    private void sendDeleteFavoriteRequest() {
        String token = Prefs.getInstance(this).getAccessToken();
        if (token == null) {
            return;
        }
        ApiManager.getInstance(this).deleteFavoriteRequest(token, femaleMember.getUid(), new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onSuccess(ApiResponse<ResponseData> response) {
                processFavorite(false);
            }

            @Override
            public void onError(Throwable throwable) {
                processFavorite(true);
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                processFavorite(true);
            }

            @Override
            public void onAccessTokenInvalid() {
                sendDeleteFavoriteRequest();
            }
        });
    }

    /**
     * If the network check is ignored, the favorite is rolled back.
     */
    private void preFavoriteRequest() {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                sendFavoriteRequest();
            }

            @Override
            public void networkIgnored() {
                processFavorite(false);
            }
        });
    }

    /**
     * Success marks the member a favorite, and failure rolls the early flag back. An invalid token
     * repeats the request from the top.
     */
    private void sendFavoriteRequest() {
        String token = Prefs.getInstance(this).getAccessToken();
        if (token == null) {
            return;
        }
        ApiManager.getInstance(this).addFavoriteRequest(token, femaleMember.getUid(), new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onSuccess(ApiResponse<ResponseData> response) {
                processFavorite(true);
            }

            @Override
            public void onError(Throwable throwable) {
                processFavorite(false);
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                processFavorite(false);
            }

            @Override
            public void onAccessTokenInvalid() {
                sendFavoriteRequest();
            }
        });
    }

    /**
     * The single place where favorite state reaches the UI: the icon follows it, and block is
     * enabled only when the member is not a favorite.
     */
    private void processFavorite(boolean isFavorited) {
        this.isFavorited = isFavorited;
        optionTalkRoom.setImageFavorite(isFavorited);
        optionTalkRoom.setEnabledBlock(!isFavorited);
    }

    /**
     * The divider is restored even when the popup does not exist.
     */
    public void hiddenDialogOptionMenu() {
        if (optionTalkRoom != null) {
            hiddenBlurOption();
            optionTalkRoom.dismiss();
        }
        vDividerLine.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for confirmation before blocking. Only the accept button goes on to preBlockRequest.
     */
    private void blockClick() {
        Utils.showCustomDialog(this, getResources().getString(R.string.msg_confirm_block_female_detail),
                null, getResources().getString(R.string.accept_confirm_block_female_detail),
                getResources().getString(R.string.cancel_confirm_block_female_detail),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (avoidDuplicateClick()) {
                            return;
                        }
                        preBlockRequest();
                    }
                },
                null
        );
    }

    /**
     * Offers every report subject in a picker over indices 0 to length - 1, starting at 0. For
     * five subjects the range is 0 to 4.
     */
    private void reportClick() {
        final String[] subjectReports = getResources().getStringArray(R.array.report_mail_female_detail);
        showReportTypeDialog(0, 0, subjectReports.length - 1, subjectReports);
    }

    /**
     * Reads block status after the network check. If the check is ignored on the uid path, the
     * screen finishes.
     */
    private void preReadBlockMemberRequest() {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                sendReadBlockMemberRequest();
            }

            @Override
            public void networkIgnored() {
                if (mUID != 0) {
                    finish();
                }
            }
        });
    }

    /**
     * Records the uid in currentUID and reads block status. At least one row shows the blocked
     * dialog. Code 204, when no list read is running, starts the favorite, member and first-page
     * reads together and opens the socket, leaving the loading dialog to checkHideLoadingDialog.
     * Other errors just hide it.
     */
    private void sendReadBlockMemberRequest() {
        refreshTokenIfNeeded();
        showLoadingDialog(false);
        currentUID = femaleMember.getUid();
        Map<String, Object> dataPost = new HashMap<>();
        dataPost.put("uid", femaleMember.getUid());
        dataPost.put("adult", Prefs.getInstance(this).getAdult() ? 0 : 2);
        callReadBlockMember = ApiManager.getInstance(this).readBlockMember(token, dataPost, new ApiHasTokenResponseCallback<ApiArrayResponse<MemberData>>() {
            @Override
            public void onSuccess(ApiArrayResponse<MemberData> response) {
                hideLoadingDialog();
                receiveReadBlockMemberResponse(response);
            }

            @Override
            public void onAccessTokenInvalid() {
                if (null != callReadBlockMember) {
                    callReadBlockMember.cancel();
                }
                token = Prefs.getInstance(getBaseContext()).getAccessToken();
                callReadBlockMember = ApiManager.getInstance(getBaseContext()).readBlockMember(token, dataPost, this);
            }

            @Override
            public void onError(Throwable throwable) {
                // ErrorFromServer(-1)
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                if (errorCode == 204 && !isLoadingMessageList) {
                    sendReadFavoriteRequest();
                    sendReadFemaleMemberRequest();
                    sendReadMessageListRequest(currentOffset);
                    initSocket();
                } else {
                    hideLoadingDialog();
                }
            }
        });
    }

    /**
     * Copies the handle from the first row before showing the blocked dialog. A count of zero
     * leaves the screen as it is.
     */
    private void receiveReadBlockMemberResponse(ApiArrayResponse<MemberData> response) {
        if (response.getResponseMeta().getCount() >= 1) {
            femaleMember.setHandle(response.getData().get(0).getHandle());
            //show dialog check blocked
            showDialogCheckBlocked();
        }
    }

    /**
     * Blurs the screen and shows a one-button dialog in rlDialogTalkRoom. Closing it ends the
     * screen with RESULT_OK.
     */
    private void showDialogCheckBlocked() {
        //show dialog check block
        showBlurBlock();
        String message = getResources().getString(R.string.msg_check_blocked_female_detail);
        String okTitle = getResources().getString(R.string.close_check_blocked_female_detail);
        dialogBlocked = new DialogFemaleDetail();
        dialogBlocked.init(rlDialogTalkRoom, this, null, message, null, okTitle)
                .setCancelClick(v -> {
                    if (avoidDuplicateClick()) {
                        return;
                    }
                    closeCheckBlockedClick();
                });
    }

    private void closeCheckBlockedClick() {
        dialogBlocked.dismiss();
        hiddenBlurBlock();
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void preBlockRequest() {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                sendBlockRequest();
            }

            @Override
            public void networkIgnored() {
                // nothing
            }
        });
    }

    /**
     * Blocks the member. Only success leads to the blocking dialog, and errors just hide loading.
     */
    private void sendBlockRequest() {
        refreshTokenIfNeeded();
        showLoadingDialog(false);
        final long uid = femaleMember.getUid();
        callAddBlockMember = ApiManager.getInstance(this).addBlockMember(token, uid, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onSuccess(ApiResponse<ResponseData> response) {
                hideLoadingDialog();
                receiveBlockResponse(response);
            }

            @Override
            public void onAccessTokenInvalid() {
                if (null != callAddBlockMember) {
                    callAddBlockMember.cancel();
                }
                token = Prefs.getInstance(getBaseContext()).getAccessToken();
                callAddBlockMember = ApiManager.getInstance(getBaseContext()).addBlockMember(token, uid, this);
            }

            @Override
            public void onError(Throwable throwable) {
                // ErrorFromServer(-1)
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                hideLoadingDialog();
            }
        });
    }

    private void receiveBlockResponse(ApiResponse<ResponseData> response) {
        showDialogBlocking();
    }

    /**
     * Sets isBlocking so back is ignored, blurs the screen, and offers two ways out: close, or
     * open BlockListActivity. Both finish with RESULT_OK.
     */
    private void showDialogBlocking() {
        isBlocking = true;
        //show dialog check block
        showBlurBlock();
        String message = String.format(getResources().getString(R.string.msg_blocking_female_detail), femaleMember.getHandle());
        String okTitle = getResources().getString(R.string.close_blocking_female_detail);
        String cancelTitle = getResources().getString(R.string.block_list_blocking_female_detail);
        dialogBlocked = new DialogFemaleDetail();
        dialogBlocked.init(rlDialogTalkRoom, this, null, message, okTitle, cancelTitle)
                .setOkClick(v -> {
                    if (avoidDuplicateClick()) {
                        return;
                    }
                    closeBlockingClick();
                })
                .setCancelClick(v -> {
                    if (avoidDuplicateClick()) {
                        return;
                    }
                    listBlockClick();
                });
    }

    private void closeBlockingClick() {
        dialogBlocked.dismiss();
        hiddenBlurBlock();
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void listBlockClick() {
        startActivity(new Intent(this, BlockListActivity.class));
        hiddenBlurBlock();
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * The picker returns the chosen index as an Integer, which picks the subject string to mail.
     */
    private void showReportTypeDialog(int minValue, int currentValue, int maxValue, final String[] txts) {
        String positiveString = getResources().getString(R.string.accept_confirm_report_female_detail);
        String negativeString = getResources().getString(R.string.cancel_confirm_report_female_detail);
        reportDialog = DialogBuilder.buildNumberPickerDialog(minValue, currentValue, maxValue,
                positiveString, negativeString, txts, new DialogBuilder.OnClickListener() {
                    @Override
                    public void onOkClick(Object object) {
                        if (avoidDuplicateClick()) {
                            return;
                        }
                        int index = (Integer) object;
                        sendReportMail(txts[index]);
                        dismissReportTypeDialog();
                    }

                    @Override
                    public void onCancelClick() {
                        if (avoidDuplicateClick()) {
                            return;
                        }
                        dismissReportTypeDialog();
                    }
                });
        reportDialog.show(getSupportFragmentManager(), reportDialog.getTag());
    }

    private void dismissReportTypeDialog() {
        reportDialog.dismiss();
    }

    /**
     * Fills the report template with seven values: subject, member uid, member handle, own handle
     * (from Define.myData when loaded, else Prefs), own user id, current time as yyyy-MM-dd
     * HH:mm:ss, and the subject again. Subject and body are URI-encoded into the mailto URI that
     * setData puts in place of the fromParts one, and the chooser lets the user pick a mail app.
     */
    private void sendReportMail(String type) {
        String[] threads = new String[] {
                type,// subMail
                String.valueOf(femaleMember.getUid()), // subMail
                femaleMember.getHandle(), // subMail
                Define.myData != null ? Define.myData.getHandle() : Prefs.getInstance(this).getHandle(),// subMail
                String.valueOf(Prefs.getInstance(this).getUserId()), // subMail
                StringUtil.convertCalendarToString(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss"),
                type
        };
        String subjectMail = getResources().getString(R.string.subject_report_mail_female_detail);
        String contentMail = String.format(Locale.getDefault(), getResources().getString(R.string.content_sub_mail_female_detail),
                threads[0], threads[1], threads[2], threads[3], threads[4], threads[5], threads[6]);
        String uriText = "mailto:support@mail.example" +
                "?subject=" + Uri.encode(subjectMail) +
                "&body=" + Uri.encode(contentMail);
        Uri uri = Uri.parse(uriText);

        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
        sendIntent.setData(uri);
        startActivity(Intent.createChooser(sendIntent, "Send Email"));
    }

    /**
     * Blurs rlBlurTalkRoom asynchronously with the shared settings. hiddenBlurBlock removes that
     * blur.
     */
    public void showBlurBlock() {
        Blurry.with(this)
                .sampling(samplingBlur)
                .color(Color.argb(alphaRGB, whiteRGB, whiteRGB, whiteRGB))
                .async()
                .animate(animateBlur)
                .onto(rlBlurTalkRoom);
    }

    public void hiddenBlurBlock() {
        Blurry.delete(rlBlurTalkRoom);
    }

    public void showBlurOption() {
        Blurry.with(this)
                .sampling(samplingBlur)
                .color(Color.argb(alphaRGB, whiteRGB, whiteRGB, whiteRGB))
                .async()
                .animate(animateBlur)
                .onto(rlBlurChat);
    }

    public void hiddenBlurOption() {
        Blurry.delete(rlBlurChat);
    }

    /**
     * Dispatches on the request code: 2 is the member detail, 1001 and 1003 are gallery and camera
     * images, 1002 and 1004 are gallery and camera videos, and 10001 is passed to the billing
     * manager. For media, the result's URI replaces selectedFileURI only when present, so camera
     * captures fall back to the row from takeMediaCamera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // When the detail screen returns RESULT_OK, this chat also closes with OK. Result
                // 1002 refreshes the favorite state and posts ReloadFavoriteEvent.
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (resultCode == 1002) {
                    EventBus.getDefault().post(new ReloadFavoriteEvent());
                    reloadFavorite();
                }
                break;
            case 1001:
            case 1003:
                showAddMediaLayout(false);
                // receive image from gallery, convert it to base64 and send request to server
                if (resultCode == RESULT_OK) {
                    if (null != data && data.getData() != null) {
                        selectedFileURI = data.getData();
                    }
                    String selectedPath = FileUtils.getRealPathFromDocumentUri(this, selectedFileURI);
                    preImageToBeSent(selectedPath);
                }
                break;
            case 1002:
            case 1004:
                showAddMediaLayout(false);
                if (resultCode == RESULT_OK) {
                    if (null != data && data.getData() != null) {
                        selectedFileURI = data.getData();
                    }
                    selectedFilePath = FileUtils.getRealPathFromDocumentUri(this, selectedFileURI);
                    // Videos are compressed before sending. VideoCompressor reads selectedFilePath
                    // from the field.
                    new VideoCompressor().execute();
                }
                break;
            case 10001:
                if(iabManager == null) {
                    return;
                }
                // Hides the purchase progress view on cancel, then lets the billing manager handle
                // the result, falling back to super when it does not.
                if (resultCode == Activity.RESULT_CANCELED && rlProgress != null) {
                    rlProgress.setVisibility(View.GONE);
                }
                if (!iabManager.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Compresses selectedFilePath off the UI thread while the loading dialog is up. On success the
     * cached output file is sent through preVideoToBeSent. On failure the dialog is hidden and
     * nothing is sent. On success the dialog stays up through the upload, whose callbacks hide it.
     */
    private class VideoCompressor extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            MediaController mediaController = MediaController.getInstance();
            return mediaController.convertVideo(selectedFilePath);
        }

        @Override
        protected void onPostExecute(Boolean compressed) {
            super.onPostExecute(compressed);
            if (compressed) {
                RLog.d("Compression", "Compression successfully! : " + MediaController.cachedFile.getPath());
                preVideoToBeSent(selectedFileURI, MediaController.cachedFile.getPath());
            } else {
                hideLoadingDialog();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            RLog.d("Compression", "Compression update : " + values[0].toString());
        }
    }

    /**
     * Encodes the image to base64 and starts the upload from the background thread. The return
     * value is unused, so closing the loading dialog is left to the callbacks of sendMessageMedia.
     */
    private class GetDataImage extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(false);
        }

        @Override
        protected String doInBackground(String... params) {
            String stringBase64 = ImageUtil.encodeToBase64(params[0]);
            sendMessageMedia(stringBase64);
            return null;
        }


        @Override
        protected void onPostExecute(String stringBase64) {
            super.onPostExecute(stringBase64);
        }
    }

    /**
     * Bundles a URI and a path into one AsyncTask argument.
     */
    private static class VideoAsyncTaskParams {
        Uri uri;
        String filePath;

        VideoAsyncTaskParams(Uri uri, String filePath) {
            this.uri = uri;
            this.filePath = filePath;
        }
    }

    /**
     * Reads the video file as base64 in the background and starts the upload. No dialog is shown
     * here, since VideoCompressor already showed one on the normal send path.
     */
    private class GetDataVideo extends AsyncTask<VideoAsyncTaskParams, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(VideoAsyncTaskParams... params) {
            String  stringBase64 = FileUtils.getBase64Video(params[0].filePath);
            sendMessageMedia(stringBase64);
            return null;
        }


        @Override
        protected void onPostExecute(String stringBase64) {
            super.onPostExecute(stringBase64);
        }
    }

    /**
     * Re-reads favorite state after the network check and does nothing when that check is ignored.
     */
    private void reloadFavorite() {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                sendReloadReadFavoriteRequest();
            }

            @Override
            public void networkIgnored() {

            }
        });
    }

    /**
     * Re-reads favorite state after the detail screen, and does nothing without a member uid.
     * Success applies the count through processFavorite. Failure only re-enables block and leaves
     * the icon as it was.
     */
    private void sendReloadReadFavoriteRequest() {
        if (femaleMember == null || null == femaleMember.getUid()) {
            return;
        }
        showLoadingDialog(false);
        refreshTokenIfNeeded();
        Map<String, Object> dataPost = new HashMap<>();
        dataPost.put("uid", femaleMember.getUid());
        dataPost.put("adult", Prefs.getInstance(this).getAdult() ? 0 : 2);
        callReadFavoriteMember = ApiManager.getInstance(this).readFavoriteMember(token, dataPost, new ApiHasTokenResponseCallback<ApiArrayResponse<MemberData>>() {
            @Override
            public void onSuccess(ApiArrayResponse<MemberData> response) {
                isReadFavoriteReceived = true;
                receiveReloadReadFavoriteResponse(response);
                hideLoadingDialog();
            }

            @Override
            public void onAccessTokenInvalid() {
                if (null != callReadFavoriteMember) {
                    callReadFavoriteMember.cancel();
                }
                token = Prefs.getInstance(getBaseContext()).getAccessToken();
                callReadFavoriteMember = ApiManager.getInstance(getBaseContext()).readFavoriteMember(token, dataPost, this);
            }

            @Override
            public void onError(Throwable throwable) {
                isReadFavoriteReceived = true;
                // onErrorFromServer(-1)
                handleReloadReadFavoriteError();
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                isReadFavoriteReceived = true;
                handleReloadReadFavoriteError();
                hideLoadingDialog();
            }
        });
    }

    private void receiveReloadReadFavoriteResponse(ApiArrayResponse<MemberData> response) {
        processFavorite(response.getResponseMeta().getCount() >= 1);
    }

    private void handleReloadReadFavoriteError() {
        optionTalkRoom.setEnabledBlock(true);
    }

    /**
     * Notification path: the member starts with only its uid, so the adapter's picture and the
     * toolbar wait for the member read. It loads the token and then reads block status.
     */
    private void loadMsgByUID() {
        femaleMember = new FemaleMemberData(mUID);
        initMessageList();
        token = Prefs.getInstance(getBaseContext()).getAccessToken();
        preReadBlockMemberRequest();
    }

    /**
     * Cancels each of the seven stored read and block calls that has been set.
     */
    private void cancelAllRequest() {
        if (null != callReadFavoriteMember) {
            callReadFavoriteMember.cancel();
        }

        if (null != callReadFemaleMember) {
            callReadFemaleMember.cancel();
        }

        if (null != callReadMessageList) {
            callReadMessageList.cancel();
        }

        if (null != callReadMyData) {
            callReadMyData.cancel();
        }

        if (null != callReadAttachment) {
            callReadAttachment.cancel();
        }

        if (null != callReadBlockMember) {
            callReadBlockMember.cancel();
        }

        if (null != callAddBlockMember) {
            callAddBlockMember.cancel();
        }
    }

    /**
     * Reads Prefs only when the cached token is null or empty, so a token set by a callback is
     * kept.
     */
    private void refreshTokenIfNeeded() {
        if (null == token || token.isEmpty()) {
            token = Prefs.getInstance(getBaseContext()).getAccessToken();
        }
    }

    /**
     * Offers the app's notification settings only when notifications are off and no such dialog is
     * already showing. Allow opens the settings and records tracking events, and the other button
     * just dismisses.
     */
    private void checkNotificationPermission() {
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            if(confirmNotification == null || !confirmNotification.isShowing()){
                confirmNotification = Utils.showAllowNotiDialog(TalkRoomActivity.this, 2,
                        femaleMember,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showNotificationSetting();
                                confirmNotification.dismiss();
                                Utils.trackingNotificationAllowed();
                                trackEvent("プッシュ通知許可", null);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmNotification.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * On API 26 and later it opens the app's notification page through EXTRA_APP_PACKAGE. Earlier
     * versions open the app details page through a package: URI. NEW_TASK is added in both cases.
     */
    private void showNotificationSetting() {
        Intent intent;
        // Android 8 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            // older versions
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addCategory(Intent.CATEGORY_DEFAULT)
                    .setData(Uri.fromParts("package", getPackageName(), null));
        }
        startActivity(intent);
    }

    /**
     * Shows the non-cancelable call-settings dialog unless that instance is already added, and
     * sets the callback after showing. The instance is kept so that onBuyPointDialogOk can dismiss
     * it.
     */
    public void showDialogCallSettingsPoint(CallSettingsPoint callSettingsPoint, boolean video, FemaleMemberData femaleMemberData, RelativeLayout clickLayout) {
        dialogCallSettingsPoint = DialogCallSettingsPointTalkRoom.newInstance(callSettingsPoint, this, video, femaleMemberData, clickLayout);
        dialogCallSettingsPoint.setCancelable(false);
        if (!dialogCallSettingsPoint.isAdded()) {
            dialogCallSettingsPoint.show(getSupportFragmentManager(), DialogCallSettingsPoint.TAG);
            dialogCallSettingsPoint.setDialogCallbackSettingsPoint(this);
        }
    }

    /**
     * Starts a purchase session. It does nothing once onDestroy has cleared iabManager.
     */
    @Override
    public void startQuickBuyPoint(PurchaseModel purchaseModel) {
        if (iabManager != null){
            iabManager.createNewPurchaseSession(purchaseModel);
        }
    }
}
