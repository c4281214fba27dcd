/*
 * Shows a page under a fixed title; the base class appends the access token to the URL from
 * getWebUrl.
 */
package com.renvalin.fateyandroid.activity.about;

public class NewLinkActivity extends BaseWebViewActivity {

    @Override
    protected String getWebTitle() {
        return "New Link";
    }

    @Override
    protected String getWebUrl() {
        return "https://webapp.example/privacy.php?token=";
    }
}
