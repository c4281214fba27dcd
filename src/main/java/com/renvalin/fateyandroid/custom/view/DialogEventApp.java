package com.renvalin.fateyandroid.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FavoriteListActivity;
import com.renvalin.fateyandroid.activity.about.BuyPointMethodActivity;
import com.renvalin.fateyandroid.activity.menu.BuyPointPageActivity;
import com.renvalin.fateyandroid.activity.webview.BannerWebViewActivity;
import com.renvalin.fateyandroid.activity.webview.BuyPointCreditCardActivity;
import com.renvalin.fateyandroid.data.network.model.EventApp;

public class DialogEventApp extends DialogFragment {
    public static final String TAG = DialogEventApp.class.getSimpleName();

    private EventApp eventApp;
    private WebView webView;
    private TextView tvOk;
    private String token;

    /**
     * Puts link and token into the arguments bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static DialogEventApp newInstance(EventApp event, String token){
        DialogEventApp dialog = new DialogEventApp();
        dialog.eventApp = event;
        dialog.token = token;
        Bundle args = new Bundle();
        args.putString("link", event.getLink());
        args.putString("token", token);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second argument is the default, so the field value is kept when the bundle has no
        // "token" key.
        if (getArguments() != null) token = getArguments().getString("token", token);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        // Both cancel paths are turned off; OK and the URL handling in switchUrlScheme are the
        // coded exits.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_event_app, null, false);
        initView(view);
        return view;
    }

    private void initView(View view){
        webView = view.findViewById(R.id.webview);
        tvOk = view.findViewById(R.id.tvOk);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        String link = getArguments().getString("link").replace("##token##", token);
        if(link.contains("link=")) link = link.split("link=", 2)[1];
        else if(link.contains("url=")) link = link.split("url=", 2)[1];
        else if(link.contains("=")) link = link.split("=", 2)[1];

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(link);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                switchUrlScheme(url);
                return false;
            }
        });
    }

    /**
     * Dismisses, then starts the activity from the host activity.
     */
    private void goToClass(Class activityClass){
        dismiss();
        Intent intent = new Intent(getActivity(), activityClass);
        startActivity(intent);
    }

    /**
     * Matches whole strings exactly, so a fatey URL with a query or a trailing slash falls through
     * to the default branch and loads in the WebView.
     */
    private void switchUrlScheme(String urlScheme){
        switch (urlScheme){
            case "fatey://purchase":
                goToClass(BuyPointPageActivity.class);
                dismiss();
                break;
            case "fatey://choice":
                goToClass(BuyPointMethodActivity.class);
                break;
            case "fatey://credit":
                goToClass(BuyPointCreditCardActivity.class);
                break;
            case "fatey://favorite":
                goToClass(FavoriteListActivity.class);
                break;
            case "fatey://credit_regist":
                // Opens the web view activity with the URL passed in the "link" extra, then closes
                // this dialog.
                Intent intent = new Intent(getActivity(), BannerWebViewActivity.class);
                intent.putExtra("link", "http://service.example/regist_credit.php?token=");
                startActivity(intent);
                dismiss();
                break;
            default:
                if (urlScheme.length() > 0) webView.loadUrl(urlScheme);
                else dismiss();
                break;
        }
    }
}
