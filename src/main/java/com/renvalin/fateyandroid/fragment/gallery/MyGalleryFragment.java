/*
 * Shows the signed-in user's pictures in a four-column grid and lets them upload new ones from the
 * camera or a picked image, or delete or rotate existing ones, through the server API. initData
 * seeds the shared list with one empty entry, and loadMyGallery then replaces its contents with
 * the server's pictures, filtered by kind, and passes them to the adapter. An upload runs from the
 * upload menu through startActivityForResult and onActivityResult to a background
 * AsyncDoProcessImage that decodes and straightens the bitmap, then back on the UI thread to
 * doUploadMyImage. Deletions come from the adapter-driven selection mode or from an in-app
 * broadcast of positions, and rotations come from a broadcast; each ends in an API call whose
 * success reloads the gallery. The error callbacks hide the loading dialog, and a successful call
 * hands that job to loadMyGallery.
 */
package com.renvalin.fateyandroid.fragment.gallery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.adapter.MyGalleryAdapter;
import com.renvalin.fateyandroid.custom.listener.event.ImageProcessedEvent;
import com.renvalin.fateyandroid.custom.view.DialogBuilder;
import com.renvalin.fateyandroid.custom.view.swipeback.SwipeBackLayout;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.MyPictureData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.Define;
import com.renvalin.fateyandroid.utils.DeviceUtil;
import com.renvalin.fateyandroid.utils.FragmentUtil;
import com.renvalin.fateyandroid.utils.ImageUtil;
import com.renvalin.fateyandroid.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import org.greenrobot.eventbus.EventBus;

