/*
 * Shows the FAQ page under a fixed title, hiding the close button and showing the back image; both
 * views must be bound by the time super.onCreate returns.
 */
package com.renvalin.fateyandroid.activity.about;

import android.os.Bundle;
import android.view.View;

public class FaqActivity extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBtnClose.setVisibility(View.GONE);
        mImgBack.setVisibility(View.VISIBLE);
    }

	@Override
	protected String getWebTitle() {
		return "よくある質問";
	}

	@Override
	protected String getWebUrl() {
		return "https://webapp.example/faq.php?token=";
	}
}
