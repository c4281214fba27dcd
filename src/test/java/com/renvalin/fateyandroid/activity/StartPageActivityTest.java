/*
 * Starts the app from its first screen against a local API server on port 8089 and follows where
 * startup leads. A new install registers, stored credentials log in, and refused ones stay on the
 * start page. Update, maintenance and login-error notices sent by the server are answered.
 * Credentials and tokens are arranged in Prefs before the start page is built. Outcomes are judged
 * by the intent the app starts next, the dialogs it shows, and whether the server accepts the
 * stored token. The next, notice and updateDialog helpers run BootApp.settle until something
 * appears or a bounded count runs out.
 */
package com.renvalin.fateyandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.BootApp;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.register.RegisterActivity;
import com.renvalin.fateyandroid.custom.view.DialogBuilder;
import com.renvalin.fateyandroid.data.prefs.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import stubs.apiserver.ApiServer;

/** Starting the app from the launcher against the stand-in API server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {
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

    /** The female list tab lists the performers the server holds. */
    private static void assertFemaleListShown(MainActivity main) throws Exception {
        // The list is found through BootApp, and the check needs at least one row from the server
        // and a visible list.
        RecyclerView list = BootApp.femaleList(main);
        assertNotNull(list);
        assertTrue("the performers the server holds are listed", list.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void firstStartRegistersAndOpensTheFemaleList() throws Exception {
        Prefs prefs = Prefs.getInstance(RuntimeEnvironment.getApplication());
        // Nothing is stored in Prefs yet, so this start has to register an account before the main
        // screen opens.
        MainActivity main = BootApp.untilMainScreen(Robolectric.buildActivity(StartPageActivity.class).setup().get());
        assertNotNull("the new account is stored", prefs.getLoginId());
        assertNotNull(prefs.getAccessToken());
        assertFemaleListShown(main);
    }

    @Test
    public void storedAccountLogsInAndOpensTheFemaleList() throws Exception {
        // The account is created at the server first, so the pair written to Prefs next is one the
        // server accepts.
        BootApp.register("taro01", "secret01");
        Prefs prefs = Prefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setLoginId("taro01");
        prefs.setLoginPass("secret01");

        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        Intent next = null;
        // Up to 40 settles are allowed for the start page to launch its next activity.
        for (int i = 0; i < 40 && next == null; i++) {
            next = BootApp.settle();
        }
        assertNotNull("the start page opens the main screen at once", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull("the server's token is stored", prefs.getAccessToken());
        // Building MainActivity from the returned intent gives the screen the same extras the
        // start page passed.
        assertFemaleListShown(Robolectric.buildActivity(MainActivity.class, next).setup().get());
    }

    @Test
    public void refusedStoredLoginStaysOnTheStartPage() throws Exception {
        Prefs prefs = Prefs.getInstance(RuntimeEnvironment.getApplication());
        // No account with this id exists, so the server refuses the stored login.
        prefs.setLoginId("nobody");
        prefs.setLoginPass("wrong");

        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        Intent next = null;
        // Only 10 settles are allowed here; a null after all of them is taken to mean no main
        // screen is coming.
        for (int i = 0; i < 10 && next == null; i++) {
            next = BootApp.settle();
        }
        assertNull("no main screen without a login", next);
        assertNull(prefs.getAccessToken());
        // The start page stays open for the user to register or log in by hand.
        assertTrue(!start.isFinishing());
    }

    /** Runs the app until it starts another activity; null when it starts none. */
    private static Intent next() throws Exception {
        Intent next = null;
        // This returns the first intent started within 40 settles, or null.
        for (int i = 0; i < 40 && next == null; i++) {
            next = BootApp.settle();
        }
        return next;
    }

    /** The view of the notice dialog the activity shows, once it shows. */
    private static View notice(FragmentActivity activity) throws Exception {
        for (int i = 0; i < 40; i++) {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // The dialog fragment counts only once its view exists, so the caller can read its
                // message directly.
                if (f instanceof DialogBuilder.NoticeDialog && f.getView() != null) {
                    return f.getView();
                }
            }
            BootApp.settle();
        }
        // After 40 settles with no notice this returns null, and callers assert on that.
        return null;
    }

    /** The update dialog of a stored account's start, once it shows. */
    private static Dialog updateDialog(String loginId) throws Exception {
        // The password is derived from the id; for example, det34a registers with passdet34a, and
        // the same pair is stored below.
        BootApp.register(loginId, "pass" + loginId);
        Prefs prefs = Prefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setLoginId(loginId);
        prefs.setLoginPass("pass" + loginId);
        // The built activity is not kept, because only the dialog it shows is examined.
        Robolectric.buildActivity(StartPageActivity.class).setup();
        for (int i = 0; i < 40 && ShadowDialog.getLatestDialog() == null; i++) {
            // Every settle while the dialog is awaited must start nothing; a main screen here
            // would mean the update check was skipped.
            assertNull("no main screen before the update is answered", BootApp.settle());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("アップデート", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        TextView update = dialog.findViewById(R.id.btn_end);
        assertEquals("アップデート", update.getText().toString());
        // The update button is told apart from the other button by its text color.
        assertEquals("the update button is the highlighted one", Color.parseColor("#4A90E2"), update.getCurrentTextColor());
        return dialog;
    }

    @Test
    public void optionalUpdateCanWaitAndTheStartGoesOn() throws Exception {
        // With 2 as the second argument, the dialog offers a later button that lets startup go on
        // to the main screen.
        server.latestVersion("2.3.0", 2);
        Dialog dialog = updateDialog("det34a");
        TextView later = dialog.findViewById(R.id.btn_start);
        assertEquals("あとで", later.getText().toString());
        later.performClick();
        Intent next = next();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void forcedUpdateOnlyOffersTheDownload() throws Exception {
        // With 1, the later button is hidden and only the download remains.
        server.latestVersion("2.3.0", 1);
        Dialog dialog = updateDialog("det34b");
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_start).getVisibility());
        dialog.findViewById(R.id.btn_end).performClick();
        Intent next = next();
        // The download button starts a view intent for the package URL the server announced.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://downloads.example/app.apk", next.getDataString());
    }

    @Test
    public void logInFromAlreadyHaveAnAccountAfterAWrongPassword() throws Exception {
        BootApp.register("det03", "pass03");
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        View have = null;
        // This waits until the already-have-an-account link is shown before tapping it.
        for (int i = 0; i < 40 && (have == null || !have.isShown()); i++) {
            BootApp.settle();
            have = start.findViewById(R.id.tvAlreadyHaveAccount2);
        }
        BootApp.settle(); // the start page drops taps closer than 450 ms
        have.performClick();
        RegisterActivity login = (RegisterActivity) BootApp.open(next());
        BootApp.settle();
        ((EditText) login.findViewById(R.id.etLoginId)).setText("det03");
        ((EditText) login.findViewById(R.id.etLoginPass)).setText("wrong03");
        // The current latest dialog is kept so that a newly shown refusal can be spotted by
        // identity.
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.btnLogin).performClick();
        // This waits for a new dialog, and each settle meanwhile must start nothing.
        for (int i = 0; i < 40 && ShadowDialog.getLatestDialog() == before; i++) {
            assertNull("no main screen with a wrong password", BootApp.settle());
        }
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("IDかパスワードが違います", ((TextView) refused.findViewById(R.id.tvDialogContent)).getText().toString());
        // Dismissing the refusal returns to the form, so the same screen can retry with the right
        // password.
        refused.findViewById(R.id.btDialogOk).performClick();

        ((EditText) login.findViewById(R.id.etLoginPass)).setText("pass03");
        login.findViewById(R.id.btnLogin).performClick();
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Prefs prefs = Prefs.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("det03", prefs.getLoginId());
        // The stored token and user id must both match what the server reports for that token.
        JsonObject me = BootApp.api("GET", "me?token=" + prefs.getAccessToken(), null);
        assertEquals("the server takes the stored token", 0, me.getAsJsonObject("meta").get("code").getAsInt());
        assertEquals((long) prefs.getUserId(), me.getAsJsonObject("data").get("uid").getAsLong());
    }

    @Test
    public void rejectedTokenIsRenewedAndTheCallRepeated() throws Exception {
        MainActivity main = BootApp.loggedIn("det05", "pass05");
        BootApp.settle(); // the main screen's start-up calls are answered
        Prefs prefs = Prefs.getInstance(RuntimeEnvironment.getApplication());
        // The handle changes at the server first, so seeing it on screen proves that a call
        // reached the server after the token was renewed.
        BootApp.api("PUT", "me", "token=" + prefs.getAccessToken() + "&handle=jiro"); // a change the next call shows
        // The stored token is replaced with one the server rejects; the app has to log in again
        // with the stored pair and repeat the call.
        prefs.setAccessToken("expired05");
        main.findViewById(R.id.rlBottomBarMyPage).performClick();
        TextView name = main.findViewById(R.id.tv_user_name);
        // This polls up to 40 settles until the my-page name shows the handle that was changed at
        // the server.
        for (int i = 0; i < 40 && !"jiro".contentEquals(name.getText()); i++) {
            BootApp.settle();
        }
        assertEquals("the repeated call shows the member", "jiro", name.getText().toString());
        // The renewed token has to be a different, working one, as the server check below
        // confirms.
        assertTrue(!"expired05".equals(prefs.getAccessToken()));
        assertEquals(0, BootApp.api("GET", "me?token=" + prefs.getAccessToken(), null).getAsJsonObject("meta").get("code").getAsInt());
    }

    @Test
    public void maintenanceAtStartShowsTheNotice() throws Exception {
        // While maintenance is set, the server answers startup with this message.
        server.maintenance("ただいまメンテナンス中です");
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        View notice = notice(start);
        assertNotNull("the maintenance notice shows", notice);
        assertEquals("ただいまメンテナンス中です", ((TextView) notice.findViewById(R.id.tv_message)).getText().toString());
        // During maintenance no activity is started and no token is stored.
        assertNull(BootApp.settle());
        assertNull(Prefs.getInstance(RuntimeEnvironment.getApplication()).getAccessToken());
    }

    @Test
    public void supportMailOnALoginErrorNamesTheLoginId() throws Exception {
        BootApp.loggedIn("det35", "pass35");
        Prefs prefs = Prefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setHandle("taro"); // as the registration on this device left it
        // The password changes at the server, so the pair stored on this device is refused at the
        // next start.
        BootApp.api("PUT", "account/pass", "token=" + prefs.getAccessToken() + "&pass=other35"); // changed on another device
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        View notice = notice(start);
        assertEquals("ログインIDまたはパスワードが違います", ((TextView) notice.findViewById(R.id.tv_message)).getText().toString());
        notice.findViewById(R.id.btn_ok).performClick();
        // next gives a chooser intent; the mail intent it wraps is read from EXTRA_INTENT.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto data is decoded so the subject and body can be compared as plain text.
        String text = Uri.decode(mail.getDataString());
        assertTrue(text, text.startsWith("mailto:support@mail.example?subject=お問い合わせ&body="));
        // The body names the stored user id, the login id and the handle left in Prefs, one per
        // line in that order.
        assertTrue(text, text.contains("ID: " + prefs.getUserId() + "\nログインID: det35\nニックネーム: taro\n"));
    }
}
