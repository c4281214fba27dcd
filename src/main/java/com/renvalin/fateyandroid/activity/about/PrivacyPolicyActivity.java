/*
 * Supplies the shared web view screen with the privacy policy's fixed page title and the address
 * of the page it loads.
 */
package com.renvalin.fateyandroid.activity.about;

public class PrivacyPolicyActivity extends BaseWebViewActivity {
    @Override
    protected String getWebTitle() {
        return "\u30d7\u30e9\u30a4\u30d0\u30b7\u30fc\u30dd\u30ea\u30b7\u30fc";
    }

    @Override
    protected String getWebUrl() {
        return "https://service.example/privacy.php?token=";
    }
}
