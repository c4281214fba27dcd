/*
 * Shows a non-cancelable "point back" dialog with an image resolved by drawable name. Tapping
 * tv_point_back sends a point-back request with the stored access token and dismisses at once. The
 * request's results are only logged, except an invalid-token callback, which starts the request
 * again.
 */
package com.renvalin.fateyandroid.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;

public class DialogPointBack extends DialogFragment implements View.OnClickListener {

    public static final String TAG = DialogPointBack.class.getSimpleName();

    private ImageView imgPointBack;
    private TextView tvGetPointBack;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        // With back and outside taps disabled, a tap on tv_point_back is the only way this code
        // closes the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_point_back, null, false);
        initView(v);
        return v;

    }

    private void initView(View v) {
        tvGetPointBack = v.findViewById(R.id.tv_point_back);
        imgPointBack = v.findViewById(R.id.img_point_back);
        // getImage resolves the drawable name to a resource id at runtime, and Glide then loads
        // that id into imgPointBack.
        Glide.with(getContext())
                .load(getImage("ic_pointback"))
                .into(imgPointBack);
        tvGetPointBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_point_back:
                // The dialog closes right after the request is sent; it does not wait for the
                // callbacks.
                postPointBack();
                dismiss();
                break;
        }
    }

    /**
     * Looks the name up in this app's drawable resources; Resources.getIdentifier returns 0 when
     * no such resource exists.
     */
    public int getImage(String imageName) {
        return getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
    }

    public void postPointBack() {
        String token = Prefs.getInstance(getContext()).getAccessToken();
        // Without a stored token no request is sent, but the click handler still dismisses the
        // dialog.
        if (token==null) return;
        ApiManager.getInstance(getContext())
                .postPointBack(token, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
                    @Override
                    public void onSuccess(ApiResponse<ResponseData> responseData) {
                        Log.e(TAG, "onSuccess: " );
                    }

                    @Override
                    public void onError(Throwable t) {
                        Log.e(TAG, "onError: " );
                    }

                    @Override
                    public void onErrorFromServer(int errorCode, String message) {
                        Log.e(TAG, "onErrorFromServer: " );
                    }

                    @Override
                    public void onAccessTokenInvalid() {
                        // Each retry reads the token from Prefs again, and every further
                        // invalid-token callback sends one more request.
                        postPointBack();
                    }
                });
    }
}
