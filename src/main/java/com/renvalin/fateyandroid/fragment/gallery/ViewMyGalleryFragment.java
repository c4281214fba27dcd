/*
 * Shows a user's pictures in a swipeable pager, opened at a given index, and lets the user delete
 * or rotate the picture on screen. Rotate taps update the adapter at once and are counted per
 * picture in actionList. Leaving through the close button or a BackPressedEvent asks for
 * confirmation when the current picture's count is not zero, and OK sends a rotate broadcast.
 * Delete always asks first and then sends a delete broadcast. Pictures without an id get an info
 * dialog instead, and an ImageProcessedEvent hides the loading dialog and makes MainActivity leave
 * the gallery.
 */
package com.renvalin.fateyandroid.fragment.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.custom.adapter.ViewMyGalleryAdapter;
import com.renvalin.fateyandroid.custom.listener.event.BackPressedEvent;
import com.renvalin.fateyandroid.custom.listener.event.ImageProcessedEvent;
import com.renvalin.fateyandroid.custom.view.CustomViewPager;
import com.renvalin.fateyandroid.custom.view.DialogBuilder;
import com.renvalin.fateyandroid.data.network.model.MyPictureData;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ViewMyGalleryFragment extends BaseSupportFragment implements
        View.OnClickListener {
    /**
     * Positions sent with each delete broadcast. It grows by one per confirmed delete and is never
     * cleared, so a second delete in the same fragment sends both positions.
     */
    private List<Integer> positionList = new ArrayList<>();
    /**
     * Per-picture count of rotate taps, indexed like myPictureDataList and filled with zeros in
     * onCreate. It cycles 0, 1, 2, 3, 0, so after four taps a picture is back at 0 and back no
     * longer asks about a rotation.
     */
    private List<Integer> actionList = new ArrayList<>();
    private CustomViewPager galleryPager;
    private ViewMyGalleryAdapter adapter;
    private DialogBuilder.ConfirmDialog confirmDialog;
    private List<MyPictureData> myPictureDataList;
    private int index;
    private LinearLayout deleteLayout;
    private LinearLayout rotateLayout;
    /**
     * Pager item of the current action. onClick, rotateImage and processBackClicked write it; the
     * dialog callbacks and both broadcast senders read it later.
     */
    private int position;
    /**
     * Used as the fragment tag of the confirm dialog, which showConfirmDialog looks up before
     * showing a new one.
     */
    private static String TAG = "View My Image Fragment";
    private static final String ARG_INDEX = "index";
    private static final String ARG_PICTURES = "pictures";
    private Activity mActivity;

    /**
     * new instance. The index and pictures are kept in the arguments, so a fragment that the
     * system creates anew gets them in onCreate.
     */
    public static ViewMyGalleryFragment newInstance(int index, List<MyPictureData> myPictureDataList) {
        ViewMyGalleryFragment fragment = new ViewMyGalleryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        // The cast needs the list's runtime class to implement Serializable, as ArrayList does, or
        // it throws ClassCastException.
        args.putSerializable(ARG_PICTURES, (Serializable) myPictureDataList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        index = getArguments().getInt(ARG_INDEX);
        myPictureDataList = (List<MyPictureData>) getArguments().getSerializable(ARG_PICTURES);
        // One zero per picture, so actionList.get(position) is valid for every pager item; with a
        // null list actionList stays empty.
        if (myPictureDataList != null) {
            for (int i = 0; i < myPictureDataList.size(); i++) {
                actionList.add(i, 0);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_my_gallery, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData, so events keep arriving until the fragment
        // itself is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView(View view) {
        RelativeLayout layoutView = (RelativeLayout) view.findViewById(R.id.view_my_gallery_layout);
        initLoadingView(layoutView);
        galleryPager = (CustomViewPager) view.findViewById(R.id.my_gallery_pager);
        ImageView btnClose = (ImageView) view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processBackClicked();
            }
        });
        deleteLayout = (LinearLayout) view.findViewById(R.id.delete_image_layout);
        deleteLayout.setOnClickListener(this);

        rotateLayout = (LinearLayout) view.findViewById(R.id.rotate_image_layout);
        rotateLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Needs galleryPager from initView. The adapter gets the same list this fragment indexes,
        // so pager positions match myPictureDataList and actionList.
        adapter = new ViewMyGalleryAdapter(getActivity(), myPictureDataList);
        galleryPager.setAdapter(adapter);
        galleryPager.setCurrentItem(index);
        EventBus.getDefault().register(this);
    }

    // nếu có sự thay đổi ảnh thì reload lại
    // 1. delete image
    // 2. rotate image
    @Subscribe
    public void onLoadedImageEvent(ImageProcessedEvent event) {
        // Every ImageProcessedEvent ends the wait started by showLoadingDialog in deleteImage or
        // rotateImage, whichever broadcast caused it.
        hideLoadingDialog();
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).onViewgalleryBack();
        }
    }

    // event nhấn nút back
    @Subscribe
    public void onBackPressedEvent(BackPressedEvent event) {
        // A back press routed through the event bus takes the same path as the close button.
        processBackClicked();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_image_layout:
                position = galleryPager.getCurrentItem();
                // A picture without an id cannot be deleted; the user only sees the info dialog.
                if (myPictureDataList.get(position).getPicturesId() == null) {
                    showAlertDialog();
                } else {
                    showConfirmDialog(getResources().getString(R.string.ask_delete_image), true);
                }
                break;

            case R.id.rotate_image_layout:
                position = galleryPager.getCurrentItem();
                if (myPictureDataList.get(position).getPicturesId() == null) {
                    showAlertDialog();
                } else {
                    // The adapter stores the rotation for this position itself; actionList only
                    // counts taps so back can tell whether to ask. Example: with action 3 the next
                    // tap sets 0, with 1 it sets 2.
                    adapter.setRotateList(position);
                    int action = actionList.get(position);
                    if (action == 3) {
                        actionList.set(position, 0);
                    } else {
                        actionList.set(position, action + 1);
                    }
                }
                break;
        }
    }

    /**
     * delete image
     */
    private void deleteImage() {
        // The loading dialog opened here is hidden only by onLoadedImageEvent.
        showLoadingDialog(false);
        // The position was stored by onClick before the dialog opened, so the picture deleted is
        // the one shown when delete was tapped.
        positionList.add(position);
        if (positionList.size() != 0) {
            sendBroadcastDeleteMyImage();
        }
    }

    /**
     * rotate image
     */
    private void rotateImage() {
        position = galleryPager.getCurrentItem();
        showLoadingDialog(false);
        sendBroadcastRotateImage();
    }

    /**
     * send broadcast delete my image
     */
    private void sendBroadcastDeleteMyImage() {
        Intent intent = new Intent("com.renvalin.fateyandroid.action.DELETE_MY_IMAGE");
        // The cast holds because positionList is created as an ArrayList. The delete broadcast
        // puts an integer list under "position", while the rotate broadcast uses the same key for
        // a single int.
        intent.putIntegerArrayListExtra("position", (ArrayList<Integer>) positionList);
        getContext().sendBroadcast(intent);
    }

    /**
     * send broadcast rotate image
     */
    private void sendBroadcastRotateImage() {
        Intent intent = new Intent("com.renvalin.fateyandroid.action.ROTATE_MY_IMAGE");
        intent.putExtra("position", position);
        // radius is added only when the adapter holds a rotation for this position; otherwise the
        // broadcast carries just the position.
        if (adapter.rotateList.get(position) != null) {
            intent.putExtra("radius", adapter.rotateList.get(position));
        }
        getContext().sendBroadcast(intent);
    }

    /**
     * showConfirmDialog
     */
    private void showConfirmDialog(String message, final boolean isDelete) {
        // A dialog already present under TAG means one is showing; returning keeps a repeated tap
        // from stacking a second one.
        confirmDialog = (DialogBuilder.ConfirmDialog) getFragmentManager().findFragmentByTag(TAG);
        // confirm dialog has been added previously
        if (confirmDialog != null) {
            return;
        }

        // isDelete picks the action. OK runs deleteImage or rotateImage. Cancel on the rotate
        // question also leaves the gallery without sending the rotate broadcast, while cancel on
        // delete only closes the dialog.
        confirmDialog = DialogBuilder.buildConfirmDialog(message, new DialogBuilder.OnClickListener() {
            @Override
            public void onOkClick(Object data) {
                confirmDialog.dismiss();
                if (isDelete) {
                    deleteImage(); // xử lý xoá ảnh
                } else {
                    rotateImage(); // xử lý xoay ảnh
                }
            }

            @Override
            public void onCancelClick() {
                if (!isDelete) {
                    confirmDialog.dismiss();
                    // back về my page
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).onViewgalleryBack();
                    }
                } else {
                    confirmDialog.dismiss();
                }
            }
        });
        confirmDialog.show(getFragmentManager(), TAG);
        // Not cancelable, so the dialog only closes through OK or cancel and one of the callbacks
        // runs.
        confirmDialog.setCancelable(false);
    }

    /**
     * alert dialog with info message
     */
    private void showAlertDialog() {
        // Only the close button text is set; the other button texts and callbacks are null.
        Utils.showCustomDialog(
                getContext(),
                getResources().getString(R.string.image_is_in_reviewing),
                null,
                getResources().getString(R.string.close_dialog),
                null,
                null,
                null);
    }

    /**
     * process back button clicked
     */
    private void processBackClicked() {
        // Only the picture on screen is checked, so rotations tapped on other pictures do not
        // bring up the question.
        position = galleryPager.getCurrentItem();
        // check nếu ảnh chưa được lưu lên server thì ko thực hiện rotate và không hỏi có muốn
        // xoay ảnh không, trực tiếp quay lại màn my page
        if (myPictureDataList.get(position).getPicturesId() == null) {
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).onViewgalleryBack();
            }
        } else {
            // nếu ảnh có làm rotate
            if (actionList.get(position) != 0) {
                showConfirmDialog(getResources().getString(R.string.ask_rotate_image), false);
                // nếu không rotate ảnh thì chuyển về màn my page
            } else {
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).onViewgalleryBack();
                }
            }
        }
    }
}
