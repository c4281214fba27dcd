/*
 * Shows a web page whose address and raw title come from the "link" and "title" extras, and trims
 * the title before the base web-view setup runs. getWebTitle swaps in a fixed string title for two
 * known page addresses, and the page slides in from and out to the bottom.
 */
package com.renvalin.fateyandroid.activity.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.about.BaseWebViewActivity;

/**
 * WebView Banner page
 * <p>
 */

public class BannerWebViewActivity extends BaseWebViewActivity {

    /**
     * Web URL
     */
    private String url = "";

    /**
     * Header Title
     */
    private String title = "";

    private static final String CUT_POINT = "(";

    /**
     * Only the text after this bracket is kept, minus the title's final character.
     */
    private static final String TITLE_START_MARKER = "】";

    @Override
    protected String getWebUrl() {
        return url;
    }

    @Override
    protected String getWebTitle() {
        //Get free point
        if (url.contains("https://app.example/free_point_list.php?token=")) {
           return getString(R.string.get_free_point_title);
        }

        //Register credit card
        if (url.contains("http://app.example/regist_credit.php?token=")) {
            return getResources().getString(R.string.credit_card_register_title);
        }

        return title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        preGetNewTokenAuthRequest();

        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("link");
            title = intent.getStringExtra("title");

            /*
            * Lấy phần sau ký tự 】 (bỏ ký tự cuối), rồi cắt bỏ phần từ ( trở đi
            * */
            if (title != null) {
                int endIndex = title.indexOf(TITLE_START_MARKER);

                if (endIndex >= 0) {
                    // Example: in "【News】Spring sale(limited)!" the bracket is at 5, so characters
                    // 6 to 25 give "Spring sale(limited)"; Math.max keeps the end no lower than
                    // the start when the bracket is the last character, which gives "".
                    title = title.substring(endIndex + 1, Math.max(endIndex + 1, title.length() - 1));
                }


                // Without the bracket the whole title is kept, final character included; this cut
                // then drops "(" and everything after it, so the example becomes "Spring sale".
                int cutIndex = title.indexOf(CUT_POINT);
                if (cutIndex >= 0) {
                    title = title.substring(0, cutIndex);
                }

            } else {
                title = "";
            }
        }

        // url and title are set before this call, so getWebUrl and getWebTitle already return them
        // if the base class reads them during its own creation.
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_trans);

        mImgBack.setVisibility(View.VISIBLE);
        mBtnClose.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_trans, R.anim.slide_out_to_bottom);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_trans, R.anim.slide_out_to_bottom);
    }

}
