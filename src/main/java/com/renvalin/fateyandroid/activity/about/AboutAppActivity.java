/*
 * Shows a fixed-title web page that the base class loads with the stored access token appended to
 * its URL.
 */
package com.renvalin.fateyandroid.activity.about;

public class AboutAppActivity extends BaseWebViewActivity {

	@Override
	protected String getWebTitle() {
		return "特定商取引に基づく表記";
	}

	@Override
	protected String getWebUrl() {
		return "https://webapp.example/hyouki.php?token=";
	}
}
