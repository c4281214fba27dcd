/*
 * Shows the purchase-method page, the URL that the base class watches on resume and after back
 * navigation. The back image replaces the close button, so both views must be bound when
 * super.onCreate returns.
 */
package com.renvalin.fateyandroid.activity.about;

import android.os.Bundle;
import android.view.View;

import com.renvalin.fateyandroid.R;

public class BuyPointMethodActivity extends BaseWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Called before setup, so isStartLoad is already false and the first load waits for the
        // new token from receiveLoginResponse.
        preGetNewTokenAuthRequest();
		super.onCreate(savedInstanceState);
		mBtnClose.setVisibility(View.GONE);
		mImgBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected String getWebTitle() {
		return getString(R.string.purcharse_method_title);
	}

	@Override
	protected String getWebUrl() {
		return "https://webapp.example/purchase.php?token=";
	}
}
