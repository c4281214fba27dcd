/*
 * Opens the credit-card point purchase page at a fixed address under a fixed title, showing the
 * back image instead of the close button.
 */
package com.renvalin.fateyandroid.activity.webview;

import android.os.Bundle;
import android.view.View;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.about.BaseWebViewActivity;

/**
 * Buy point base on Credit Card
 * <p>
 */

public class BuyPointCreditCardActivity extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        preGetNewTokenAuthRequest();

        super.onCreate(savedInstanceState);

        // Back and close visibility are set after super.onCreate, as on the banner page.
        mBtnClose.setVisibility(View.GONE);
        mImgBack.setVisibility(View.VISIBLE);

    }

    @Override
    protected String getWebTitle() {
        return getString(R.string.dialog_buy_point_credit_card_title);
    }

    @Override
    protected String getWebUrl() {
        return "https://app.example/purchase.php?payway=d&token=";
    }
}
