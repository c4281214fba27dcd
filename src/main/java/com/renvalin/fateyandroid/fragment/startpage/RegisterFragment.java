/*
 * Runs the sign-up screen: it collects a nickname, a region chosen from a JSON id-to-name map
 * passed in the arguments, a birth date and an optional avatar, and validates each one. Each check
 * sets a boolean flag, and the register button is enabled only while all three flags are true.
 * Registering sends random login credentials with the form fields and stores the returned token
 * and credentials in Prefs. It then uploads the avatar if one exists and requests app config. The
 * afterHandleAppConfig hook continues with reading the member's data, asking for notification
 * permission, updating mail settings and opening MainActivity.
 */
package com.renvalin.fateyandroid.fragment.startpage;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.activity.about.AboutAppActivity;
import com.renvalin.fateyandroid.activity.about.NewLinkActivity;
import com.renvalin.fateyandroid.activity.about.PrivacyPolicyActivity;
import com.renvalin.fateyandroid.activity.about.TermOfServiceActivity;
import com.renvalin.fateyandroid.activity.register.RegisterActivity;
import com.renvalin.fateyandroid.custom.view.CustomDialogUpdateAvatar;
import com.renvalin.fateyandroid.custom.view.DialogBuilder;
import com.renvalin.fateyandroid.custom.view.FateyToolbar;
import com.renvalin.fateyandroid.custom.view.SoftKeyboardStateWatcher;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.model.MyData;
import com.renvalin.fateyandroid.data.network.model.NewMaleMemberAuthenData;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RegisterFragment extends BaseStartFragment implements View.OnClickListener {

    /**
     * Earliest selectable birth date; datePicker parses it with the pattern yyyy-MM-dd to set the
     * picker's minimum.
     */
    private static final String MIN_DATE_STR_VALUE = "1951-01-01";

    /**
     * Request codes that onActivityResult matches to decide where the picked image comes from.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO_GALLERY = 100;
    private static final int REQUEST_CODE_TAKE_PHOTO_CAMERA = 101;
    private static final String GALlERY_TYPE = "image/*";
    /**
     * Title given to the MediaStore row inserted before launching the camera.
     */
    private static final String CAMERA_IMAGE_FILE_NAME = "temp.jpg";
    /**
     * Passed unchanged as the kind argument of addMyPicture when the avatar is uploaded.
     */
    private static final Integer PICKIND = 2;
    /**
     * Joins year, month and day in the birthday label, giving text such as 1980/4/1.
     */
    private static final String SEPERATOR = "/";
    private FateyToolbar sptRegisterToolbar;

    private RelativeLayout rlRegister, rlActionDone;
    private TextView tvActionDone, tvComeFrom, tvBirthday, tvErrorNickname, tvErrorComeFrom, tvErrorBirthday;
    private EditText etNickname;
    private Button btnRegister;
    private ProgressBar pbLoading;
    private View vPreventInteractView;
    private ImageView ivAvatar;
    /**
     * Calendar months are zero-based, so defaultMonth 3 is April and the default birth date is
     * 1980-04-01. manhoodYear is the minimum age that checkValidBirthday accepts.
     */
    private final int defaultYear = 1980, defaultMonth = 3, manhoodYear = 18;

    /**
     * Permissions checked before opening the camera; on API 33 and above
     * checkTakePhotoCameraPermissions overwrites this array with
     * Define.takePhotoCameraPermissionsSDK33.
     */
    private String[] takePhotoCameraPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * hasBirthday starts true because the default 1980 date already passes the age check, so only
     * the nickname and region must be validated before the button can be enabled.
     */
    private boolean hasNickname = false, hasRegion = false, hasBirthday = true, isKeyboardShow = false;
    /**
     * Index into the region map's insertion order. checkValidRegion and
     * sendCreateMaleMemberRequest both use it to find the same entry, and 0 means the first entry.
     */
    private int currentRegion = 0;

    private Calendar calendar;
    /**
     * Keys are region ids held as strings, which are later cast and parsed with Integer.parseInt;
     * values are the display names shown in the picker.
     */
    private LinkedHashMap<Object, Object> region;
    private DialogFragment regionDialog;
    /**
     * Regenerated on every create request and kept so that the success handler can store exactly
     * what was sent.
     */
    private String loginId = "", loginPass = "";

    private SoftKeyboardStateWatcher softKeyboardStateWatcher;
    /**
     * Starts at construction time, so any click within 450 ms of creating the fragment is ignored
     * as well.
     */
    private long mLastClickTime = System.currentTimeMillis();
    /**
     * Saved and restored across instance state because the camera writes to this URI while another
     * app is in front, and the fragment may be recreated before the result arrives.
     */
    private Uri mCapturedImageURI;
    /**
     * Stays null until a photo is chosen; a non-null value makes the registration success path
     * upload it.
     */
    private String avatarBitmapBase64;

    /**
     * data is the JSON object string of region ids to names that loadArguments parses.
     */
    public static RegisterFragment newInstance(String data){
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        RegisterFragment registerFragment = new RegisterFragment();
        registerFragment.setArguments(bundle);
        return registerFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Restores the camera URI only when no value is held yet, so a capture result delivered
        // after recreation can still find the file.
        if (savedInstanceState != null && mCapturedImageURI == null) {
            mCapturedImageURI = savedInstanceState.getParcelable("captured_image_uri");
        }
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("captured_image_uri", mCapturedImageURI);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new keyboard watcher is attached on each resume; onStop removes the listener so
        // callbacks stop while the fragment is not visible.
        detectKeyboardVisit();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (softKeyboardStateWatcher != null) softKeyboardStateWatcher.removeSoftKeyboardStateListener(softKeyboardStateListener);
    }

    @Override
    public void initView(View v) {
        sptRegisterToolbar = v.findViewById(R.id.sptRegisterToolbar);
        initToolbar();

        rlRegister = v.findViewById(R.id.rlRegister);
        etNickname = v.findViewById(R.id.etNickname);
        etNickname.addTextChangedListener(onNicknameChange);
        v.findViewById(R.id.rlNickName).setOnClickListener(this);
        v.findViewById(R.id.rlComeFrom).setOnClickListener(this);
        v.findViewById(R.id.rlBirthday).setOnClickListener(this);

        tvComeFrom = v.findViewById(R.id.tvComeFrom);
        tvBirthday = v.findViewById(R.id.tvBirthday);
        tvErrorNickname = v.findViewById(R.id.tvErrorNickname);
        tvErrorComeFrom = v.findViewById(R.id.tvErrorComeFrom);
        tvErrorBirthday = v.findViewById(R.id.tvErrorBirthday);

        btnRegister = v.findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);
        // Kept disabled until checkValidRegisterInput finds all three validity flags set.
        btnRegister.setEnabled(false);

        v.findViewById(R.id.tvTermOfService).setOnClickListener(this);
        v.findViewById(R.id.tvSCTLaw).setOnClickListener(this);
        v.findViewById(R.id.tvPrivacy).setOnClickListener(this);
        v.findViewById(R.id.new_link).setOnClickListener(this);

        rlActionDone = v.findViewById(R.id.rlActionDone);
        tvActionDone = v.findViewById(R.id.tvActionDone);
        // The keyboard-open callback sets this listener again whenever the Done bar is shown.
        tvActionDone.setOnClickListener(this);

        pbLoading = v.findViewById(R.id.pbLoading);
        vPreventInteractView = v.findViewById(R.id.vPreventInteractView);
        // The loading overlay starts hidden; while vPreventInteractView is visible it covers the
        // form during requests.
        pbLoading.setVisibility(View.GONE);
        vPreventInteractView.setVisibility(View.GONE);

        v.findViewById(R.id.layout_avatar).setOnClickListener(this);
        ivAvatar = v.findViewById(R.id.iv_avatar);
    }

    @Override
    public void initData() {
        loadArguments();
        setupDefaultBirth();
    }

    private void loadArguments(){
        Bundle bundle = getArguments();
        // When the bundle has no data entry, region stays null.
        if(bundle!=null && bundle.get("data")!=null){
            String data = bundle.getString("data");
            Gson gson = new Gson();
            // The TypeToken keeps the map's insertion order, so the picker order follows the order
            // of the JSON object.
            region = gson.fromJson(data, new TypeToken<LinkedHashMap<Object, Object>>(){}.getType());

            LinkedHashMap map = new LinkedHashMap();
            map.putAll(region);
            region.clear();
            region.putAll(map);
        }
    }

    private void initToolbar(){
        sptRegisterToolbar.setTitleByResId(R.string.title_register).setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the keyboard is open, it is hidden first and the thread waits 300 ms before
                // going back, giving the keyboard time to close.
                if(isKeyboardShow){
                    DeviceUtil.hideSoftKeyboard(getActivity());

                    try {
                        TimeUnit.MILLISECONDS.sleep(300L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    getActivity().onBackPressed();
                }else{
                    getActivity().onBackPressed();
                }
            }
        });
    }

    @Override
    protected void afterHandleAppConfig() {
        sendReadMyDataRequest();
    }

    @Override
    public void showLoadingDialog(boolean isCheckChangeNetwork) {
        vPreventInteractView.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.VISIBLE);
        ((RegisterActivity)getActivity()).setLoading(true);
    }

    @Override
    protected void hideLoadingDialog() {
        vPreventInteractView.setVisibility(View.GONE);
        pbLoading.setVisibility(View.GONE);
        ((RegisterActivity)getActivity()).setLoading(false);
    }

    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        // Debounces clicks. Example: an accepted click at 1000 ms, then one at 1300 ms (300 < 450)
        // is dropped without updating mLastClickTime, so a click at 1460 ms (460 ≥ 450) is
        // accepted.
        if(currentTimeMillis - mLastClickTime < 450L){
            return;
        }
        mLastClickTime = currentTimeMillis;

        int id = v.getId();
        if (id == R.id.rlNickName) {
            rlNickNameClick();
        } else if (id == R.id.rlComeFrom) {
            rlComeFromClick();
        } else if (id == R.id.rlBirthday) {
            rlBirthdayClick();
        } else if (id == R.id.btnRegister) {
            btnRegisterClick();
        } else if (id == R.id.tvTermOfService) {
            tvTermOfServiceClick();
        } else if (id == R.id.tvSCTLaw) {
            tvSCTLawClick();
        } else if (id == R.id.tvPrivacy) {
            tvPrivacyClick();
        } else if (id == R.id.new_link) {
            newLinkClick();
        } else if (id == R.id.tvActionDone) {
            tvActionDoneClick();
        } else if (id == R.id.layout_avatar) {
            showDialogAvatarSelect();
        }
    }

    private void showDialogAvatarSelect() {
        CustomDialogUpdateAvatar customDialogUpdateAvatar = new CustomDialogUpdateAvatar(getContext(), new CustomDialogUpdateAvatar.OnButtonClickListener() {
            @Override
            public void onClickCamera() {
                // The camera opens only when every permission in the current set is granted;
                // otherwise the request uses code 3, which onRequestPermissionsResult handles.
                if (checkTakePhotoCameraPermissions()) {
                    takePhotoCamera();
                } else {
                    requestPermissions(takePhotoCameraPermissions, 3);
                }
            }

            @Override
            public void onClickGallery() {
                takePhotoGallery();
            }
        });
        customDialogUpdateAvatar.show();
    }

    private boolean checkTakePhotoCameraPermissions() {
        // On API 33 and above the field itself is replaced, so later permission requests also use
        // the newer set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            takePhotoCameraPermissions = Define.takePhotoCameraPermissionsSDK33;
        }
        return DeviceUtil.checkArrayPermission(requireContext(), takePhotoCameraPermissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // camera permission request
            case 3: {
                if (checkTakePhotoCameraPermissions()) {
                    takePhotoCamera();
                }
                break;
            }
            // notification permission request
            case 10: {
                // A notification denial still moves on to the main screen, so registration is
                // never blocked by it.
                if (DeviceUtil.checkPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)) {
                    updatePushNotifyToServer();
                } else {
                    showMainPageScreen();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored and any earlier avatar is kept.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO_GALLERY:
                // The gallery returns the chosen image URI in the intent, while the camera writes
                // to the URI inserted beforehand, so the intent data is not read for camera
                // results.
                doUpdatePicturesBitmap(ImageUtil.getBitmap(getContext(), data.getData()));
                break;
            case REQUEST_CODE_TAKE_PHOTO_CAMERA:
                doUpdatePicturesBitmap(ImageUtil.getBitmap(getContext(), mCapturedImageURI));
                break;
            default:
                break;
        }
    }

    /**
     * The Base64 form is computed once when a photo is chosen and held until registration
     * succeeds; Glide shows a circle-cropped preview with a camera placeholder.
     */
    private void doUpdatePicturesBitmap(Bitmap bitmapData) {
        if (bitmapData == null) {
            RLog.e("bitmap null");
            return;
        }
        this.avatarBitmapBase64 = ImageUtil.encodeToBase64(bitmapData);
        Glide.with(this).
                setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_camera))
                .load(bitmapData)
                .apply(RequestOptions.circleCropTransform())
                .into(ivAvatar);
    }

    private void doUpdatePicturesToServer(final String bitmapDataBase64) {
        final String accessToken = Prefs.getInstance(getContext()).getAccessToken();
        // Every outcome except an invalid token continues with requestAppConfig, so a failed
        // avatar upload does not stop registration. An invalid token retries the same upload.
        ApiManager.getInstance(getContext()).addMyPicture(accessToken, bitmapDataBase64, PICKIND, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onSuccess(ApiResponse<ResponseData> response) {
                requestAppConfig();
            }

            @Override
            public void onError(Throwable e) {
                requestAppConfig();
            }

            @Override
            public void onErrorFromServer(int codeError, String message) {
                requestAppConfig();
            }

            @Override
            public void onAccessTokenInvalid() {
                doUpdatePicturesToServer(bitmapDataBase64);
            }
        });
    }

    private void takePhotoGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(GALlERY_TYPE);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO_GALLERY);
    }

    private void takePhotoCamera() {
        // Inserts a MediaStore row first, so the camera app has a content URI to write the
        // full-size photo into.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, CAMERA_IMAGE_FILE_NAME);
        mCapturedImageURI = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO_CAMERA);
    }

    private void rlNickNameClick(){
        etNickname.requestFocus();

        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etNickname, InputMethodManager.SHOW_IMPLICIT);
    }

    private void rlComeFromClick(){
        // Builds the picker labels from the map values in insertion order, so a picked index
        // matches the same position in keySet used by checkValidRegion.
        List<Object> valueList = new ArrayList<>(region.values());
        String[] items = new String[valueList.size()];
        int index = 0;
        for(Object obj: valueList){
            items[index] = (String)obj;
            index++;
        }

        // The picker range is 0 to size-1, opening at the last confirmed region.
        setupDialogRegion(currentRegion, 0, valueList.size()-1, items);
    }

    private void rlBirthdayClick(){
        datePicker();
    }

    private void btnRegisterClick(){
        preSendCreateMaleMemberRequest();
    }

    private void tvTermOfServiceClick(){
        Intent intent = new Intent(getContext(), TermOfServiceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_menu_bar", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void tvSCTLawClick(){
        Intent intent = new Intent(getContext(), AboutAppActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_menu_bar", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void tvPrivacyClick(){
        Intent intent = new Intent(getContext(), PrivacyPolicyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_menu_bar", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void newLinkClick() {
        Intent intent = new Intent(getContext(), NewLinkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_menu_bar", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The Done bar hides the keyboard and validates the nickname immediately.
     */
    private void tvActionDoneClick(){
        DeviceUtil.hideSoftKeyboard(getActivity());
        checkValidNickname();
    }

    private void detectKeyboardVisit(){
        // The Done bar starts hidden; the watcher on rlRegister shows it when the keyboard opens.
        rlActionDone.setVisibility(View.GONE);

        softKeyboardStateWatcher = new SoftKeyboardStateWatcher(rlRegister);
        softKeyboardStateWatcher.addSoftKeyboardStateListener(softKeyboardStateListener);
    }

    private SoftKeyboardStateWatcher.SoftKeyboardStateListener softKeyboardStateListener = new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
        @Override
        public void onSoftKeyboardOpened(int keyboardHeightInPx) {
            isKeyboardShow = true;

            rlActionDone.setVisibility(View.VISIBLE);
            tvActionDone.setOnClickListener(RegisterFragment.this);
        }

        @Override
        public void onSoftKeyboardClosed() {
            isKeyboardShow = false;

            rlActionDone.setVisibility(View.GONE);
            checkValidNickname();
        }
    };

    private TextWatcher onNicknameChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing the field disables the button at once, but hasNickname is not changed here,
            // and typed text does not re-enable the button until the next validation.
            if(s.length() == 0){
                btnRegister.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Empty text gives the empty error, more than 10 characters gives the too-long error (11
     * characters fails, 10 passes), and the result is then folded into the button state.
     */
    private void checkValidNickname(){
        if (StringUtil.isEmpty(etNickname)) {
            showNicknameEmptyError();
        } else if (etNickname.getText().toString().length() > 10){
            showNicknameTooLongError();
        } else{
            hideNicknameError();
        }
        checkValidRegisterInput();
    }

    private void showNicknameExistedError(){
        showNicknameError(getResources().getString(R.string.error_existed_nickname_register));
    }

    private void showNicknameProhibitedError() {
        showNicknameError(getResources().getString(R.string.error_prohibited_word_nickname_register));
    }

    private void showNicknameTooLongError(){
        showNicknameError(getResources().getString(R.string.error_too_long_nickname_register));
    }

    private void showNicknameEmptyError(){
        showNicknameError(getResources().getString(R.string.error_empty_nickname_register));
    }

    /**
     * Every nickname error clears hasNickname and returns focus to the field so the user can
     * correct it.
     */
    private void showNicknameError(String nicknameError){
        hasNickname = false;
        etNickname.requestFocus();
        tvErrorNickname.setText(nicknameError);
        tvErrorNickname.setVisibility(View.VISIBLE);
    }

    private void hideNicknameError(){
        hasNickname = true;
        etNickname.clearFocus();
        tvErrorNickname.setVisibility(View.INVISIBLE);
    }

    private void setupDialogRegion(int selectedValue, int minValue, int maxValue, String[] region){
        // OK passes the selected index to checkValidRegion; cancel keeps the previous region and
        // flag.
        regionDialog = DialogBuilder.buildNumberPickerDialog(selectedValue, minValue, maxValue, region, new DialogBuilder.OnClickListener() {
            @Override
            public void onOkClick(Object value) {
                checkValidRegion((Integer) value);
                dismissDialogRegion();
            }

            @Override
            public void onCancelClick() {

            }
        });
        regionDialog.show(getFragmentManager(), regionDialog.getTag());
    }
    private void dismissDialogRegion(){
        regionDialog.dismiss();
    }

    private void checkValidRegion(int index){
        currentRegion = index;
        // Looks up the key at the chosen position and then its name; picking the entry whose name
        // equals the default placeholder text counts as no region.
        List<Object> valueList = new ArrayList<>(region.keySet());
        Object obj = valueList.get(index);
        String keyRegion = (String)obj;
        String valueStr = (String)region.get(keyRegion);
        StringUtil.setText(tvComeFrom, valueStr);

        if(valueStr.equals(getResources().getString(R.string.default_select_come_from_register))){
            showRegionEmptyError();
        }else{
            hideRegionEmptyError();
        }
        checkValidRegisterInput();
    }

    private void showRegionEmptyError(){
        hasRegion = false;
        tvErrorComeFrom.setText(getResources().getString(R.string.error_empty_region_register));
        tvErrorComeFrom.setVisibility(View.VISIBLE);
    }

    private void hideRegionEmptyError(){
        hasRegion = true;
        tvErrorComeFrom.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets only year, month and day to 1980-04-01; the time fields keep the current time.
     */
    private void setupDefaultBirth(){
        calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, defaultYear);
        calendar.set(Calendar.MONTH, defaultMonth);
        calendar.set(Calendar.DATE, 1);
    }

    private void datePicker(){
        // Falls back to the same default date if calendar has not been set up yet.
        if(calendar == null){
            calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, defaultYear);
            calendar.set(Calendar.MONTH, defaultMonth);
            calendar.set(Calendar.DATE, 1);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light);
        DatePickerDialog dialog = new DatePickerDialog(contextThemeWrapper, onBirthdaySetListener, year, month, day);
        // Limits the picker to dates from 1951-01-01 up to today.
        dialog.getDatePicker().setMinDate(StringUtil.convertStringToDate(MIN_DATE_STR_VALUE, "yyyy-MM-dd").getTime());
        dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTime().getTime());
        dialog.show();
    }

    private DatePickerDialog.OnDateSetListener onBirthdaySetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, day);
            StringUtil.setText(tvBirthday, String.valueOf(year) + SEPERATOR + String.valueOf(month+1) + SEPERATOR + String.valueOf(day));
            checkValidBirthday();
        }
    };

    private void checkValidBirthday(){
        Calendar current = Calendar.getInstance();
        // The age comes from StringUtil.getDiffYears between the chosen date and now; 18 or more
        // clears the error.
        int betwewnYear = StringUtil.getDiffYears(calendar, current);
        if(betwewnYear >= manhoodYear){
            hideBirthdayIncorrectError();
        }else{
            showBirthdayIncorrectError();
        }
        checkValidRegisterInput();
    }

    private void showBirthdayIncorrectError(){
        hasBirthday = false;
        tvErrorBirthday.setText(getResources().getString(R.string.error_incorrect_birth_register));
        tvErrorBirthday.setVisibility(View.VISIBLE);
    }

    private void hideBirthdayIncorrectError(){
        hasBirthday = true;
        tvErrorBirthday.setVisibility(View.INVISIBLE);
    }

    private void checkValidRegisterInput(){
        // The button is enabled only when the nickname, region and birthday flags are all true.
        if(hasNickname && hasRegion && hasBirthday){
            btnRegister.setEnabled(true);
        }else{
            btnRegister.setEnabled(false);
        }
    }

    private void preSendCreateMaleMemberRequest() {
        // Sends only after the network check passes; if the user ignores the network prompt, the
        // loading overlay is hidden.
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                sendCreateMaleMemberRequest();
            }

            @Override
            public void networkIgnored() {
                hideLoadingDialog();
            }
        });
    }

    private void sendCreateMaleMemberRequest(){
        // The overlay shown here stays up on success and is hidden later in the chain, once member
        // data has been read.
        showLoadingDialog(false);
        List<Object> keyList = new ArrayList<>(region.keySet());
        // The region id sent is the map key at currentRegion, parsed from its string form.
        int regionKey = Integer.parseInt((String) keyList.get(currentRegion));
        String nickname = StringUtil.getText(etNickname);
        String birth = StringUtil.convertCalendarToString(calendar, "yyyy-MM-dd");

        // Fresh random credentials are made on every attempt, including retries from the error
        // dialog.
        loginId = StringUtil.randomLoginId();
        loginPass = StringUtil.randomLoginPass();

        Map<String, Object> fieldMap = new HashMap<>();
        fieldMap.put("handle", nickname);
        fieldMap.put("region", regionKey);
        fieldMap.put("birth", birth);
        fieldMap.put("adult", 0);
        fieldMap.put("loginid", loginId);
        fieldMap.put("loginpass", loginPass);

        // is_duplicate is added when this device already has a stored login id.
        if (getContext() != null && Prefs.getInstance(getContext()).getLoginId() != null) {
            fieldMap.put("is_duplicate", 1);
        }

        String trackerToken = Prefs.getInstance(getActivity()).getAdjustTrackerToken();
        String trackerName = Prefs.getInstance(getActivity()).getAdjustTrackerName();
        String idfa = Prefs.getInstance(getActivity()).getAdjustAdid();
        // Attribution fields are sent only when both the tracker token and the ad id are stored
        // and the tracker name is not "Organic".
        if (trackerToken != null && idfa != null && !"Organic".equals(trackerName)) {
            fieldMap.put("tracker", trackerToken);
            fieldMap.put("idfa", idfa);
        }

        ApiManager.getInstance(getContext()).createMaleMember(fieldMap, new ApiResponseCallback<ApiResponse<NewMaleMemberAuthenData>>() {
            @Override
            public void onSuccess(ApiResponse<NewMaleMemberAuthenData> response) {
                receiveCreateMaleMemberResponse(response);
            }

            @Override
            public void onError(Throwable throwable) {
                // Transport errors and server errors hide the overlay before showing feedback.
                hideLoadingDialog();
                handleCreateMaleMemberRequestError();
            }

            @Override
            public void onErrorFromServer(int codeError, String message) {
                hideLoadingDialog();
                handleCreateMaleMemberErrorFromServer(codeError);
            }
        });
    }

    private void receiveCreateMaleMemberResponse(ApiResponse<NewMaleMemberAuthenData> response){
        // If the fragment is detached, it returns without storing anything, and the new account's
        // credentials are lost.
        if (getContext() == null){
            return;
        }
        Utils.trackingRegistration();
        // The token stored here is the one read by the avatar upload, the member-data request and
        // the settings update that follow.
        Prefs.getInstance(getContext()).setUserId(response.getData().getUid());
        Prefs.getInstance(getContext()).setAccessToken(response.getData().getToken());
        Prefs.getInstance(getContext()).setLoginId(loginId);
        Prefs.getInstance(getContext()).setLoginPass(loginPass);
        Prefs.getInstance(getContext()).setAdult(response.getData().isAdult());
        if (avatarBitmapBase64 != null) {
            doUpdatePicturesToServer(avatarBitmapBase64);
        } else {
            requestAppConfig();
        }
    }

    private void handleCreateMaleMemberRequestError() {
        // Try-again calls sendCreateMaleMemberRequest directly, skipping the network check and
        // generating new credentials.
        Utils.showCustomDialog(getContext(),
                getResources().getString(R.string.no_network_title),
                getResources().getString(R.string.no_network_message),
                getResources().getString(R.string.try_again),
                getResources().getString(R.string.close_dialog),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendCreateMaleMemberRequest();
                    }
                }, null);
    }

    private void handleCreateMaleMemberErrorFromServer(int error){
        // Server codes 9, 80, 81, 82 and 84 are shown as nickname or birthday field errors, which
        // also disable the button; any other code falls back to the retry dialog.
        if(error == 9){
            showNicknameExistedError();
        }else if (error == 80) {
            showNicknameEmptyError();
        } else if (error == 81) {
            showNicknameTooLongError();
        }else if(error == 82){
            showNicknameProhibitedError();
        }else if(error == 84){
            showBirthdayIncorrectError();
        } else{
            handleCreateMaleMemberRequestError();
        }
    }

    private void sendReadMyDataRequest() {
        String accessToken = Prefs.getInstance(getContext()).getAccessToken();
        // Either outcome moves on to the notification permission step; an invalid token repeats
        // this request.
        ApiManager.getInstance(getContext()).readMyData(accessToken, new ApiHasTokenResponseCallback<ApiResponse<MyData>>() {
            @Override
            public void onSuccess(ApiResponse<MyData> response) {
                hideLoadingDialog();
                receiveReadMyDataResponse(response);
            }

            @Override
            public void onError(Throwable throwable) {
                hideLoadingDialog();
                showDialogPermissionNotification();
            }

            @Override
            public void onErrorFromServer(int codeError, String message) {
                hideLoadingDialog();
                showDialogPermissionNotification();
            }

            @Override
            public void onAccessTokenInvalid() {
                sendReadMyDataRequest();
            }
        });
    }

    private void receiveReadMyDataResponse(ApiResponse<MyData> response) {
        // The global member data is set before the context check, so it is filled in even when the
        // fragment has been detached.
        Define.myData = response.getData();
        if (getContext() == null) {
            return;
        }
        Prefs.getInstance(getContext()).setHandle(response.getData().getHandle());
        Prefs.getInstance(getContext()).setWSChannel(response.getData().getWsChannel());
        showDialogPermissionNotification();
    }

    private void showMainPageScreen() {
        Intent intent = new Intent();
        // Sends the go.destroy action through the local broadcast manager, then starts
        // MainActivity in a new task with CLEAR_TASK so the existing activities are cleared.
        intent.setAction("app.fatey.action.go.destroy");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

        Intent intentMainActivity = new Intent(getActivity(), MainActivity.class);
        intentMainActivity.putExtra("from_register_to_main", "FIRST_LOGIN");
        intentMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentMainActivity);

        // RESULT_OK is set on the host activity before it finishes.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private void showDialogPermissionNotification() {
        // On API 33 and above POST_NOTIFICATIONS must be granted at runtime; request code 10
        // resumes in onRequestPermissionsResult. Older versions go straight to the update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (DeviceUtil.checkPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)) {
                updatePushNotifyToServer();
            } else {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 10);
            }
        } else {
            updatePushNotifyToServer();
        }
    }

    private void updatePushNotifyToServer() {
        // The overlay is shown again because the member-data callbacks hid it.
        showLoadingDialog(true);
        String accessToken = Prefs.getInstance(requireContext()).getAccessToken();

        Map<String, Object> updateConfigMap = new HashMap<>();
        // Both mail receive settings are sent with the value 4 in a single updateMyData call.
        updateConfigMap.put("magmail_rcv", 4);
        updateConfigMap.put("memmail_rcv", 4);

        ApiManager.getInstance(requireContext()).updateMyData(accessToken, updateConfigMap, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onAccessTokenInvalid() {
                // An invalid token repeats the whole update.
                updatePushNotifyToServer();
            }

            @Override
            public void onSuccess(ApiResponse<ResponseData> response) {
                hideLoadingDialog();
                // Success and every error path all open the main screen, so this update never
                // blocks reaching it.
                showMainPageScreen();
            }

            @Override
            public void onError(Throwable e) {
                hideLoadingDialog();
                showMainPageScreen();
            }

            @Override
            public void onErrorFromServer(int codeError, String message) {
                hideLoadingDialog();
                showMainPageScreen();
            }
        });
    }
}