public class MyGalleryFragment extends BaseSupportFragment implements View.OnClickListener,
        MyGalleryAdapter.OnMyGalleryItemClicked, SwipeBackLayout.SwipeBackLayoutListener {

    /**
     * Shared with the adapter and indexed by position in both broadcast receivers; loadMyGallery
     * clears and refills it, which also drops the empty entry added in initData.
     */
    private List<MyPictureData> galleries = new ArrayList<>();
    private ImageView ivBack;
    private RecyclerView rcMyImage;
    private MyGalleryAdapter adapter;
    private RelativeLayout blurView;
    private LinearLayout uploadMenuLayout, deleteImageLayout;
    private TextView tvDelete, tvCapture, tvFromGallery, tvCancelUpload;
    /**
     * Kept in a field so the dialog's own button listener can dismiss it.
     */
    private DialogBuilder.ConfirmDialog confirmDialog;
    private SwipeBackLayout swipeBackLayout;
    /**
     * Tracks whether delete-selection mode is on; onClick flips it and cancelSelectToDelete turns
     * it off.
     */
    private Boolean isSelectingToDelete = false;


    private static final String TAG = "MyGalleryFragment";
    /**
     * Sent as the kind of every uploaded picture; it is the same value as PIC_KIND_GALLERY, so
     * uploads pass the kind filter in loadMyGallery.
     */
    private static final Integer PICKIND = 3;
    /**
     * Together with NO_CONTENT, marks the server answer that loadMyGallery treats as an empty
     * gallery rather than a failure.
     */
    private static final Integer RESPONSE_CODE_NO_CONTENT = 204;
    private static final Integer GALLERY_LIMIT = 30;
    private static final String NO_CONTENT = "No Content";
    private BroadcastReceiver receiverDeleteMyGallery;
    private BroadcastReceiver receiverRotateMyGallery;
    /**
     * Back-stack tag for the full-screen viewer opened from onImageClicked.
     */
    private static final String VIEW_MY_GALLERY_TAG = "ViewMyGalleryFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate and released in onDestroy, so the receivers last for the
        // fragment's whole life, not only while its view exists.
        registerDeleteMyImage();
        registerRotateMyImage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterDeleteMyImage();
        unregisterRotateMyImage();

        // Asks the background image task to stop if it is still running.
        if (asyncDoProcessImage != null)
            asyncDoProcessImage.cancel(true);
    }

    public static MyGalleryFragment newInstance() {
        return new MyGalleryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the camera output URI after the fragment is recreated while the camera app is
        // in front; a URI already held is kept.
        if (savedInstanceState != null && mCapturedImageURI == null) {
            mCapturedImageURI = savedInstanceState.getParcelable("captured_image_uri");
        }
        return inflater.inflate(R.layout.fragment_my_gallery, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that the camera branch of onActivityResult can still find the photo if the
        // fragment is rebuilt.
        outState.putParcelable("captured_image_uri", mCapturedImageURI);
    }

    @Override
    public void initView(View view) {
        // initData uses rcMyImage, which setView assigns, so this must run before initData.
        setView(view);
    }

    @Override
    public void initData() {
        // Gives the adapter one item to draw before the server answers; the first successful load
        // removes it.
        MyPictureData defaultImage = new MyPictureData();
        galleries.add(defaultImage);

        adapter = new MyGalleryAdapter(getContext(), galleries);
        rcMyImage.setAdapter(adapter);
        adapter.setOnMyGalleryItemClicked(this);

        // The loading dialog shown here is hidden by whichever loadMyGallery callback ends the
        // request.
        showLoadingDialog(false);
        loadMyGallery();
    }

    private void setView(View view) {
        rcMyImage = view.findViewById(R.id.rc_my_image);
        // Four pictures per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        rcMyImage.setLayoutManager(gridLayoutManager);
        ivBack = view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        blurView = view.findViewById(R.id.blur_layout);
        initLoadingView(blurView);
        uploadMenuLayout = view.findViewById(R.id.upload_menu_layout);
        deleteImageLayout = view.findViewById(R.id.delete_image_layout);
        deleteImageLayout.setOnClickListener(this);
        tvDelete = view.findViewById(R.id.tv_delete);
        tvDelete.setOnClickListener(this);
        tvFromGallery = view.findViewById(R.id.tv_from_camera_roll);
        tvFromGallery.setOnClickListener(this);
        tvCapture = view.findViewById(R.id.tv_capture_image);
        tvCapture.setOnClickListener(this);
        tvCancelUpload = view.findViewById(R.id.tv_cancel_upload);
        tvCancelUpload.setOnClickListener(this);

        swipeBackLayout = view.findViewById(R.id.swipe_layout);
        swipeBackLayout.setListener(this);
    }

    @Override
    public void onClick(View view) {
        // One handler serves the delete toggle, the delete bar, and the three upload-menu buttons.
        switch (view.getId()) {
            case R.id.tv_delete:
                // The first tap turns on selection and relabels the button as cancel; the second
                // tap leaves through cancelSelectToDelete, which also hides the delete bar.
                if (!isSelectingToDelete) {
                    adapter.setCanSelect(true);
                    isSelectingToDelete = true;
                    tvDelete.setText(getResources().getString(R.string.common_cancel));
                } else {
                    cancelSelectToDelete();
                }
                break;
            case R.id.delete_image_layout:
                showConfirmDialog(getResources().getString(R.string.ask_delete_image));
                break;
            case R.id.tv_cancel_upload:
                deleteBlur();
                break;
            case R.id.tv_capture_image:
                // Request code 3 is the value onRequestPermissionsResult checks, and that callback
                // starts the camera once the permissions are granted.
                if (checkTakePhotoCameraPermissions()) {
                    takePhotoCamera();
                } else {
                        ActivityCompat.requestPermissions(getActivity(),
                                takePhotoCameraPermissions, 3);
                }
                // The menu and blur are removed right away, whether the camera started or a
                // permission prompt appeared.
                deleteBlur();
                break;
            case R.id.tv_from_camera_roll:
                takePhotoGallery();
                deleteBlur();
                break;
        }
    }

    @Override
    public void onUploadClicked() {
        // Taps within 450 ms of the last accepted one are ignored, so a double tap cannot run the
        // blur twice.
        if (avoidDuplicateClick()) {
            return;
        }
        uploadMenuLayout.setVisibility(View.VISIBLE);
        setBlur();
    }

    @Override
    public void onSelectedToDelete(int position) {
        // The delete bar shows while the adapter reports a value above zero and hides at zero.
        if (position > 0) {
            deleteImageLayout.setVisibility(View.VISIBLE);
        } else {
            deleteImageLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onImageClicked(int position, List<MyPictureData> galleries) {
        // The viewer gets the adapter's list and the tapped position, which indexes into that
        // list.
        adapter.setGalleries(this.galleries);
        FragmentUtil.addFragment_BackStack_Animation_With_Tag(getActivity(), R.id.main_activity_layout, ViewMyGalleryFragment.newInstance(position, galleries), VIEW_MY_GALLERY_TAG);
    }

    /**
     * Reverses setBlur: it hides the menu, restores full alpha, removes the blur, and makes the
     * layout clickable again.
     */
    private void deleteBlur() {
        uploadMenuLayout.setVisibility(View.GONE);
        blurView.setAlpha(1f);
        Blurry.delete(blurView);
        blurView.setClickable(true);
    }

    /**
     * Dims the layout to 20% alpha and draws a blur, sampled down by 3 with a faint white tint,
     * asynchronously onto it. Making it non-clickable while the upload menu is open blocks taps
     * from reaching the layout.
     */
    private void setBlur() {
        blurView.setAlpha(0.2f);
        Blurry.with(getContext()).sampling(3)
                .color(Color.argb(30, 255, 255, 255))
                .async().animate(0).onto(blurView);
        blurView.setClickable(false);
    }

    /**
     * Camera
     */

    private static final int REQUEST_CODE_TAKE_PHOTO_GALLERY = 100;
    private static final int REQUEST_CODE_TAKE_PHOTO_CAMERA = 101;
    /**
     * Byte threshold for resizeBitmap; bitmaps whose allocation is larger are recompressed as
     * JPEG.
     */
    private static final int IMAGE_SIZE_LIMIT = 90000000;
    private static final String CAMERA_IMAGE_FILE_NAME = "temp.jpg";
    private static final String GALlERY_TYPE = "image/*";
    /**
     * The three kinds that loadMyGallery keeps; pictures of any other kind are dropped from the
     * grid.
     */
    private static final int PIC_KIND_CHECKING = 0;
    private static final int PIC_KIND_PROFILE = 2;
    private static final int PIC_KIND_GALLERY = 3;
    /**
     * Written on the background thread in doInBackground and read by the runnable it posts to the
     * UI thread.
     */
    private Bitmap bitmap;
    private Uri mCapturedImageURI;
    /**
     * Overwritten by checkTakePhotoCameraPermissions, which always runs before the array is used
     * in a request.
     */
    private String[] takePhotoCameraPermissions = {
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"
    };

    private boolean checkTakePhotoCameraPermissions() {
        // TIRAMISU is API level 33; Define holds a separate permission set for each side of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            takePhotoCameraPermissions = Define.takePhotoCameraPermissionsSDK33;
        } else {
            takePhotoCameraPermissions = Define.takePhotoCameraPermissionsBellow33;
        }

        return DeviceUtil.checkArrayPermission(requireContext(), takePhotoCameraPermissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Re-checks the current permission set instead of reading grantResults, so the camera
        // starts only when every permission in the set is held; otherwise a dialog with a single
        // close button explains the refusal.
        if (requestCode == 3) {
            if (checkTakePhotoCameraPermissions()) {
                takePhotoCamera();
            } else {
                Utils.showCustomDialog(getContext(), getResources().getString(R.string.error_dont_accept_permission_camera),
                        null,
                        getResources().getString(R.string.close_dialog),
                        null, null, null);
            }
        }
    }

    private void takePhotoCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, CAMERA_IMAGE_FILE_NAME);
        // Creates an empty MediaStore entry titled temp.jpg that the camera app fills through
        // EXTRA_OUTPUT. The URI is kept because the camera result intent need not carry the image.
        mCapturedImageURI = getContext().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO_CAMERA);
    }

    private void takePhotoGallery() {
        // ACTION_PICK limited to image types; the chosen image arrives as data.getData() in
        // onActivityResult.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType(GALlERY_TYPE);
        startActivityForResult(galleryIntent, REQUEST_CODE_TAKE_PHOTO_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();

        // A cancelled pick or capture returns before any loading dialog is shown.
        if (resultCode != activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO_GALLERY:
                showLoadingDialog(false);
                // The file path for EXIF is resolved here on the UI thread, while the task decodes
                // pixels from the content URI.
                asyncDoProcessImage = new AsyncDoProcessImage(getActivity(), getPath(data.getData()));
                asyncDoProcessImage.execute(data.getData());
                break;
            case REQUEST_CODE_TAKE_PHOTO_CAMERA:
                showLoadingDialog(false);
                asyncDoProcessImage = new AsyncDoProcessImage(getActivity(), getPath(mCapturedImageURI));
                asyncDoProcessImage.execute(mCapturedImageURI);
                break;
        }
    }

    private AsyncDoProcessImage asyncDoProcessImage;

    /**
     * Decodes the chosen image off the UI thread, applies EXIF rotation, and posts either the
     * upload or, when decoding failed or no file path was found, just hiding the loader.
     */
    private class AsyncDoProcessImage extends AsyncTask<Uri, Void, Void> {

        private Activity activity;
        private String path;

        public AsyncDoProcessImage(Activity activity, String path) {
            this.activity = activity;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Uri... params) {
            bitmap = ImageUtil.getBitmap(activity, params[0]);
            if (bitmap != null && path != null) {
                try {
                    // An IOException while reading EXIF is only logged, and the bitmap goes on to
                    // upload unrotated.
                    ExifInterface exif = new ExifInterface(path);
                    // getBitmap has already turned the picture when the media store gives an
                    // orientation.
                    int orientation = ImageUtil.getOrientation(activity, params[0]) > 0
                            ? ExifInterface.ORIENTATION_NORMAL
                            : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    // The 90, 180 and 270 degree EXIF orientations are corrected; any other
                    // orientation leaves the bitmap as decoded.
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        bitmap = RotateBitmap(bitmap, 90);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        bitmap = RotateBitmap(bitmap, 180);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        bitmap = RotateBitmap(bitmap, 270);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The upload is posted to the UI thread because doUploadMyImage uses the
                // fragment's context and its callbacks update views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doUploadMyImage(resizeBitmap(bitmap));
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                    }
                });
            }
            return null;
        }
    }

    /**
     * A bitmap over the limit gets JPEG quality 100 × limit ÷ size, computed in long because 100 ×
     * 90,000,000 overflows int. For example, a 6000×4000 ARGB_8888 bitmap has 96,000,000 bytes,
     * which gives quality 93. Bitmaps at or under the limit are returned unchanged.
     */
    private Bitmap resizeBitmap(Bitmap bitmap) {
        int byteCount = bitmap.getAllocationByteCount();
        if (byteCount > IMAGE_SIZE_LIMIT) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (100L * IMAGE_SIZE_LIMIT / byteCount), outputStream);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
            bitmap = BitmapFactory.decodeStream(inputStream);
        }

        return bitmap;
    }

    private void doUploadMyImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        // Sent as Base64 with kind PICKIND. An invalid token repeats the same request, and success
        // reloads the gallery, which hides the loading dialog.
        String base64Image = ImageUtil.encodeToBase64(bitmap);
        ApiManager.getInstance(getContext()).addMyPicture(Prefs.getInstance(getContext()).getAccessToken(), base64Image,
                PICKIND, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
                    @Override
                    public void onAccessTokenInvalid() {
                        doUploadMyImage(bitmap);
                    }

                    @Override
                    public void onSuccess(ApiResponse<ResponseData> response) {
                        loadMyGallery();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoadingDialog();
                    }

                    @Override
                    public void onErrorFromServer(int responseCode, String error) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Reads the DATA column of the first row. CursorLoader.loadInBackground runs the query
     * synchronously on the calling thread, and the finally block closes the cursor even when the
     * column is missing.
     */
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader cursor_loader = new CursorLoader(getContext(), uri, projection, null, null, null);
        Cursor cursor = cursor_loader.loadInBackground();
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    private void loadMyGallery() {
        ApiManager.getInstance(getContext()).readMyPictures(Prefs.getInstance(getContext()).getAccessToken(),
                GALLERY_LIMIT, new ApiHasTokenResponseCallback<ApiArrayResponse<MyPictureData>>() {
                    @Override
                    public void onAccessTokenInvalid() {
                        loadMyGallery();
                    }

                    @Override
                    public void onSuccess(ApiArrayResponse<MyPictureData> response) {
                        // Null data leaves the current list as it is but still hides the loading
                        // dialog.
                        if (response.getData() != null) {
                            galleries.clear();
                            for (MyPictureData gallery : response.getData()) {
                                // Keeps only the checking, profile and gallery kinds.
                                if (gallery.getPicKind() == PIC_KIND_GALLERY || gallery.getPicKind() == PIC_KIND_PROFILE || gallery.getPicKind() == PIC_KIND_CHECKING) {
                                    galleries.add(gallery);
                                }
                            }
                            adapter.setGalleries(galleries);
                            // Posted after each refresh of the list, including an empty one, so
                            // subscribers learn that the pictures changed.
                            EventBus.getDefault().post(new ImageProcessedEvent());
                        }
                        hideLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoadingDialog();
                    }

                    @Override
                    public void onErrorFromServer(int responseCode, String error) {
                        Log.d("Error in this:", error + " " + "requestCode: " + responseCode);
                        // Only a 204 whose message is exactly "No Content" empties the grid; any
                        // other server error keeps the current list.
                        if (responseCode == RESPONSE_CODE_NO_CONTENT && error.equals(NO_CONTENT)) {
                            galleries.clear();
                            adapter.setGalleries(galleries);
                            EventBus.getDefault().post(new ImageProcessedEvent());
                        }

                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Delete image
     */
    private void prepareToDelete(List<String> picIds, List<String> picName) {
        // Joins each list with commas and puts no comma after the last item, which is when the
        // counter equals the size. For example, ["12","15"] becomes "12,15", and an empty list
        // gives an empty string.
        int count = 0;
        int count2 = 0;
        String id = "";
        String name = "";

        for (String picId : picIds) {
            count++;
            id = id.concat(picId);
            if (count != picIds.size()) id = id.concat(",");
        }

        for (String pName : picName) {
            count2++;
            name = name.concat(pName);
            if (count2 != picName.size()) name = name.concat(",");
        }

        deleteMyPictures(id, name);
    }

    /**
     * Leaves selection mode whatever the outcome; on success the reload hides the loading dialog,
     * and on failure it is hidden directly.
     */
    private void deleteMyPictures(String picIds, String picName) {
        ApiManager.getInstance(getContext()).deleteMyPictures(Prefs.getInstance(getContext()).getAccessToken(), picIds, picName, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onAccessTokenInvalid() {
                deleteMyPictures(picIds, picName);
            }

            @Override
            public void onSuccess(ApiResponse<ResponseData> objectResponse) {
                cancelSelectToDelete();
                loadMyGallery();
            }

            @Override
            public void onError(Throwable throwable) {
                cancelSelectToDelete();
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int responseCode, String error) {
                cancelSelectToDelete();
                hideLoadingDialog();
            }
        });
    }

    /**
     * Update image rotate
     */

    public void updateMyPictures(String picIds, String picImage) {
        // Sends a replacement image for the given ids; it is called from the rotate receiver, and
        // a success reloads the grid.
        ApiManager.getInstance(getContext()).updateMyPictures(Prefs.getInstance(getContext()).getAccessToken(), picIds, picImage, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onAccessTokenInvalid() {
                updateMyPictures(picIds, picImage);
            }

            @Override
            public void onSuccess(ApiResponse<ResponseData> objectResponse) {
                loadMyGallery();
            }

            @Override
            public void onError(Throwable throwable) {
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int responseCode, String error) {
                hideLoadingDialog();
            }
        });
    }

    /**
     * Cancel Select To Delete
     */

    private void cancelSelectToDelete() {
        // Resets the adapter, the flag, the button label and the delete bar together, so selection
        // mode is fully off.
        adapter.setCanSelect(false);
        isSelectingToDelete = false;
        tvDelete.setText(getResources().getString(R.string.delete_selected_image));
        deleteImageLayout.setVisibility(View.GONE);
    }

    /**
     * SelectedToDelete Fragment Confirm Dialog
     */
    private void showConfirmDialog(String message) {
        // A dialog already showing under TAG is reused, so repeated taps never stack a second one.
        // Making it non-cancelable forces a choice of OK or Cancel, and OK deletes the ids and
        // names the adapter collected.
        confirmDialog = (DialogBuilder.ConfirmDialog) getFragmentManager().findFragmentByTag(TAG);
        if (confirmDialog == null) {
            confirmDialog = DialogBuilder.buildConfirmDialog(message, new DialogBuilder.OnClickListener() {
                @Override
                public void onOkClick(Object object) {
                    confirmDialog.dismiss();
                    showLoadingDialog(false);
                    prepareToDelete(adapter.picIdList, adapter.picNameList);
                }

                @Override
                public void onCancelClick() {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show(getFragmentManager(), TAG);
            confirmDialog.setCancelable(false);
        }
    }

    /**
     * Register to delete pictures on broadcast
     */

    private void registerDeleteMyImage() {
        // The null check makes a repeated registration do nothing.
        if (receiverDeleteMyGallery != null) return;
        receiverDeleteMyGallery = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showLoadingDialog(false);
                // The positions index into galleries, and entries without a picture id are
                // skipped. For example, positions [1,3] holding ids 12 and 15 give "12,15", with
                // names joined in the same order. No request is sent when no id was found.
                List<Integer> position = intent.getIntegerArrayListExtra("position");
                String id = "";
                String named = "";
                for (int i = 0; i < position.size(); i++) {
                    if (galleries.get(position.get(i)).getPicturesId() != null) {
                        showLoadingDialog(false);
                        if (TextUtils.isEmpty(id)) {
                            id = id.concat(galleries.get(position.get(i)).getPicturesId().toString());
                            named = named.concat(galleries.get(position.get(i)).getPicName());
                        } else {
                            id = id.concat(",").concat(galleries.get(position.get(i)).getPicturesId().toString());
                            named = named.concat(",").concat(galleries.get(position.get(i)).getPicName());
                        }
                    }
                }
                if (!TextUtils.isEmpty(id)) {
                    deleteMyPictures(id, named);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("com.renvalin.fateyandroid.action.DELETE_MY_IMAGE");
        // RECEIVER_NOT_EXPORTED accepts only broadcasts sent from within this app.
        ContextCompat.registerReceiver(getContext(), receiverDeleteMyGallery, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterDeleteMyImage() {
        if (receiverDeleteMyGallery == null) return;

        getContext().unregisterReceiver(receiverDeleteMyGallery);
        receiverDeleteMyGallery = null;
    }

    /**
     * Rotate image on broadcast
     */
    private void registerRotateMyImage() {
        if (receiverRotateMyGallery != null) return;
        receiverRotateMyGallery = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing position defaults to 0. The "radius" extra is used as the rotation in
                // degrees, and the request is sent only when both the adapter bitmap and a picture
                // id exist at that position.
                int position = intent.getIntExtra("position", 0);
                float rotateDegree = intent.getFloatExtra("radius", 0f);

                if (adapter.bitmapList.get(position) != null && galleries.get(position).getPicturesId() != null) {
                    String base64Image = ImageUtil.encodeToBase64(RotateBitmap(adapter.bitmapList.get(position), rotateDegree));
                    updateMyPictures(galleries.get(position).getPicturesId().toString(), base64Image);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.renvalin.fateyandroid.action.ROTATE_MY_IMAGE");
        ContextCompat.registerReceiver(getContext(), receiverRotateMyGallery, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterRotateMyImage() {
        if (receiverRotateMyGallery == null) return;
        getContext().unregisterReceiver(receiverRotateMyGallery);
        receiverRotateMyGallery = null;
    }

    /**
     * Rotates about the origin, and createBitmap shifts the result to fit its new bounds, so 90
     * and 270 degrees swap width and height; filtering smooths the rotated pixels.
     */
    public static Bitmap RotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public void onDismiss() {
        // Finishing the swipe-back gesture closes the screen the same way as the back arrow.
        getActivity().onBackPressed();
    }

    /**
     * Starts at creation time, so a tap within 450 ms of the fragment being created is also
     * ignored.
     */
    private long lastClickTime = System.currentTimeMillis();

    private boolean avoidDuplicateClick() {
        long now = System.currentTimeMillis();
        // Ignored taps do not move lastClickTime. For example, with taps at 1000, 1300 and 1460
        // ms, the second is ignored and the third is accepted, since it comes 460 ms after 1000.
        if (now - lastClickTime < 450) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

}
