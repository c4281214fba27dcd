/*
 * Opens pages reached from the my-page tab and checks what each one shows, using a local API
 * server on port 8089 that each test starts and stops. openFromMyPage is the shared path: switch
 * to the tab, wait until the row is shown, tap it, then build the activity whose start intent the
 * app issued. The take-over page is checked against the stored login pair, the clipboard and a
 * real login. The tutorial is checked by paging through to its end. The FAQ and terms pages are
 * checked by the URL their WebView loaded with the member's token.
 */
package com.renvalin.fateyandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.renvalin.fateyandroid.BootApp;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.about.TutorialActivity;
import com.renvalin.fateyandroid.data.prefs.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubs.apiserver.ApiServer;

/** The pages of the my-page menu that need no server call of their own: take-over info, tutorial, web pages. */
@RunWith(RobolectricTestRunner.class)
public class MyMenuPagesTest {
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

    /** Taps a row of the my-page tab and starts the activity it opens. */
    private static Activity openFromMyPage(MainActivity main, int row) throws Exception {
        BootApp.settle(); // taps closer than 450 ms are dropped
        main.findViewById(R.id.rlBottomBarMyPage).performClick();
        // The tab's rows are laid out only after the switch, so this waits up to 40 settles for
        // the chosen row to be shown.
        for (int i = 0; i < 40 && !main.findViewById(row).isShown(); i++) {
            BootApp.settle();
        }
        main.findViewById(row).performClick();
        Intent next = null;
        // This allows up to 10 settles for the tapped row to start an activity; if none starts,
        // next stays null.
        for (int i = 0; i < 10 && next == null; i++) {
            next = BootApp.settle();
        }
        return BootApp.open(next);
    }

    @Test
    public void accountTakeOverShowsAndCopiesTheStoredIdAndPass() throws Exception {
        MainActivity main = BootApp.loggedIn("det04", "pass04");
        Activity page = openFromMyPage(main, R.id.account_take_over);
        // The page shows the very id and pass the member logged in with, as stored on the device.
        assertEquals("det04", ((TextView) page.findViewById(R.id.tv_login_id)).getText().toString());
        assertEquals("pass04", ((TextView) page.findViewById(R.id.tv_login_pass)).getText().toString());

        page.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied clip joins both values in one labeled line, in the format the assertion
        // spells out.
        assertEquals("ユーザーID:det04,パスワード:pass04", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // After copying, the most recent dialog has to be the copy confirmation.
        assertEquals("コピーしました",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());

        // Logging in at the server with the shown pair proves they are working credentials. The
        // uid it returns must equal the user id stored on the device.
        JsonObject auth = BootApp.api("POST", "auth", "loginid=det04&loginpass=pass04&gender=m");
        assertEquals("the shown id and pass log in at the server", 0, auth.getAsJsonObject("meta").get("code").getAsInt());
        assertEquals((long) Prefs.getInstance(page).getUserId(), auth.getAsJsonObject("data").get("uid").getAsLong());
    }

    @Test
    public void tutorialPagesThroughAndClosesWithoutRegistering() throws Exception {
        MainActivity main = BootApp.loggedIn("det32", "pass32");
        TutorialActivity tutorial = (TutorialActivity) openFromMyPage(main, R.id.fatey_tutorial);
        ViewPager pager = tutorial.findViewById(R.id.vp_tutorial);
        // The count is fixed at six, and the loop below taps next exactly once per page.
        assertEquals(6, pager.getAdapter().getCount());
        for (int page = 0; page < 6; page++) {
            // Each tap on next has to move the pager on by exactly one page, so the current item
            // equals the loop index.
            assertEquals(page, pager.getCurrentItem());
            View shown = null;
            // This polls up to 20 settles until the current page's fragment has a view that is
            // shown. Only then are its text and next button looked up.
            for (int i = 0; i < 20 && (shown == null || !shown.isShown()); i++) {
                BootApp.settle();
                shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
            }
            assertTrue(((TextView) shown.findViewById(R.id.tv_content)).getText().length() > 0);
            // On the sixth page this tap does not advance the pager; it finishes the tutorial,
            // which the assertion after the loop checks.
            shown.findViewById(R.id.tv_next).performClick();
        }
        assertTrue("the last page's next closes the tutorial", tutorial.isFinishing());
        // getNextStartedActivity gives null when nothing was started, so a member who finishes the
        // tutorial is not sent to registration.
        assertNull("no register form for a member", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void faqAndTermsPagesOpenWithTheMembersToken() throws Exception {
        MainActivity main = BootApp.loggedIn("det33", "pass33");
        String token = Prefs.getInstance(main).getAccessToken();
        Activity faq = openFromMyPage(main, R.id.asked_questions);
        assertEquals("よくある質問", ((TextView) faq.findViewById(R.id.txt_title)).getText().toString());
        // The page's WebView loads its URL with the member's current access token added as a query
        // parameter.
        assertEquals("https://webapp.example/faq.php?token=" + token,
                Shadows.shadowOf((WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl());

        // The terms page is reached through the same tab path as the FAQ page, starting again from
        // the main screen.
        Activity terms = openFromMyPage(main, R.id.terms_of_service);
        assertEquals("利用規約", ((TextView) terms.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("https://service.example/kiyaku.php?token=" + token,
                Shadows.shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        // The server accepting the same token shows that the pages were given a live one.
        assertEquals("the server takes the pages' token", 0,
                BootApp.api("GET", "me?token=" + token, null).getAsJsonObject("meta").get("code").getAsInt());
    }
}
