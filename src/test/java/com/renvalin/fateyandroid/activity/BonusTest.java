/*
 * Drives the main screen's start-up bonus chain end to end against a stub API server, checking
 * both the screen and the server's records. Each test logs a member in through BootApp, then taps
 * through the favorite wizard, login bonus, special-point campaign, SMS verification or event
 * dialog. Each test starts its own server on port 8089 before the host and stops it afterwards.
 * Dialogs and screens appear only after queued work runs, so most steps poll BootApp.settle() a
 * fixed number of times (20 or 30) and then assert, and a step that never arrives fails on that
 * assertion's message.
 */
package com.renvalin.fateyandroid.activity;

import static com.renvalin.fateyandroid.BootApp.started;
import static com.renvalin.fateyandroid.BootApp.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.renvalin.fateyandroid.BootApp;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.view.DialogEventApp;
import com.renvalin.fateyandroid.custom.view.DialogLoginBonus;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.data.prefs.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.apiserver.ApiServer;

/** The start-up bonuses of the main screen: favorite wizard, login bonus, special points, SMS points, app event. */
@RunWith(RobolectricTestRunner.class)
public class BonusTest {
    private ApiServer server;

    /**
     * The server is started before the host, since each test's login and its point and footprint
     * checks go to it.
     */
    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(8089);
        BootApp.startHost();
    }

    /**
     * Stopping the server after every test frees port 8089 for the next test's server.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    /** Each card the member swipes away to the left leaves his footprint with her, the last one too. */
    @Test
    public void wizardFootprintsReachTheServerToTheLastCard() throws Exception {
        MainActivity main = BootApp.loggedIn("bon04", "secret04");
        String token = Prefs.getInstance(main).getAccessToken();
        // The card list is read from the wizard intent's extra before the activity opens, so the
        // uid of the last card is known for the check at the end.
        java.util.ArrayList<MemberData> cards = BootApp.wizard.getParcelableArrayListExtra("female_list");
        FavoriteWizardActivity wizard = (FavoriteWizardActivity) BootApp.open(BootApp.wizard);
        BootApp.settle();
        for (int i = 0; i < cards.size(); i++) {
            wizard.swipeLeft();
            for (int k = 0; k < 5; k++) { // the card flies off
                // Five steps of 100 ms of main-looper time plus 20 ms of real time per card let
                // the fly-off finish before the next swipe.
                Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(20);
            }
        }
        BootApp.settle();
        // The member's own footprints are fetched with limit=100 so every card's footprint fits in
        // one page, and the check looks for the last card's uid in the raw JSON text.
        String mine = BootApp.api("GET", "trackers?category=me_tracker&browsing=1&limit=100&token=" + token, null).toString();
        assertTrue("her footprint from the last card", mine.contains("\"uid\":" + cards.get(cards.size() - 1).getUid()));
    }

    /** A new member (billing 0) meets the day's favorite wizard, then the login bonus and the 30-minute campaign. */
    @Test
    public void newMemberMeetsWizardLoginBonusAndSpecialPointsOncePerDay() throws Exception {
        MainActivity main = BootApp.loggedIn("bon01", "secret01");
        String token = Prefs.getInstance(main).getAccessToken();
        Intent wizardIntent = BootApp.wizard;
        assertNotNull("the favorite wizard opens with the new performers", wizardIntent);
        assertFalse(wizardIntent.getParcelableArrayListExtra("female_list").isEmpty());
        FavoriteWizardActivity wizard = (FavoriteWizardActivity) BootApp.open(wizardIntent);
        BootApp.settle();
        // Skip, then close the wizard's popup; the loop below waits up to 20 settles for the login
        // bonus in the support fragment manager.
        wizard.findViewById(R.id.btSkip).performClick();
        BootApp.settle();
        wizard.findViewById(R.id.btPopupClose).performClick();
        DialogFragment bonus = null;
        for (int i = 0; i < 20 && bonus == null; i++) {
            BootApp.settle();
            bonus = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(DialogLoginBonus.TAG);
        }
        assertTrue(wizard.isFinishing());
        // The view tagged Blurry is the overlay under the wizard; null means it was removed when
        // the wizard closed.
        assertNull("the blur under the wizard is gone", main.findViewById(R.id.rlBoundMainLayout).findViewWithTag("Blurry"));
        assertNotNull("the login bonus follows the wizard", bonus);
        bonus.requireView().findViewById(R.id.btnReceive).performClick();
        // The campaign dialog is a platform android.app fragment, so it is looked up through
        // getFragmentManager(), not the support manager that holds the login bonus.
        android.app.DialogFragment special = null;
        for (int i = 0; i < 20 && special == null; i++) {
            BootApp.settle();
            special = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("SPECIAL_POINT_DIALOG");
        }
        assertNotNull("the special-point campaign shows", special);
        // The cancel label must be the 30-minute variant of the not-now text.
        assertEquals(main.getString(R.string.buy_point_not_now_with_30m),
                ((TextView) special.getView().findViewById(R.id.tv_cancel)).getText().toString());
        special.getView().findViewById(R.id.tv_cancel).performClick();
        BootApp.settle();
        // Cancelling removes the campaign dialog, after which the bottom alert reports the login
        // bonus.
        assertFalse(special.isAdded());
        assertEquals("ログインボーナス 10pt獲得！", ((TextView) main.findViewById(R.id.tvBottomAlertMessage)).getText().toString());
        // 310 is 300 plus the 10 pt that the alert above reports.
        assertEquals("the bonus is credited at the server", 310, me(token).get("point").getAsInt());

        // the same day, the next start shows the notices instead of the wizard
        MainActivity again = BootApp.untilMainScreen(Robolectric.buildActivity(StartPageActivity.class).setup().get());
        View popup = again.findViewById(R.id.rlInformationPopup);
        // While this waits up to 20 settles for the notices popup, no intent that a settle returns
        // may start the wizard; a null intent means nothing was started.
        for (int i = 0; i < 20 && !popup.isShown(); i++) {
            Intent next = BootApp.settle();
            assertTrue("no second wizard today", next == null || !next.getComponent().getClassName().equals(FavoriteWizardActivity.class.getName()));
        }
        assertTrue(popup.isShown());
    }

    /** The 30-minute offer runs out while the member is away from the app: it closes, and the app goes on. */
    @Test
    public void specialPointOfferRunningOutWhileAwayCloses() throws Exception {
        MainActivity main = BootApp.loggedIn("bon02", "secret02");
        // Same path as the previous test up to the campaign: skip and close the wizard, then
        // accept the login bonus inside the polling loop.
        FavoriteWizardActivity wizard = (FavoriteWizardActivity) BootApp.open(BootApp.wizard);
        BootApp.settle();
        wizard.findViewById(R.id.btSkip).performClick();
        BootApp.settle();
        wizard.findViewById(R.id.btPopupClose).performClick();
        android.app.DialogFragment special = null;
        for (int i = 0; i < 20 && special == null; i++) {
            BootApp.settle();
            DialogFragment bonus = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(DialogLoginBonus.TAG);
            // The view check keeps the tap from landing before the dialog has created its view.
            if (bonus != null && bonus.getView() != null) bonus.requireView().findViewById(R.id.btnReceive).performClick();
            special = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("SPECIAL_POINT_DIALOG");
        }
        assertNotNull("the special-point campaign shows", special);
        BootApp.settle();
        // The offer must be visible before the member leaves, so that its later absence comes from
        // the timeout.
        assertTrue(special.getView().isShown());

        BootApp.leave(main);
        // its half hour runs out while the member is away
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(31));
        BootApp.settle();
        assertNull("the offer is over", main.getFragmentManager().findFragmentByTag("SPECIAL_POINT_DIALOG"));
        // The stored campaign value is cleared once the offer ends.
        assertEquals("", Prefs.getInstance(main).getPurchaseCampus());
    }

    /** SMS: number, the code the server logs, then the next start claims the points once. */
    @Test
    public void smsFreePointsAreCreditedOnceAtTheServer() throws Exception {
        MainActivity main = BootApp.loggedIn("sms01", "secret01");
        String token = Prefs.getInstance(main).getAccessToken();
        // The wizard must have been started here too, though this test never opens it.
        assertNotNull(BootApp.wizard);
        // the SMS link (a web page's or a banner's) reaches the running main screen (singleTask) as a new intent
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fatey://sms"));
        assertEquals(MainActivity.class.getName(), main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        // Pause, new intent, resume is the order in which the platform hands a new intent to a
        // running activity; the SMS screen it starts is picked up below.
        ins.callActivityOnPause(main);
        ins.callActivityOnNewIntent(main, link);
        ins.callActivityOnResume(main);
        FreePointSMSActivity sms = (FreePointSMSActivity) BootApp.open(started(FreePointSMSActivity.class));

        // System.out is teed into a buffer while the number is sent, because the stub server
        // prints the verification code there; the finally block restores the original stream even
        // if a click throws.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                log.write(b);
            }
        }, true));
        try {
            ((EditText) sms.findViewById(R.id.edPhoneInput)).setText("09012345678");
            sms.findViewById(R.id.confirm_sms).performClick();
            // Waits up to 20 settles for the code input to appear after the number is confirmed.
            for (int i = 0; i < 20 && sms.findViewById(R.id.edVerifyCode) == null; i++) BootApp.settle();
        } finally {
            System.setOut(out);
        }
        // The pattern finds the code printed for this phone number, and group 1 holds its digits,
        // which are typed in below.
        Matcher code = Pattern.compile("SMS to 09012345678: verification code (\\d+)").matcher(log.toString());
        assertTrue("the server logs the code", code.find());
        ((EditText) sms.findViewById(R.id.edVerifyCode)).setText(code.group(1));
        sms.findViewById(R.id.confirm_sms_next).performClick();
        // After the code is sent, this waits for the finished intro page; a second tap on
        // confirm_sms closes the screen.
        for (int i = 0; i < 20 && sms.findViewById(R.id.tvIntroFinished) == null; i++) BootApp.settle();
        sms.findViewById(R.id.confirm_sms).performClick();
        assertTrue(sms.isFinishing());
        // Verification alone credits nothing, because the points are claimed on the next start.
        assertEquals("nothing is credited before the claim", 300, me(token).get("point").getAsInt());

        // next start: notices, login bonus, then the SMS bonus in the same chain
        MainActivity again = BootApp.untilMainScreen(Robolectric.buildActivity(StartPageActivity.class).setup().get());
        for (int i = 0; i < 20 && !again.findViewById(R.id.rlInformationPopup).isShown(); i++) BootApp.settle();
        // Closing the notices lets the rest of the chain run: the login bonus dialog first, then
        // the SMS bonus.
        again.findViewById(R.id.ivInformationPopupClose).performClick();
        DialogFragment bonus = null;
        for (int i = 0; i < 20 && bonus == null; i++) {
            BootApp.settle();
            bonus = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag(DialogLoginBonus.TAG);
        }
        bonus.requireView().findViewById(R.id.btnReceive).performClick();
        TextView alert = again.findViewById(R.id.tvBottomAlertMessage);
        // The login bonus alert shows first, so this waits up to 30 settles for the alert text to
        // switch to the SMS one.
        for (int i = 0; i < 30 && !alert.getText().toString().startsWith("SMS"); i++) BootApp.settle();
        assertEquals("SMS認証ボーナス 500pt獲得！", alert.getText().toString());
        // 300 + 10 + 500 = 810: the login bonus and the SMS bonus on top of the points held
        // before.
        assertEquals("login bonus and SMS bonus are credited", 300 + 10 + 500, me(token).get("point").getAsInt());
        // A direct PUT of the same SMS claim must come back with meta code 9, and the balance
        // checked next stays at 810.
        assertEquals("a second SMS claim is refused", 9, BootApp.api("PUT", "freepts", "token=" + token + "&type=sms").getAsJsonObject("meta").get("code").getAsInt());
        assertEquals(810, me(token).get("point").getAsInt());
    }

    /** The event button of the female list opens the campaign page the server's event link names. */
    @Test
    public void appEventOpensTheEventPage() throws Exception {
        MainActivity main = BootApp.loggedIn("evt01", "secret01");
        String token = Prefs.getInstance(main).getAccessToken();
        View event = main.findViewById(R.id.imgEventApp);
        // The wait of up to 20 settles covers the event button becoming visible later than the
        // screen.
        for (int i = 0; i < 20 && !event.isShown(); i++) BootApp.settle();
        event.performClick();
        BootApp.settle();
        DialogEventApp dialog = (DialogEventApp) main.getSupportFragmentManager().findFragmentByTag(DialogEventApp.TAG);
        assertNotNull(dialog);
        // The dialog's WebView must have loaded the server's event link with the member's token
        // appended.
        assertEquals("https://webapp.example/event.php?token=" + token,
                Shadows.shadowOf((android.webkit.WebView) dialog.requireView().findViewById(R.id.webview)).getLastLoadedUrl());
        dialog.requireView().findViewById(R.id.tvOk).performClick();
        BootApp.settle();
        // tvOk must remove the dialog.
        assertFalse(dialog.isAdded());
    }
}
