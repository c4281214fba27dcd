/*
 * Shows the same pre-call dialog for the talk room: the minutes left, the current balance and
 * three point packages. Here the host TalkRoomActivity both places the call and receives package
 * taps. newInstance stores the settings, a video flag and the partner's member data in the
 * arguments bundle, and onCreate restores them. onAttach binds the host as activity and as
 * callback. The video flag is a boolean that becomes 1 for video or 2 for voice when it is passed
 * to buyPointClick, and a tap on the call row hands the partner data and blur layout to the host's
 * call method.
 */
package com.renvalin.fateyandroid.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.TalkRoomActivity;
import com.renvalin.fateyandroid.custom.model.PurchaseModel;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.CallSettingsPoint;
import com.renvalin.fateyandroid.data.network.model.FemaleMemberData;
import com.renvalin.fateyandroid.data.network.model.MyData;
import com.renvalin.fateyandroid.data.prefs.Prefs;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DialogCallSettingsPointTalkRoom extends DialogFragment implements View.OnClickListener {
    public static final String TAG = DialogCallSettingsPointTalkRoom.class.getSimpleName();
    private TalkRoomActivity mActivity;
    private TextView tvMinutesLeft;
    private TextView tvCurrentPoint;
    private TextView tvPointBuy1;
    private TextView tvPointBuy2;
    private TextView tvPointBuy3;
    private TextView tvMinutesBuy1;
    private TextView tvMinutesBuy2;
    private TextView tvMinutesBuy3;
    private TextView tvMoney1;
    private TextView tvMoney2;
    private TextView tvMoney3;
    private TextView tvCancel;
    private LinearLayout llCallCurent;
    private RelativeLayout rlBuyPoint1;
    private RelativeLayout rlBuyPoint2;
    private RelativeLayout rlBuyPoint3;
    private RelativeLayout rlProgressBar;

    /**
     * Set to the host in onAttach, so it is normally non-null before any tap.
     * setDialogCallbackSettingsPoint can replace it with another receiver.
     */
    private DialogCallbackSettingsPoint dialogCallbackSettingsPoint;
    private CallSettingsPoint callSettingsPoint;
    private CallSettingsPoint.PointTier pointTier1;
    private CallSettingsPoint.PointTier pointTier2;
    private CallSettingsPoint.PointTier pointTier3;
    /**
     * Chooses the video or voice title and call. buyPointClick receives it as 1 for true and 2 for
     * false.
     */
    private boolean isVideo;
    /**
     * The partner's member data, passed unchanged to the host's call method and restored from the
     * bundle as a Parcelable.
     */
    private FemaleMemberData femaleMemberData;
    private TextView tvTitleMinutes;
    /**
     * Package-private and absent from the bundle. It is only passed on to the host's call method.
     */
    RelativeLayout rlBlurTalkRoom;

    /**
     * Keys shared by newInstance and onCreate, so each one must match on both sides.
     */
    private static final String ARG_SETTINGS = "call_settings_point";
    private static final String ARG_VIDEO = "is_video";
    private static final String ARG_FEMALE = "female_member";

    /**
     * Create it through newInstance. A dialog that the system creates anew through this
     * constructor gets its values back from the arguments, and its activity in onAttach.
     */
    public DialogCallSettingsPointTalkRoom() {

    }

    /**
     * The values are kept in fields and in the arguments bundle. The blur layout is not: a dialog
     * created anew hands on null, and the call then goes without the blur.
     */
    public static DialogCallSettingsPointTalkRoom newInstance(CallSettingsPoint callSettingsPoint, TalkRoomActivity mActivity,
                                                              boolean isVideo, FemaleMemberData femaleMemberData,
                                                              RelativeLayout rlBlurTalkRoom) {
        DialogCallSettingsPointTalkRoom dialogCallSettingsPoint = new DialogCallSettingsPointTalkRoom();
        dialogCallSettingsPoint.callSettingsPoint = callSettingsPoint;
        dialogCallSettingsPoint.mActivity = mActivity;
        dialogCallSettingsPoint.isVideo = isVideo;
        dialogCallSettingsPoint.femaleMemberData = femaleMemberData;
        dialogCallSettingsPoint.rlBlurTalkRoom = rlBlurTalkRoom;
        Bundle args = new Bundle();
        args.putSerializable(ARG_SETTINGS, callSettingsPoint);
        args.putBoolean(ARG_VIDEO, isVideo);
        args.putParcelable(ARG_FEMALE, femaleMemberData);
        dialogCallSettingsPoint.setArguments(args);
        return dialogCallSettingsPoint;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host is the talk room, which is also the callback that it sets after show.
        mActivity = (TalkRoomActivity) context;
        // This assignment compiles only because TalkRoomActivity implements
        // DialogCallbackSettingsPoint, so package taps reach the host even if no setter is called.
        dialogCallbackSettingsPoint = mActivity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores all three stored values, overriding the fields set in newInstance. The member
        // data comes back null if newInstance was given null.
        if (getArguments() != null) {
            callSettingsPoint = (CallSettingsPoint) getArguments().getSerializable(ARG_SETTINGS);
            isVideo = getArguments().getBoolean(ARG_VIDEO);
            femaleMemberData = getArguments().getParcelable(ARG_FEMALE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar and makes the window and decor backgrounds transparent, so only
        // the layout's shapes are visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        // Back presses and outside touches are ignored, leaving the cancel and call rows as the
        // only ways to close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_call_settings_point, null, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The balance request starts before the views are found. Its reply later writes
        // tvCurrentPoint, which is looked up below.
        getCurrentPoint();
        tvMinutesLeft = view.findViewById(R.id.tvMinutesLeft);
        tvTitleMinutes = view.findViewById(R.id.tvTitleMinutes);
        tvCurrentPoint = view.findViewById(R.id.tvCurrentPoint);
        tvPointBuy1 = view.findViewById(R.id.tvPointBuy1);
        tvPointBuy2 = view.findViewById(R.id.tvPointBuy2);
        tvPointBuy3 = view.findViewById(R.id.tvPointBuy3);
        tvMinutesBuy1 = view.findViewById(R.id.tvMinutesBuy1);
        tvMinutesBuy2 = view.findViewById(R.id.tvMinutesBuy2);
        tvMinutesBuy3 = view.findViewById(R.id.tvMinutesBuy3);
        tvMoney1 = view.findViewById(R.id.tvMoney1);
        tvMoney2 = view.findViewById(R.id.tvMoney2);
        tvMoney3 = view.findViewById(R.id.tvMoney3);
        llCallCurent = view.findViewById(R.id.llCallCurent);
        tvCancel = view.findViewById(R.id.tvCancel);
        rlBuyPoint1 = view.findViewById(R.id.rlBuyPoint1);
        rlBuyPoint2 = view.findViewById(R.id.rlBuyPoint2);
        rlBuyPoint3 = view.findViewById(R.id.rlBuyPoint3);
        rlProgressBar = view.findViewById(R.id.rlProgressBar);
        tvCancel.setOnClickListener(this);
        llCallCurent.setOnClickListener(this);
        rlBuyPoint1.setOnClickListener(this);
        rlBuyPoint2.setOnClickListener(this);
        rlBuyPoint3.setOnClickListener(this);
        // The overlay has no case in onClick, so a tap on it does nothing. Being clickable, it
        // takes taps for itself while it shows.
        rlProgressBar.setOnClickListener(this);

        // Minutes left come from the settings object, which must be non-null here, so the dialog
        // needs settings from newInstance or the bundle.
        tvMinutesLeft.setText(String.format(mActivity.getResources().getString(R.string.format_minutes), callSettingsPoint.getMinutes()));

        if (isVideo) {
            tvTitleMinutes.setText(mActivity.getResources().getString(R.string.title_video_call_settings_point));
        } else {
            tvTitleMinutes.setText(mActivity.getResources().getString(R.string.title_voice_call_settings_point));
        }

        // Uses US grouping regardless of device locale, so 25000 shows as "25,000".
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);

        Map<String, CallSettingsPoint.PointTier> amount = callSettingsPoint.getAmount();
        // The keys are copied into a list in the map's iteration order to allow index access.
        // Fewer than three entries makes get(2) throw IndexOutOfBoundsException.
        List<String> keyList = new ArrayList<>();
        keyList.addAll(amount.keySet());

        // Rows take the keys in reverse order. With keys iterated as a, b, c, row 1 shows tier c
        // and row 3 shows tier a.
        pointTier1 = amount.get(keyList.get(2));
        String point1 = numberFormat.format(pointTier1.getTotalpoint());
        String title1 = String.format(mActivity.getString(R.string.text_title_point), point1);
        tvPointBuy1.setText(title1);
        tvMinutesBuy1.setText(String.format(mActivity.getResources().getString(R.string.format_minutes_buy), pointTier1.getMinutes()));
        tvMoney1.setText(String.format(mActivity.getResources().getString(R.string.format_money), pointTier1.getPayMoney()));

        pointTier2 = amount.get(keyList.get(1));
        String point2 = numberFormat.format(pointTier2.getTotalpoint());
        String title2 = String.format(mActivity.getString(R.string.text_title_point), point2);
        tvPointBuy2.setText(title2);
        tvMinutesBuy2.setText(String.format(mActivity.getResources().getString(R.string.format_minutes_buy), pointTier2.getMinutes()));
        tvMoney2.setText(String.format(mActivity.getResources().getString(R.string.format_money), pointTier2.getPayMoney()));

        pointTier3 = amount.get(keyList.get(0));
        String point3 = numberFormat.format(pointTier3.getTotalpoint());
        String title3 = String.format(mActivity.getString(R.string.text_title_point), point3);
        tvPointBuy3.setText(title3);
        tvMinutesBuy3.setText(String.format(mActivity.getResources().getString(R.string.format_minutes_buy), pointTier3.getMinutes()));
        tvMoney3.setText(String.format(mActivity.getResources().getString(R.string.format_money), pointTier3.getPayMoney()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCallCurent:
                // Hands the partner data, the blur layout and the video flag to the host, then
                // closes the dialog whatever the call does.
                mActivity.call(femaleMemberData, rlBlurTalkRoom, isVideo);

                dismiss();
                break;
            case R.id.tvCancel:
                dismiss();
                break;
            case R.id.rlBuyPoint1:
                // Copies the tier's item id, total, base and service points and price into the
                // model, with 0 as the final argument for each row.
                PurchaseModel purchaseModel = new PurchaseModel(
                        pointTier1.getItemid(),
                        pointTier1.getTotalpoint(),
                        pointTier1.getBasepoint(),
                        pointTier1.getServicepoint(),
                        pointTier1.getPayMoney(),
                        0
                );

                if (dialogCallbackSettingsPoint != null) {
                    // Maps the flag to the numeric call type used by the callback: video gives 1
                    // and voice gives 2. The overlay view, the origin tag and the tier's minutes
                    // go along with the model.
                    dialogCallbackSettingsPoint.buyPointClick(isVideo ? 1 : 2, purchaseModel, "FROM_DIALOG_CALL_SETTINGS_POINT", rlProgressBar, pointTier1.getMinutes());
                }

                rlProgressBar.setVisibility(View.VISIBLE);
                break;
            case R.id.rlBuyPoint2:
                purchaseModel = new PurchaseModel(
                        pointTier2.getItemid(),
                        pointTier2.getTotalpoint(),
                        pointTier2.getBasepoint(),
                        pointTier2.getServicepoint(),
                        pointTier2.getPayMoney(),
                        0
                );

                if (dialogCallbackSettingsPoint != null) {
                    dialogCallbackSettingsPoint.buyPointClick(isVideo ? 1 : 2, purchaseModel, "FROM_DIALOG_CALL_SETTINGS_POINT", rlProgressBar, pointTier2.getMinutes());
                }
                break;
            case R.id.rlBuyPoint3:
                purchaseModel = new PurchaseModel(
                        pointTier3.getItemid(),
                        pointTier3.getTotalpoint(),
                        pointTier3.getBasepoint(),
                        pointTier3.getServicepoint(),
                        pointTier3.getPayMoney(),
                        0
                );

                if (dialogCallbackSettingsPoint != null) {
                    dialogCallbackSettingsPoint.buyPointClick(isVideo ? 1 : 2, purchaseModel, "FROM_DIALOG_CALL_SETTINGS_POINT", rlProgressBar, pointTier3.getMinutes());
                }
                break;
        }
    }

    private void getCurrentPoint() {
        // With no stored token the request is skipped, and the balance keeps its layout text.
        String accessToken = Prefs.getInstance(mActivity).getAccessToken();
        if (accessToken == null) return;

        // Only onSuccess changes anything. Server errors, failures and an invalid token are
        // ignored, so the balance may stay blank.
        ApiManager.getInstance(mActivity).readMyData(accessToken,
                new ApiHasTokenResponseCallback<ApiResponse<MyData>>() {
                    @Override
                    public void onSuccess(ApiResponse<MyData> response) {
                        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
                        // Formats the returned balance with US grouping, so 3500 becomes "3,500",
                        // and uses the same title format as the package rows.
                        String currentPoint = numberFormat.format(response.getData().getPoint());
                        String title = String.format(mActivity.getString(R.string.text_title_point), currentPoint);
                        tvCurrentPoint.setText(title);
                    }

                    @Override
                    public void onErrorFromServer(int errorCode, String message) {
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onAccessTokenInvalid() {
                    }
                });
    }

    /**
     * Implemented by TalkRoomActivity, which onAttach relies on. calltype receives 1 for video and
     * 2 for voice from this dialog.
     */
    public interface DialogCallbackSettingsPoint {
        void buyPointClick(int calltype, PurchaseModel purchaseModel, String from, RelativeLayout rlProgressBar, int minutes);
    }

    /**
     * Overrides the host set in onAttach, until the next attach resets it.
     */
    public void setDialogCallbackSettingsPoint(DialogCallbackSettingsPoint dialogCallbackSettingsPoint) {
        this.dialogCallbackSettingsPoint = dialogCallbackSettingsPoint;
    }
}
