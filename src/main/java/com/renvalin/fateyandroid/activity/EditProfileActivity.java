/*
 * Loads the signed-in user's profile from the server and lets the user edit and save the nickname,
 * region, birthday, one-line hitokoto, profile settings and avatar. initData reads the region map
 * from Prefs, sets up the toolbar and settings list, then chains loadMyDataFromServer, initMyData
 * and getProfileSettings, which fills the views and the shared Define.MyProfie.ME and ME_PARAM
 * maps. The toolbar's complete button runs doUpdateMyDataToServer, which checks the nickname and
 * age and sends the region id, the birthday from calendar and the ME_PARAM entries. For the
 * avatar, the flow is permission check, camera or gallery intent, onActivityResult, a local
 * preview, then a base64 upload started from an AsyncTask. The state shared across these steps is
 * region, currentRegion, calendar and currentBirthday, and calendar must be set by initMyData or
 * the date picker before a save.
 */
package com.renvalin.fateyandroid.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.adapter.ProfileSettingAdapter;
import com.renvalin.fateyandroid.custom.model.FormButton;
import com.renvalin.fateyandroid.custom.model.ProfileSetting;
import com.renvalin.fateyandroid.custom.view.CustomDialogUpdateAvatar;
import com.renvalin.fateyandroid.custom.view.DialogBuilder;
import com.renvalin.fateyandroid.custom.view.DialogMessage;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.MyData;
import com.renvalin.fateyandroid.data.network.model.MyPictureData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.Define;
import com.renvalin.fateyandroid.utils.DeviceUtil;
import com.renvalin.fateyandroid.utils.ImageUtil;
import com.renvalin.fateyandroid.utils.RLog;
import com.renvalin.fateyandroid.utils.StringUtil;
import com.renvalin.fateyandroid.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EditProfileActivity extends BaseAppCompatActivity implements
        View.OnClickListener{

    /**
     * Minimum age in whole years that isInvalidBirthday accepts; a birthday giving a smaller year
     * difference blocks saving.
     */
    private final int manhoodYear = 18;
    /**
     * Passed as the gender argument when requesting the list of profile settings.
     */
    private static final String GENDER = "m";
    /**
     * Picture kind sent with every avatar upload in doUpdatePicturesToServer.
     */
    private static final Integer PICKIND = 2;
    /**
     * These tags are given both to each FormButton's constructor and to its showPicker call in
     * onClick, so each picker uses the same tag throughout.
     */
    private static final String TYPE_TAG = "typeForm";
    private static final String STYPE_TAG = "stypeForm";
    private static final String FREETIME_TAG = "freeTimeForm";
    private static final String BLOOD_TAG = "bloodForm";
    private static final String JOB_TAG = "jobForm";

    /**
     * Only used as the MediaStore title of the empty image row that the camera writes into.
     */
    private static final String CAMERA_IMAGE_FILE_NAME = "temp.jpg";
    /**
     * Region id keys, which are strings parsed to int on save, mapped to display names. Insertion
     * order matters because currentRegion is a position in this order, not an id. It stays null
     * when Prefs holds no region JSON.
     */
    private LinkedHashMap<Object, Object> region;

    /**
     * Position of the selected region in region's entry order. It keeps 0, the first entry, when
     * the user's region name is not found.
     */
    private int currentRegion = 0;
    private DialogFragment regionDialog;
    private ImageView ivAvatar;
    private EditText edtUserName;
    private TextView tvAddress;
    private TextView tvBirthDay;
    private Button btnSave;
    private Button btnCamera;
    private FormButton bloodForm;
    private FormButton jobForm;
    private FormButton typeForm;
    private FormButton styleForm;
    private FormButton freeTimeForm;
    private RecyclerView rcSetting;
    /**
     * Default permission set, replaced by the SDK-specific set each time
     * checkTakePhotoCameraPermissions runs.
     */
    private String[] takePhotoCameraPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Default permission set, replaced by the SDK-specific set each time
     * checkTakePhotoGalleryPermission runs.
     */
    private String[] takePhotoGalleryPemission = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String GALlERY_TYPE = "image/*";
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO_GALLERY = 100;
    private static final int REQUEST_CODE_TAKE_PHOTO_CAMERA = 101;
    /**
     * Dialog tag after a successful avatar upload; because it is not 0, closing that dialog leaves
     * the screen open.
     */
    private static final int TAG_UPDATE_AVATAR_SUCCESS = 1001;
    /**
     * Lets the two server loaders call showLoadingDialog only the first time; no code in this
     * class sets it back to false.
     */
    private boolean isShowDialogLoading;
    private static final String SEPERATOR = "/";

    private Bitmap bitmap;
    /**
     * The running upload task, kept so onDestroy can cancel it.
     */
    private AsyDoUploadData aysUploadData;

    /**
     * Content URI the camera app writes the photo to. It is kept in the saved state so the capture
     * can still be read if the activity is recreated while the camera app is in front.
     */
    private Uri mCapturedImageURI;
    /**
     * Earliest birthday the date picker offers.
     */
    private static final String MIN_DATE_STR_VALUE = "1951-01-01";
    private LinearLayout llTop;
    private LinearLayout llHitokoto;
    private EditText edtHitokoto;
    /**
     * Starts as the current time until initMyData replaces it with the server's birthday.
     */
    private Date currentBirthday = new Date();
    /**
     * The adapter holds this same list, so getProfileSettings clears and refills it in place and
     * then notifies the adapter.
     */
    private List<ProfileSetting> profileSettings = new ArrayList<>();
    private ProfileSettingAdapter settingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera URI only when a saved state exists and no URI has been set yet.
        if (savedInstanceState != null && mCapturedImageURI == null) {
            mCapturedImageURI = savedInstanceState.getParcelable("captured_image_uri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("captured_image_uri", mCapturedImageURI);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_edit_profile);
        applyStartAnimation();
        // Registers the loading overlay with the edit-profile root layout.
        initLoadingView((RelativeLayout) findViewById(R.id.rl_edit_profile_root_view));
        edtUserName = findViewById(R.id.etNickname);
        tvAddress = findViewById(R.id.tvComeFrom);
        tvBirthDay = findViewById(R.id.tvBirthday);
        ivAvatar = findViewById(R.id.ivAvatar);
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogAvatarSelect();
            }
        });
        findViewById(R.id.rlComeFrom).setOnClickListener(this);
        rcSetting = findViewById(R.id.rc_settings);

        llTop = findViewById(R.id.ll_top);

        llHitokoto = findViewById(R.id.hitokoto_layout);

        // Each FormButton gets its option list from Define.UserProfile and its tag; its display
        // TextView is attached just below.
        bloodForm = new FormButton(this, Define.UserProfile.BLOOD_GROUP_LIST, BLOOD_TAG);
        jobForm = new FormButton(this, Define.UserProfile.JOB_LIST, JOB_TAG);
        typeForm = new FormButton(this, Define.UserProfile.TYPE_LIST, TYPE_TAG);
        styleForm = new FormButton(this, Define.UserProfile.STYLE_LIST, STYPE_TAG);
        freeTimeForm = new FormButton(this, Define.UserProfile.FREE_TIME_LIST, FREETIME_TAG);

        bloodForm.textView = findViewById(R.id.tv_blood_group);
        jobForm.textView = findViewById(R.id.tv_job);
        typeForm.textView = findViewById(R.id.tv_type);
        styleForm.textView = findViewById(R.id.tv_style);
        freeTimeForm.textView = findViewById(R.id.tv_free_time);

        edtHitokoto = findViewById(R.id.edt_hitokoto);

        // All these rows route through onClick, which dispatches on the view id.
        findViewById(R.id.blood_group_layout).setOnClickListener(this);
        findViewById(R.id.rlBirthday).setOnClickListener(this);
        findViewById(R.id.job_layout).setOnClickListener(this);
        findViewById(R.id.type_layout).setOnClickListener(this);
        findViewById(R.id.style_layout).setOnClickListener(this);
        findViewById(R.id.free_time_layout).setOnClickListener(this);

        initLoadingView((RelativeLayout) findViewById(R.id.root_layout));
    }

    @Override
    public void initData() {
        // Region data is loaded first because initCurrentRegionIndex, reached from the server
        // response, needs the map. The adapter is set up before loading so getProfileSettings can
        // notify it.
        loadRegionData();
        initViewBar();
        initSetting();
        loadMyData();
    }

    private void initViewBar() {
        getFateyToolbar()
                .showBackButton()
                .setTitleByString(getString(R.string.edit_profile_title))
                .setBackOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Back always returns RESULT_OK, whether or not anything was saved.
                        setResult(RESULT_OK);
                        finish();
                        applyFinishAnimation();
                    }
                })
                .showCompleteButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saving happens only from this toolbar button.
                        doUpdateMyData();
                    }
                });
    }

    private void initSetting() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rcSetting.setLayoutManager(manager);
        settingAdapter = new ProfileSettingAdapter(this, profileSettings);
        rcSetting.setAdapter(settingAdapter);
    }

    // =======================GET/PUT DATA ME==========================//
    private void loadMyData() {
        // When the network check is ignored, nothing is loaded and the fields stay empty.
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                loadMyDataFromServer();
                showLoadingDialog(false);
            }

            @Override
            public void networkIgnored() {
            }
        });
    }

    private void loadMyDataFromServer() {
        String accessToken = Prefs.getInstance(this).getAccessToken();
        // Without a token no request is made, and any loading dialog is hidden.
        if (accessToken == null) {
            hideLoadingDialog();

            return;
        }
        if (!isShowDialogLoading) {
            showLoadingDialog(false);
            isShowDialogLoading = true;
        }

        // On success the chain goes on to initMyData and then getProfileSettings, so the loading
        // dialog normally stays up until the settings arrive.
        ApiManager.getInstance(this).readMyData(accessToken, new ApiHasTokenResponseCallback<ApiResponse<MyData>>() {
            @Override
            public void onSuccess(ApiResponse<MyData> response) {
                initMyData(response);
            }

            @Override
            public void onError(Throwable e) {
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int errorCode, String message) {
                hideLoadingDialog();
            }

            @Override
            public void onAccessTokenInvalid() {
                // Repeats the whole request, which reads the token from Prefs again.
                loadMyDataFromServer();
            }
        });
    }

    /**
     * Fills the form from the server profile; a null response or null data only hides the loading
     * dialog.
     */
    private void initMyData(ApiResponse<MyData> response) {
        if (response == null) {
            hideLoadingDialog();
            return;
        }
        MyData myData = response.getData();
        if (myData == null) {
            hideLoadingDialog();
            return;
        }
        edtUserName.setText(myData.getHandle());
        tvAddress.setText(myData.getRegion());
        // The birthday comes from the profile's other map as a yyyy-MM-dd string under this key
        // and is shown as yyyy/MM/dd.
        currentBirthday = StringUtil.convertStringToDate((String) myData.getOther().get("生年月日"), "yyyy-MM-dd");
        // The calendar is seeded only if it is still null, so a date already picked is not
        // overwritten by a late server reply.
        if (calendar == null){
            calendar = Calendar.getInstance();
            calendar.setTime(currentBirthday);
        }
        tvBirthDay.setText(StringUtil.convertDateToString(currentBirthday, "yyyy/MM/dd"));

        // Turns the region name into its position in region so the picker opens at the user's
        // region.
        initCurrentRegionIndex(myData.getRegion());
        // Glide is not started once the activity is finishing.
        if (!isFinishing()){
            Glide.with(this)
                    .setDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.drawable.icon_camera))
                    .load(myData.getPicName())
                    .apply(RequestOptions.circleCropTransform())
                    .into(ivAvatar);
        }
        // Settings are requested only after the profile arrives, because their values are looked
        // up by title in this profile's other map.
        getProfileSettings(myData);
        if (myData.getHitokoto() != null)
            edtHitokoto.setText(myData.getHitokoto());
    }

    /**
     * Save entry point; if the network check is ignored, nothing is sent.
     */
    private void doUpdateMyData() {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                doUpdateMyDataToServer();
            }

            @Override
            public void networkIgnored() {

            }
        });
    }

    /**
     * The nickname is checked before the age. A whitespace-only nickname is cleared and rejected,
     * and a year difference under manhoodYear is rejected, both before the loading dialog appears.
     */
    private void doUpdateMyDataToServer() {
        if (TextUtils.isEmpty(edtUserName.getText().toString().trim())) {
            edtUserName.setText("");
            showMessageError(getString(R.string.error_empty_nickname_register));
            return;
        }
        if (isInvalidBirthday()){
            showMessageError(getString(R.string.error_incorrect_birth_register));
            return;
        }
        showLoadingDialog(false);
        String accessToken = Prefs.getInstance(this).getAccessToken();
        // The selected position becomes a region id through the map's key order. For example, with
        // keys "1" and "13" and currentRegion 1, the key is "13" and 13 is sent.
        List<Object> keys = new ArrayList<>(region.keySet());
        String key = (String) keys.get(currentRegion);
        int regionId = Integer.parseInt(key);
        Map<String, Object> fields = new HashMap<>();
        fields.put("handle", edtUserName.getText().toString());
        fields.put("region", regionId);
        // The birthday is taken from calendar, not currentBirthday; onDateSet keeps the two in
        // step.
        fields.put("birthday", StringUtil.convertCalendarToString(calendar, "yyyy-MM-dd"));
        // Hitokoto is sent trimmed, and only when it is non-blank.
        if (!edtHitokoto.getText().toString().trim().isEmpty()){
            fields.put("hitokoto", edtHitokoto.getText().toString().trim());
        }
        // Every non-null setting parameter collected in ME_PARAM is added last, so a key equal to
        // one set above replaces that value.
        for (Map.Entry<String, String> entry : Define.MyProfie.ME_PARAM.entrySet()) {
            if (entry.getValue() != null && entry.getKey() != null) {
                fields.put(entry.getKey(), entry.getValue());
            }
        }

        ApiManager.getInstance(this).updateMyData(accessToken, fields, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onSuccess(ApiResponse<ResponseData> response) {
                hideLoadingDialog();
                // Tag 0 means success, and closing that dialog finishes the screen with RESULT_OK.
                showDialogMessage(0);
            }

            @Override
            public void onError(Throwable e) {
                // A transport error only hides the loading dialog and shows no message.
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int errorCode, String message) {
                hideLoadingDialog();
                // The server error code becomes the dialog tag, which showDialogMessage(int) maps
                // to a message.
                showDialogMessage(errorCode);
            }

            @Override
            public void onAccessTokenInvalid() {
                doUpdateMyDataToServer();
            }
        });
    }

    /**
     * Shows the new picture in the avatar view right away, before the upload, after encoding it to
     * base64. A null bitmap is logged and stops the upload.
     */
    private void doUpdatePicturesBitmap(final Bitmap bitmapNeedUpdate) {
        showLoadingDialog(false);
        if (bitmapNeedUpdate == null) {
            RLog.e("bitmap null");
            hideLoadingDialog();

            return;
        }
        final String base64String = ImageUtil.encodeToBase64(bitmapNeedUpdate);
        Glide.with(this)
                .setDefaultRequestOptions(new RequestOptions()
                        .placeholder(R.drawable.icon_camera))
                .load(bitmapNeedUpdate)
                .apply(RequestOptions.circleCropTransform())
                .into(ivAvatar);
        doUpdatePictures(base64String);
    }

    private void doUpdatePictures(final String encodedImage) {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                // The upload request is started from an AsyncTask's background thread, and the
                // task is kept so onDestroy can cancel it.
                aysUploadData = new AsyDoUploadData(EditProfileActivity.this);
                aysUploadData.execute(encodedImage);
            }

            @Override
            public void networkIgnored() {
                // If the network check is ignored, the upload is dropped and only the loading
                // dialog is hidden; the local preview stays.
                hideLoadingDialog();
            }
        });
    }

    /**
     * Adds the encoded image as a picture of kind PICKIND. The result dialogs hide the loading
     * overlay through showDialogMessage(String, int).
     */
    private void doUpdatePicturesToServer(final String encodedImage) {
        String accessToken = Prefs.getInstance(this).getAccessToken();
        ApiManager.getInstance(this).addMyPicture(accessToken, encodedImage, PICKIND, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onSuccess(ApiResponse<ResponseData> response) {
                if (!isDestroyed()){
                    // Tag 1001 is not 0, so closing this dialog keeps the screen open.
                    showDialogMessage(getString(R.string.profile_update_successfully), TAG_UPDATE_AVATAR_SUCCESS);
                }
            }

            @Override
            public void onError(Throwable e) {
                hideLoadingDialog();
                if (!isDestroyed()){
                    showMessageError(getString(R.string.profile_upload_avatar_fail));
                }
            }

            @Override
            public void onErrorFromServer(int errorCode, String message) {
                // The server error code is used as the tag, so a code of 0 would make closing the
                // dialog finish the screen.
                showDialogMessage(getString(R.string.profile_upload_avatar_fail), errorCode);
            }

            @Override
            public void onAccessTokenInvalid() {
                // Retries the same upload with the same encoded image.
                doUpdatePicturesToServer(encodedImage);
            }
        });
    }

    private void loadMyPictures() {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                loadMyPicturesFromServer();
            }

            @Override
            public void networkIgnored() {

            }
        });
    }

    /**
     * Loads the user's pictures and shows the most recently modified one as the avatar. A null or
     * empty list leaves the avatar unchanged but still hides the loading dialog.
     */
    private void loadMyPicturesFromServer() {
        if (!isShowDialogLoading) {
            showLoadingDialog(false);
            isShowDialogLoading = true;
        }
        String accessToken = Prefs.getInstance(this).getAccessToken();
        ApiManager.getInstance(this).readMyPictures(
                accessToken,
                null,
                new ApiHasTokenResponseCallback<ApiArrayResponse<MyPictureData>>() {
                    @Override
                    public void onSuccess(ApiArrayResponse<MyPictureData> response) {
                        if (response.getData() != null && response.getData().size() > 0) {
                            if (!isDestroyed()) {
                                ArrayList<MyPictureData> listArray = (ArrayList<MyPictureData>) response.getData();
                                // newest picture first
                                Collections.sort(listArray, new Comparator<MyPictureData>() {
                                    @Override
                                    public int compare(MyPictureData myPictureData, MyPictureData t1) {
                                        // The arguments are compared in reverse, so larger dates
                                        // sort first; for modify dates 5 and 9 the result puts 9
                                        // at index 0.
                                        return Long.compare(t1.getModifyDate(), myPictureData.getModifyDate());
                                    }
                                });
                                Glide.with(EditProfileActivity.this)
                                        .setDefaultRequestOptions(new RequestOptions()
                                                .placeholder(R.drawable.icon_camera))
                                        .load(listArray.get(0).getPicName())
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(ivAvatar);
                            }
                        }
                        hideLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoadingDialog();
                    }

                    @Override
                    public void onErrorFromServer(int errorCode, String message) {
                        hideLoadingDialog();
                    }

                    @Override
                    public void onAccessTokenInvalid() {
                        loadMyPicturesFromServer();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture does nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO_GALLERY:
                // The gallery returns the image URI in the result intent. The camera result has no
                // such URI, so the URI passed as EXTRA_OUTPUT is read back instead.
                bitmap = ImageUtil.getBitmap(EditProfileActivity.this, data.getData());
                doUpdatePicturesBitmap(bitmap);
                break;
            case REQUEST_CODE_TAKE_PHOTO_CAMERA:
                bitmap = ImageUtil.getBitmap(EditProfileActivity.this, mCapturedImageURI);
                doUpdatePicturesBitmap(bitmap);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) also interrupts the background thread if the upload call is still running
        // on it.
        if (aysUploadData != null) {
            aysUploadData.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Static nested task that reaches the activity only through its field. doInBackground starts
     * the upload with the first argument, and results come back through the API callbacks, not the
     * task's return value.
     */
    private static class AsyDoUploadData extends AsyncTask<String, Void, String> {
        private Activity activity;

        public AsyDoUploadData(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... strings) {
            ((EditProfileActivity) activity).doUpdatePicturesToServer(strings[0]);
            return null;
        }
    }

    private void takePhotoGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(GALlERY_TYPE);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO_GALLERY);
    }

    /**
     * Inserts an empty MediaStore image row to get a content URI. The camera app is given that URI
     * as EXTRA_OUTPUT so it writes the full photo there.
     */
    private void takePhotoCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, CAMERA_IMAGE_FILE_NAME);
        mCapturedImageURI = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO_CAMERA);
    }

    /**
     * Camera permissions are requested with code 3 and gallery permissions with code 2;
     * onRequestPermissionsResult matches on these numbers.
     */
    private void showDialogAvatarSelect() {
        CustomDialogUpdateAvatar customDialogUpdateAvatar = new CustomDialogUpdateAvatar(this, new CustomDialogUpdateAvatar.OnButtonClickListener() {
            @Override
            public void onClickCamera() {
                if (checkTakePhotoCameraPermissions()) {
                    takePhotoCamera();
                } else {
                    ActivityCompat.requestPermissions(EditProfileActivity.this,takePhotoCameraPermissions,3);
                }
            }

            @Override
            public void onClickGallery() {
                if (checkTakePhotoGalleryPermission()) {
                    takePhotoGallery();
                } else {
                    ActivityCompat.requestPermissions(EditProfileActivity.this, takePhotoGalleryPemission, 2);
                }

            }
        });
        customDialogUpdateAvatar.show();
    }

    /**
     * Picks the permission set for SDK 33 and up or for older versions and stores it in the field.
     * This way the requestPermissions call in the avatar dialog asks for exactly the set just
     * checked.
     */
    private boolean checkTakePhotoCameraPermissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            takePhotoCameraPermissions = Define.takePhotoCameraPermissionsSDK33;
        }
        else {
            takePhotoCameraPermissions = Define.takePhotoCameraPermissionsBellow33;
        }
        return DeviceUtil.checkArrayPermission(this, takePhotoCameraPermissions);
    }

    private boolean checkTakePhotoGalleryPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            takePhotoGalleryPemission = Define.takePhotoGalleryPermissionSDK33;
        }
        else {
            takePhotoGalleryPemission = Define.takePhotoGalleryPermissionsBellow33;
        }
        return DeviceUtil.checkArrayPermission(this, takePhotoGalleryPemission);
    }

    /**
     * Ignores grantResults and checks the permissions again. If they now pass, it goes straight to
     * the picker or camera; if not, it shows a refusal dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (checkTakePhotoGalleryPermission()) {
                    takePhotoGallery();
                } else {
                    Utils.showCustomDialog(EditProfileActivity.this,
                            getResources().getString(R.string.error_dont_accept_permission_camera),
                            null, getResources().getString(R.string.close_dialog), null,null,null);
                }
                break;
            case 3: {
                if (checkTakePhotoCameraPermissions()) {
                    takePhotoCamera();
                } else {
                    Utils.showDialogNotEnoughPermission(EditProfileActivity.this, getString(R.string.error_dont_accept_permission_camera));
                }
            }

        }
    }

    /**
     * Parses the stored JSON object into an ordered map with Gson. The entries are copied out and
     * put back in the same order, so the map keeps the JSON key order. An empty string leaves
     * region null.
     */
    private void loadRegionData(){
        String regionJson = Prefs.getInstance(this).getRegion();
        if (!TextUtils.isEmpty(regionJson)) {
            Gson gson = new Gson();
            region = gson.fromJson(regionJson, new TypeToken<LinkedHashMap<Object, Object>>() {
            }.getType());
            LinkedHashMap<Object, Object> regionClone = new LinkedHashMap<>();
            regionClone.putAll(region);
            this.region.clear();
            this.region.putAll(regionClone);
        }
    }

    /**
     * Linear scan of the display names. With values A, B, C and name "B", currentRegion becomes 1.
     * With duplicate names the last match wins, and with no match currentRegion is unchanged.
     */
    private void initCurrentRegionIndex(String currentRegionName){
        if (region == null){
            return;
        }
        List<Object> regions = new ArrayList<>(region.values());
        int count = 0;
        for (Object regionName : regions){
            if (((String) regionName).equals(currentRegionName)){
                currentRegion = count;
            }
            count++;
        }
    }

    /**
     * Copies the names in map order into an array and opens the picker over positions 0 to size
     * minus 1, starting at currentRegion.
     */
    private void rlUpdateRegionClick() {
        List<Object> regions = new ArrayList<>(region.values());
        String[] regionsArray = new String[regions.size()];
        int count = 0;
        for (Object str : regions){
            regionsArray[count] = (String) str;
            count++;
        }
        setupDialogRegion(currentRegion, 0, regions.size()-1, regionsArray);
    }

    private void setupDialogRegion(int value, int min, int max, String[] regionsArray) {
        // The dialog is kept in a field so its OK callback can dismiss it; the callback's object
        // is the chosen position.
        regionDialog = DialogBuilder.buildNumberPickerDialog(value, min, max, regionsArray,
                new DialogBuilder.OnClickListener() {
                    @Override
                    public void onOkClick(Object object) {
                        checkValidRegion((int) object);
                        regionDialog.dismiss();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
        regionDialog.show(getSupportFragmentManager(), regionDialog.getTag());
    }

    /**
     * Stores the chosen position, then goes from position to key to display name to update the
     * address text.
     */
    private void checkValidRegion(int value) {
        currentRegion = value;
        List<Object> keys = new ArrayList<>(region.keySet());
        String key = (String) keys.get(value);
        String regionText = (String) region.get(key);
        StringUtil.setText(tvAddress, regionText);
    }

    /**
     * Maps codes 0, 80, 81, 82 and 9 to messages; any other code gives an empty message. The code
     * is passed on unchanged as the dialog tag.
     */
    private void showDialogMessage(int tag) {
        String message = "";
        switch (tag) {
            case 0: {
                message = getString(R.string.profile_update_successfully);
                break;
            }
            case 80: {
                message = getString(R.string.profile_update_error_80);
                break;
            }
            case 81: {
                message = getString(R.string.profile_update_error_81);
                break;
            }
            case 82: {
                message = getString(R.string.profile_update_error_82);
                break;
            }
            case 9: {
                message = getString(R.string.profile_update_error_9);
                break;
            }
            default:
                break;
        }
        showDialogMessage(message, tag);
    }

    /**
     * Hides the loading overlay, then builds a dialog with one close button. Closing it finishes
     * the screen with RESULT_OK only when tag is 0.
     */
    private void showDialogMessage(String message, final int tag) {
        hideLoadingDialog();
        DialogMessage dialogMessage = new DialogMessage.Builder(this)
                .buttonNoText(getString(R.string.close_dialog))
                .buttonYesText(null)
                .message(message)
                .build();
        dialogMessage.setOnButtonClickListener(new DialogMessage.OnButtonClickListener() {
            @Override
            public void onCancelClick() {
                if (tag == 0) {
                    setResult(RESULT_OK);
                    finish();
                    applyFinishAnimation();
                }
            }

            @Override
            public void onButtonYesClick() {

            }
        });
        // The dialog is shown only while the activity is neither destroyed nor finishing; both
        // checks are always evaluated.
        if (!(!isDestroyed() & !isFinishing())) {
            return;
        }
        dialogMessage.show();
    }

    /**
     * Single OK dialog with no action on close; it does not touch the loading overlay.
     */
    private void showMessageError(String message) {
        DialogMessage dialogMessage = new DialogMessage.Builder(this)
                .buttonNoText(getString(R.string.ok))
                .buttonYesText(null)
                .message(message)
                .build();
        dialogMessage.setOnButtonClickListener(new DialogMessage.OnButtonClickListener() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onButtonYesClick() {

            }
        });
        dialogMessage.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlComeFrom:
                rlUpdateRegionClick();

                break;
            case R.id.type_layout:
                // Each FormButton opens its own picker with its own tag.
                typeForm.showPicker(TYPE_TAG);
                break;
            case R.id.style_layout:
                styleForm.showPicker(STYPE_TAG);
                break;
            case R.id.free_time_layout:
                freeTimeForm.showPicker(FREETIME_TAG);
                break;
            case R.id.blood_group_layout:
                bloodForm.showPicker(BLOOD_TAG);
                break;
            case R.id.job_layout:
                jobForm.showPicker(JOB_TAG);
                break;
            case R.id.rlBirthday:
                rlBirthdayClick();
                break;
        }
    }

    private void rlBirthdayClick() {
        datePicker();
    }

    /**
     * Shared by the date picker, initMyData, the age check and the save. It stays null until
     * initMyData or datePicker creates it.
     */
    private Calendar calendar;
    @SuppressLint("SetTextI18n")
    private void datePicker() {
        if (calendar == null){
            calendar = Calendar.getInstance();
        }
        // Each time the picker opens, the calendar is reset to currentBirthday. onDateSet changes
        // both the calendar and currentBirthday.
        calendar.setTime(currentBirthday);
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog =  new DatePickerDialog(new ContextThemeWrapper(
                this, android.R.style.Theme_Holo_Light
        ), onBirthdaySetListener, mYear, mMonth, mDay);
        Date minDate = StringUtil.convertStringToDate(MIN_DATE_STR_VALUE, "yyyy-MM-dd");
        datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
        Calendar maxCalendar = Calendar.getInstance();
        datePickerDialog.getDatePicker().setMaxDate(maxCalendar.getTime().getTime());
        datePickerDialog.show();
    }

    /**
     * The month is zero-based, so one is added for display, and there is no zero padding. Picking
     * 5 March 1990 gives month 2 and shows "1990/3/5", while initMyData would show "1990/03/05".
     */
    private DatePickerDialog.OnDateSetListener onBirthdaySetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            currentBirthday = calendar.getTime();
            tvBirthDay.setText(year + SEPERATOR + (month+1) + SEPERATOR + dayOfMonth);
        }
    };

    /**
     * Measures the age as StringUtil.getDiffYears between calendar and now. A result of 17 fails,
     * and 18 or more passes.
     */
    private boolean isInvalidBirthday(){
        int age = StringUtil.getDiffYears(calendar, Calendar.getInstance());
        return  age < manhoodYear;
    }

    /**
     * Requests the setting definitions for GENDER, then rebuilds the list and the static
     * Define.MyProfie maps from the given profile. A null token only hides the loading dialog.
     */
    private void getProfileSettings(final MyData myData) {
        String accessToken = Prefs.getInstance(this).getAccessToken();
        if (accessToken == null) {
            hideLoadingDialog();

            return;
        }
        ApiManager.getInstance(this).getProfileSettings(accessToken, GENDER, new ApiHasTokenResponseCallback<ApiArrayResponse<ProfileSetting>>() {
            @Override
            public void onAccessTokenInvalid() {
                // Retries with the same profile object.
                getProfileSettings(myData);
            }

            @Override
            public void onSuccess(ApiArrayResponse<ProfileSetting> response) {
                if (response != null && response.getData() != null) {
                    // The static ME and ME_PARAM maps are emptied here, so doUpdateMyDataToServer
                    // later sends only what was put into ME_PARAM after this point.
                    profileSettings.clear();
                    Define.MyProfie.ME.clear();
                    Define.MyProfie.ME_PARAM.clear();
                    for (ProfileSetting profileSetting : response.getData()) {
                        // The entry with this title is left out of both the list and ME. For every
                        // other entry that has a value, ME maps its parameter to the value the
                        // profile's other map holds under its title.
                        if (!profileSetting.getTitle().equals("趣味")){
                            profileSettings.add(profileSetting);
                            if (myData.getOther().get(profileSetting.getTitle()) != null){
                                Define.MyProfie.ME.put(profileSetting.getParameter(), (String) myData.getOther().get(profileSetting.getTitle()));
                            }
                        }
                    }
                    // Region is stored by display name, not id, and then the hidden form sections
                    // are made visible.
                    Define.MyProfie.ME.put("region",  myData.getRegion());
                    llTop.setVisibility(View.VISIBLE);
                    llHitokoto.setVisibility(View.VISIBLE);
                    settingAdapter.notifyDataSetChanged();
                    hideLoadingDialog();
                }
            }

            @Override
            public void onError(Throwable e) {
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int errorCode, String message) {
                hideLoadingDialog();
            }
        });
    }
}
