/*
 * Robolectric tests check the two ways to buy points against an ApiServer started before each test
 * and stopped after it. My page's add-points button opens a web view loaded with the member's
 * access token. The web view client turns the page's app link into a start of
 * BuyPointPageActivity, whose tier lists are compared with the server's point settings. The
 * helpers settle the app for a bounded number of rounds rather than asserting, so a step that
 * never happens shows up in the next assertion.
 */
package com.renvalin.fateyandroid.activity.menu;

import static com.renvalin.fateyandroid.BootApp.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.BootApp;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.data.prefs.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.text.NumberFormat;
import java.util.Locale;

import stubs.apiserver.ApiServer;

/** Buying points: the card purchase page and the in-app tiers against the unpaid billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BuyPointTest {
    /**
     * Prefix of the card purchase page's address; the member's token is appended to it.
     */
    private static final String CARD_PAGE = "https://webapp.example/purchase.php?token=";
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(8089);
        BootApp.startHost();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the app until it starts another activity. */
    private static Intent next() throws Exception {
        // Returns null when nothing was started within 20 settles; callers then fail on the null
        // intent.
        Intent next = null;
        for (int i = 0; i < 20 && next == null; i++) {
            next = BootApp.settle();
        }
        return next;
    }

    /** The my-page tab, once its "add points" button shows. */
    private static void myPage(MainActivity main) throws Exception {
        BootApp.settle(); // taps closer than 450 ms are dropped
        main.findViewById(R.id.rlBottomBarMyPage).performClick();
        // Up to 40 settles until the add-points button shows.
        for (int i = 0; i < 40 && !main.findViewById(R.id.tv_add_point).isShown(); i++) {
            BootApp.settle();
        }
    }

    /** My page's "add points": the card purchase page, once its web page loads. */
    private static WebView cardPage(MainActivity main) throws Exception {
        main.findViewById(R.id.tv_add_point).performClick();
        WebView web = BootApp.open(next()).findViewById(R.id.webview);
        // Waits until the web view has been given a page to load.
        for (int i = 0; i < 20 && Shadows.shadowOf(web).getLastLoadedUrl() == null; i++) {
            BootApp.settle();
        }
        return web;
    }

    /** The page's link to the in-app purchase, as the web view hands it to the app. */
    private static Intent purchaseLink(WebView web) throws Exception {
        // Calls the web view client as the page would when following its in-app purchase link, so
        // the intent it starts can be read.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fatey://purchase");
        return next();
    }

    @Test
    public void cardPageOpensWithAFreshTokenAndLinksToThePointPage() throws Exception {
        MainActivity main = BootApp.loggedIn("det22", "pass22");
        Prefs prefs = Prefs.getInstance(main);
        myPage(main);
        // Stores a token that is no longer current before the page opens; the page's address must
        // carry a token other than this one.
        prefs.setAccessToken("expired22"); // the page must not use a token the server may have dropped
        WebView web = cardPage(main);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertEquals(CARD_PAGE + prefs.getAccessToken(), url);
        assertNotEquals(CARD_PAGE + "expired22", url);
        // Meta code 0 means the server accepts the token the page was opened with.
        assertEquals("the server takes the page's token", 0,
                BootApp.api("GET", "me?token=" + prefs.getAccessToken(), null).getAsJsonObject("meta").get("code").getAsInt());

        assertEquals(BuyPointPageActivity.class.getName(), purchaseLink(web).getComponent().getClassName());
    }

    @Test
    public void inAppPurchaseListsTheTiersAndUnpaidCreditsNoPoints() throws Exception {
        MainActivity main = BootApp.loggedIn("det21", "pass21");
        String token = Prefs.getInstance(main).getAccessToken();
        int points = me(token).get("point").getAsInt();
        myPage(main);
        Activity page = BootApp.open(purchaseLink(cardPage(main)));
        // The tiers are split over two lists, so both are counted together below.
        RecyclerView tiers = page.findViewById(R.id.rvPointTier), others = page.findViewById(R.id.rvPointTier2);
        for (int i = 0; i < 20 && tiers.findViewHolderForAdapterPosition(0) == null; i++) {
            BootApp.settle();
        }
        // The number of entries in the server's data.amount object, one per tier it sells.
        int served = BootApp.api("GET", "settings/point?payway=w&os=2&token=" + token, null).getAsJsonObject("data").getAsJsonObject("amount").size();
        assertEquals("every tier the server sells is listed", served,
                tiers.getAdapter().getItemCount() + others.getAdapter().getItemCount());
        // Current points with Japanese digit grouping and "pt": 12345 points show as "12,345pt".
        assertEquals(NumberFormat.getNumberInstance(Locale.JAPAN).format(points) + "pt", ((TextView) page.findViewById(R.id.tv_current_point)).getText().toString());

        // The latest dialog before the tap, so the loop below can notice a new one appearing.
        Dialog before = ShadowDialog.getLatestDialog();
        tiers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btBuyPoint).performClick();
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == before; i++) {
            BootApp.settle();
        }
        // Buying the first tier fails and the app shows the purchase-failed message.
        assertEquals("購入に失敗しました。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogContent)).getText().toString());
        // The failed purchase leaves the server's point count unchanged.
        assertEquals("no points are credited", points,
                me(token).get("point").getAsInt());
    }
}
