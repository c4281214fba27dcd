/*
 * Lets the user write a blog entry with a title, body, category and one picture, then uploads it
 * as a multipart request. A picture comes from the camera or the gallery. The user first passes a
 * permission check, and an external activity returns the image. onActivityResult resolves its file
 * path and starts AsyncDoProcessImage, which decodes and rotates it into the shared bitmap field;
 * its onPostExecute then shows the image and records byteCount. checkAllField is re-run after
 * every text or image change to colour the post button. Posting goes through a network check into
 * postBlog, which reads bitmap, currentImagePath and byteCount.
 */
package com.renvalin.fateyandroid.activity.blog;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.BaseAppCompatActivity;
import com.renvalin.fateyandroid.custom.model.FormButton;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.Define;
import com.renvalin.fateyandroid.utils.DeviceUtil;
import com.renvalin.fateyandroid.utils.ImageUtil;
import com.renvalin.fateyandroid.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 日記投稿画面　
 */
public class PostMyBlogActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a gallery
     * result from a camera result.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO_GALLERY = 100;
    private static final int REQUEST_CODE_TAKE_PHOTO_CAMERA = 101;
    private static final String GALlERY_TYPE = "image/*";
    private static final String CATEGORY_FORM = "category_form";
    /**
     * Used only as the MediaStore TITLE of the row that the camera writes into.
     */
    private static final String CAMERA_IMAGE_FILE_NAME = "temp.jpg";
    /**
     * Compared against the decoded bitmap's in-memory allocation size, not the file size, to
     * decide whether postBlog uploads a recompressed copy.
     */
    private static final int IMAGE_SIZE_LIMIT = 90000000;
    private RelativeLayout rlCategory;
    private RelativeLayout rlDelImage;
    private RelativeLayout rlImage;
    private RelativeLayout rlGallery;
    private RelativeLayout rlCamera;
    private ImageView ivImage;
    private EditText etTitle;
    private EditText etContent;
    private TextView tvCategory;
    private TextView tvDoPost;
    private TextView tvTryWriting;
    private TextView tvTitle;
    private ImageView ivBack;
    private ConstraintLayout clFirstTime;

    /**
     * Replaced by an SDK-dependent array from Define each time checkTakePhotoCameraPermissions
     * runs, so these initial values are used only until the first check.
     */
    private String[] takePhotoCameraPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    private String[] takePhotoGalleryPemission = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Starts at construction time, so clicks in the first 450 ms after the activity is created are
     * ignored by avoidDuplicateClick.
     */
    private long lastClickTime = System.currentTimeMillis();
    private FormButton categoryForm;
    /**
     * Content URI created by takePhotoCamera that the camera app writes into; it must survive
     * until onActivityResult reads it.
     */
    private Uri mCapturedImageURI;
    /**
     * LinkedHashMap keeps insertion order, so the picker lists categories in the order
     * setUpCategory adds them.
     */
    private LinkedHashMap<Integer, String> categoryMap = new LinkedHashMap<>();
    /**
     * Written by the background task and read on the main thread by checkAllField, postBlog and
     * the delete button.
     */
    private Bitmap bitmap;
    /**
     * Shared path of the image to upload: set by getPath, and overwritten by saveImageToExternal
     * when a copy is written.
     */
    private String currentImagePath;
    /**
     * Allocation size of the current bitmap, 0 until an image has been processed; postBlog
     * compares it with IMAGE_SIZE_LIMIT.
     */
    private int byteCount = 0;
    private AsyncDoProcessImage asyncDoProcessImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is recreated while the camera app is in front, the captured URI is
        // restored so onActivityResult can still find the photo.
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
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops AsyncTask from calling onPostExecute, so views and dialogs are not
        // touched after the screen is gone.
        if (asyncDoProcessImage != null) {
            asyncDoProcessImage.cancel(true);
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_post_my_blog);
        ivBack = findViewById(R.id.iv_back);
        ivImage = findViewById(R.id.iv_image);
        tvTitle = findViewById(R.id.tv_title);
        tvDoPost = findViewById(R.id.tv_do_post);
        tvCategory = findViewById(R.id.tv_category);
        etTitle = findViewById(R.id.et_title);
        etContent = findViewById(R.id.et_content);
        rlCategory = findViewById(R.id.rl_category);
        rlDelImage = findViewById(R.id.rl_delete_image);
        rlImage = findViewById(R.id.rl_image);
        rlGallery = findViewById(R.id.rl_gallery);
        rlCamera = findViewById(R.id.rl_camera);
        clFirstTime = findViewById(R.id.cl_first_time);
        tvTryWriting = findViewById(R.id.tv_try_writing);
        rlCategory.setOnClickListener(this);
        rlDelImage.setOnClickListener(this);
        rlGallery.setOnClickListener(this);
        rlCamera.setOnClickListener(this);
        tvTryWriting.setOnClickListener(this);
        etTitle.addTextChangedListener(titleWatcher);
        etContent.addTextChangedListener(contentWatcher);
        ivBack.setOnClickListener(this);
        tvDoPost.setOnClickListener(this);
        // The whole form container is handed to the loading view used by showLoadingDialog and
        // hideLoadingDialog.
        initLoadingView(findViewById(R.id.rl_new_blog_bound));
    }

    @Override
    public void initData() {
        setUpCategory();
        // The first-time overlay stays visible until tv_try_writing is tapped; only that click
        // hides it in this class.
        if (Prefs.getInstance(this).getBlogFirstTime()) {
            clFirstTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setup category list
     */
    private void setUpCategory() {
        categoryMap.put(1, "イベント/行事");
        categoryMap.put(2, "恋愛");
        categoryMap.put(3, "趣味");
        categoryMap.put(4, "SEX");
        categoryMap.put(5, "風俗");
        categoryMap.put(6, "アダルト");
        categoryMap.put(7, "遊び");
        categoryMap.put(8, "車/バイク");
        categoryMap.put(9, "ゲーム");
        categoryMap.put(10, "アウトドア");
        categoryMap.put(11, "スポーツ");
        categoryMap.put(12, "ギャンブル");
        categoryMap.put(13, "ファッション");
        categoryMap.put(14, "旅行");
        categoryMap.put(15, "お酒");
        categoryMap.put(16, "インターネット");
        categoryMap.put(17, "ニュース");
        categoryMap.put(18, "アニメ/漫画");
        categoryMap.put(19, "音楽");
        categoryMap.put(20, "映画");
        categoryMap.put(21, "読書");
        categoryMap.put(22, "ペット");
        categoryMap.put(99, "その他");
        // tvCategory is assigned as the form button's textView; checkAllField and postBlog read
        // the category label from that view.
        categoryForm = new FormButton(this, categoryMap, CATEGORY_FORM);
        categoryForm.textView = tvCategory;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the soft keyboard on every touch anywhere, before the event is dispatched
        // normally.
        DeviceUtil.hideSoftKeyboard(this);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * onClick listener
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Every click handled here passes through the 450 ms debounce first, including the back
        // button.
        if (avoidDuplicateClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_do_post:
                // The post button is never disabled; its colour only signals readiness, so the
                // fields are checked again here and nothing is posted when the check fails.
                if (checkAllField()) {
                    // The loading dialog stays open until prePostBlog or postBlog reach a path
                    // that calls hideLoadingDialog.
                    showLoadingDialog(false);
                    prePostBlog();
                }
                break;
            case R.id.rl_camera:
                if (checkTakePhotoCameraPermissions()) {
                    takePhotoCamera();
                } else {
                    // Request code 3 is matched in onRequestPermissionsResult, which reopens the
                    // camera if the permissions are now held.
                    ActivityCompat.requestPermissions(this, takePhotoCameraPermissions, 3);
                }
                break;
            case R.id.rl_gallery:
                if (checkTakePhotoGalleryPermission()) {
                    takePhotoGallery();
                } else {
                    ActivityCompat.requestPermissions(this, takePhotoGalleryPemission, 2);
                }
                break;
            case R.id.rl_category:
                categoryForm.showPicker(CATEGORY_FORM);
                break;
            case R.id.rl_delete_image:
                // The bitmap field keeps its reference after recycle, so hiding rlImage is what
                // makes checkAllField treat the image as removed.
                bitmap.recycle();
                rlImage.setVisibility(View.GONE);
                checkAllField();
                break;
            case R.id.tv_try_writing:
                clFirstTime.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * @return check TakePhoto Camera Permission
     */
    private boolean checkTakePhotoCameraPermissions() {
        // API 33 uses a different permission set; the array chosen here is also what onClick later
        // passes to requestPermissions.
        if (Build.VERSION.SDK_INT >= 33) {
            takePhotoCameraPermissions = Define.takePhotoCameraPermissionsSDK33;
        } else {
            takePhotoCameraPermissions = Define.takePhotoCameraPermissionsBellow33;
        }
        return DeviceUtil.checkArrayPermission(this, takePhotoCameraPermissions);
    }

    /**
     * @return check TakePhoto Gallery Permission
     */
    private boolean checkTakePhotoGalleryPermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            takePhotoGalleryPemission = Define.takePhotoGalleryPermissionSDK33;
        } else {
            takePhotoGalleryPemission = Define.takePhotoGalleryPermissionsBellow33;
        }
        return DeviceUtil.checkArrayPermission(this, takePhotoGalleryPemission);
    }

    /**
     * Handle the result of a permission request
     *
     * @param requestCode  3 for the camera, 2 for the gallery
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 3:
                // The grant results are not read; permissions are checked again, so a partial
                // grant still counts as a refusal.
                if (checkTakePhotoCameraPermissions()) {
                    takePhotoCamera();
                } else {
                    Utils.showCustomDialog(this,
                            getResources().getString(R.string.error_dont_accept_permission_camera),
                            null,
                            getResources().getString(R.string.close_dialog),
                            null, null, null);
                }
                break;
            case 2:
                if (checkTakePhotoGalleryPermission()) {
                    takePhotoGallery();
                } else {
                    Utils.showCustomDialog(this,
                            getResources().getString(R.string.error_dont_accept_permission_camera),
                            null,
                            getResources().getString(R.string.close_dialog),
                            null, null, null);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Open camera activity
     */
    private void takePhotoCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, CAMERA_IMAGE_FILE_NAME);
        // Inserts an empty MediaStore row to obtain a URI that the camera app can fill via
        // EXTRA_OUTPUT.
        mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO_CAMERA);
    }

    /**
     * open gallery activity
     */
    private void takePhotoGallery() {
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(GALlERY_TYPE);
        final String action;
        action = Intent.ACTION_GET_CONTENT;
        intent.setAction(action);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO_GALLERY);
    }

    /**
     * confirm select image completed
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller (various data can be
     *                    attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns here and leaves any earlier image, path and byteCount
        // unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO_CAMERA:
                showLoadingDialog(false);
                // getPath runs synchronously on the main thread and sets currentImagePath before
                // the task starts; onPostExecute reads that field.
                asyncDoProcessImage = new AsyncDoProcessImage(this, getPath(mCapturedImageURI));
                asyncDoProcessImage.execute(mCapturedImageURI);
                break;
            case REQUEST_CODE_TAKE_PHOTO_GALLERY:
                showLoadingDialog(false);
                // For the gallery the returned Intent's data URI is the image; the task gets the
                // resolved path for EXIF and the URI for decoding.
                asyncDoProcessImage = new AsyncDoProcessImage(this, getPath(data.getData()));
                asyncDoProcessImage.execute(data.getData());
                break;
            default:
                break;
        }
    }

    /**
     * Get file path
     *
     * @param uri
     * @return
     */
    private String getPath(Uri uri) {
        // Queries the MediaStore DATA column for the file path of the picked or captured image.
        String[] projection = {MediaStore.Images.Media.DATA};
        // loadInBackground is called directly, so the query runs on the calling thread.
        CursorLoader loader = new CursorLoader(this, uri, projection, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        currentImagePath = cursor.getString(column_index);
        cursor.close();
        // When the provider has no DATA value, the URI's own path is used; onPostExecute later
        // saves a real copy if that path is not an existing file.
        if (currentImagePath == null) {
            currentImagePath = uri.getPath();
        }
        return currentImagePath;
    }

    /**
     * Rotate a bitmap
     *
     * @param source
     * @param angle
     * @return Bitmap Rotated
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        // postRotate turns the image around its origin; createBitmap then recalculates the bounds,
        // so a 90 or 270 degree turn swaps width and height. The true argument enables filtering
        // during the transform.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Save image to local storage
     *
     * @param filename
     * @param bm
     * @throws IOException
     */
    private void saveImageToExternal(String filename, Bitmap bm) throws IOException {
        File outStream;
        // Copies go into a Fatey folder under the public Pictures directory; mkdirs creates it if
        // needed.
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/Fatey");
        path.mkdirs();
        outStream = new File(path, filename);
        FileOutputStream os = new FileOutputStream(outStream);
        try {
            // Written at JPEG quality 100, so the copy loses as little as possible before any
            // later shrink in postBlog.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
            // Points currentImagePath at the new copy, so postBlog uploads this file instead of
            // the unresolved path.
            currentImagePath = outStream.getAbsolutePath();
            // Scanning registers the new file with the media store so it appears in galleries; the
            // callback only logs the result.
            MediaScannerConnection.scanFile(this, new String[]{outStream.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        } catch (Exception e) {
            // The stream is closed on failure too, and the cause is rethrown wrapped as an
            // IOException to the caller.
            os.close();
            throw new IOException(e);
        }
    }

    /**
     * Avoid duplicate click
     *
     * @return true  duplicate click
     */
    private boolean avoidDuplicateClick() {
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        // Example: clicks at 1000 ms and 1300 ms give 300 < 450, so the second is ignored without
        // updating lastClickTime; a third at 1500 ms gives 500 and is accepted.
        if (elapsedTime < 450L) {
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }

    /**
     * コンテンツの編集状態のチェック
     *
     * @return true 診査正常
     */
    private boolean checkAllField() {
        // Ready only when title, body and category text are non-empty and an image is both decoded
        // and visible; whitespace counts as text here.
        if (TextUtils.isEmpty(etTitle.getText())
                || TextUtils.isEmpty(etContent.getText())
                || TextUtils.isEmpty(tvCategory.getText())
                || bitmap == null || rlImage.getVisibility() == View.GONE) {

            // Grey marks the form as incomplete and the primary colour marks it ready; the return
            // value also gates posting in onClick.
            tvDoPost.setTextColor(getResources().getColor(R.color.colorBgGray1));
            return false;
        }
        tvDoPost.setTextColor(getResources().getColor(R.color.colorPrimary));
        return true;
    }

    /**
     * check Network Connect before post a new blog
     */
    private void prePostBlog() {
        // If the network check is dismissed, only the loading dialog is closed and nothing is
        // sent.
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                postBlog();
            }

            @Override
            public void networkIgnored() {
                hideLoadingDialog();
            }
        });
    }

    /**
     * post My Blog
     */
    private void postBlog() {
        String token = Prefs.getInstance(this).getAccessToken();
        // Without a stored token nothing is sent, and the dialog opened in onClick is closed.
        if (token == null) {
            hideLoadingDialog();
            return;
        }

        // currentImagePath comes from getPath() or, when a copy was needed, from the copy
        // written by saveImageToExternal().
        File file = new File(currentImagePath);
        // Uploads a shrunk copy from the cache directory only when the decoded bitmap's in-memory
        // size, not the file size, exceeds IMAGE_SIZE_LIMIT; otherwise the file at
        // currentImagePath is uploaded as it is.
        if (byteCount > IMAGE_SIZE_LIMIT) {
            // The shrunk copy keeps the original file name in the app's cache directory.
            File compressed = new File(getCacheDir(), file.getName());
            try (FileOutputStream compressedOs = new FileOutputStream(compressed)) {
                // Quality is 100 × limit ÷ byteCount, computed in long because 100 × 90,000,000
                // overflows an int. Example: byteCount 120,000,000 gives 9,000,000,000 /
                // 120,000,000 = 75.
                bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (100L * IMAGE_SIZE_LIMIT / byteCount), compressedOs);
                // file is replaced only after compress returns; if the stream cannot be opened or
                // compress throws, the original file is uploaded.
                file = compressed;
            } catch (Throwable e) {
                Log.e("ERROR", "Error compressing file." + e.toString());
                e.printStackTrace();
            }
        }

        // The chosen file is streamed as the "file" part; the other fields go as plain form-data
        // parts.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part fileMultipart =
                MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        MultipartBody.Part tokenPart = MultipartBody.Part.createFormData("token", token);
        // The title is trimmed but the body is sent exactly as typed.
        MultipartBody.Part titlePart = MultipartBody.Part.createFormData("title", etTitle.getText().toString().trim());
        MultipartBody.Part bodyPart = MultipartBody.Part.createFormData("body", etContent.getText().toString());
        // The category is sent as the label shown in tvCategory, not as the numeric key from
        // categoryMap.
        MultipartBody.Part categoryPart = MultipartBody.Part.createFormData("category", tvCategory.getText().toString());

        ApiManager.getInstance(this).postMyBlog(tokenPart,titlePart,bodyPart,categoryPart,fileMultipart,
                new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
                    @Override
                    public void onAccessTokenInvalid() {
                        // Calls postBlog again, which re-reads the token from Prefs and rebuilds
                        // every part.
                        postBlog();
                    }

                    @Override
                    public void onSuccess(ApiResponse<ResponseData> response) {
                        // Only a non-null response closes the screen, passing RESULT_OK back to
                        // the caller.
                        if (response != null) {
                            hideLoadingDialog();
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoadingDialog();
                    }

                    @Override
                    public void onErrorFromServer(int responseCode, @Nullable String errorMessage) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Async Task Do Process Image
     */
    private class AsyncDoProcessImage extends AsyncTask<Uri, Void, Void> {
        /**
         * Keeps the activity and the path resolved before the task started; the path is used only
         * to read EXIF orientation.
         */
        private Activity activity;
        private String path;

        public AsyncDoProcessImage(Activity activity, String path) {
            this.activity = activity;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Uri... params) {
            // Decodes on the worker thread straight into the outer bitmap field, which the main
            // thread reads after onPostExecute.
            bitmap = ImageUtil.getBitmap(activity, params[0]);
            // getBitmap has already turned the picture when the media store gives an orientation.
            if (bitmap != null && path != null && ImageUtil.getOrientation(activity, params[0]) <= 0) {
                try {
                    // EXIF is read from the file path rather than the URI, so this step is skipped
                    // when getPath produced no path.
                    ExifInterface ei = new ExifInterface(path);
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    // Only ORIENTATION_ROTATE_90, 180 and 270 lead to a rotation; any other
                    // orientation leaves the bitmap as decoded.
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        bitmap = RotateBitmap(bitmap, 90);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        bitmap = RotateBitmap(bitmap, 180);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        bitmap = RotateBitmap(bitmap, 270);
                    }
                } catch (IOException exception) {
                    // A path that cannot be read for EXIF keeps the bitmap unrotated; decoding
                    // still counts as done.
                    exception.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // currentImagePath may be a URI path with no file behind it; in that case the decoded
            // bitmap is saved so postBlog has a real file to upload.
            File file = new File(currentImagePath);
            if (!file.exists()) {
                try {
                    saveImageToExternal(System.currentTimeMillis() + "_temp.jpg", bitmap);
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }

            // Glide shows the bitmap, using the default image as both placeholder and error image.
            Glide.with(PostMyBlogActivity.this)
                    .load(bitmap)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.female_default)
                            .error(R.drawable.female_default))
                    .into(ivImage);

            rlImage.setVisibility(View.VISIBLE);

            // Recorded on every processed image, including replacements, so postBlog compares
            // against the latest bitmap.
            byteCount = bitmap != null ? bitmap.getAllocationByteCount() : 0;

            hideLoadingDialog();

            // Runs after the image is shown, so the post button's colour reflects the new picture
            // at once.
            checkAllField();
        }
    }

    /**
     * TextWatcher for title - life cycle
     */
    TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s)) {
                // Mirrors the trimmed title into the header text, or shows the fill-in prompt
                // string when the title is empty.
                tvTitle.setText(s.toString().trim());
            } else {
                tvTitle.setText(getResources().getString(R.string.my_blog_fill_title));
            }

            // Each title edit re-evaluates the form so the post button's colour tracks the current
            // text.
            checkAllField();
        }
    };

    /**
     * TextWatcher for content - life cycle
     */
    TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only re-evaluates the form; the body is not mirrored anywhere else.
            checkAllField();
        }
    };
}
