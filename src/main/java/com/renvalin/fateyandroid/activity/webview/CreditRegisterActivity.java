/*
 * Opens the credit-card registration page at a fixed address with the registration title, leaving
 * the back and close buttons as the base class sets them.
 */
package com.renvalin.fateyandroid.activity.webview;

import android.os.Bundle;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.about.BaseWebViewActivity;

/**
 * Register credit card
 * <p>
 */

public class CreditRegisterActivity extends BaseWebViewActivity {

    @Override
    protected String getWebTitle() {
        return getResources().getString(R.string.credit_card_register_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preGetNewTokenAuthRequest();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getWebUrl() {
        return "https://app.example/regist_credit.php?token=";
    }
}
