/*
 * Checks push handling under Robolectric against a stub API server on port 8089. The push settings
 * screen, reached from my page, writes the member's choice to the server. The Firebase messaging
 * service registers the device token at login and turns data pushes into notifications. Tapping
 * one restarts the app at the sender's talk room. Pushes are built by hand with
 * RemoteMessage.Builder and fed straight to the service, and the server is asked directly what the
 * app sent.
 */
package com.renvalin.fateyandroid.notification;

import static com.renvalin.fateyandroid.BootApp.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.renvalin.fateyandroid.BootApp;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.activity.PushSettingActivity;
import com.renvalin.fateyandroid.activity.StartPageActivity;
import com.renvalin.fateyandroid.activity.TalkRoomActivity;
import com.renvalin.fateyandroid.data.prefs.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stubs.apiserver.ApiServer;

/** Push settings from my page, and the device's push registration and a message push's notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * One stub server per test; its deviceToken reports the token the app registered for a login
     * id.
     */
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

    @Test
    public void pushSettingsShowTheDefaultsAndSaveAChange() throws Exception {
        MainActivity main = BootApp.loggedIn("psh01", "secret01");
        main.findViewById(R.id.rlBottomBarMyPage).performClick();
        // My page loads after the tap, so up to 20 settle rounds wait for its push settings row to
        // exist.
        for (int i = 0; i < 20 && main.findViewById(R.id.push_notification_settings) == null; i++) {
            BootApp.settle();
        }
        main.findViewById(R.id.push_notification_settings).performClick();
        // settle returns the intent the row started, which is checked to name the push settings
        // screen before that screen is built.
        Intent next = BootApp.settle();
        assertEquals(PushSettingActivity.class.getName(), next.getComponent().getClassName());
        PushSettingActivity settings = (PushSettingActivity) BootApp.open(next);
        BootApp.settle();
        CheckBox fromApp = settings.findViewById(R.id.cbMessageFromApp);
        CheckBox fromFemales = settings.findViewById(R.id.cbMessageFromFemales);
        assertTrue("both pushes are on for a new member", fromApp.isChecked() && fromFemales.isChecked());

        // Tapping this row toggles the performers' push box, the only change the save sends.
        settings.findViewById(R.id.rlMessageFromFemales).performClick();
        settings.findViewById(R.id.btn_save).performClick();
        BootApp.settle();

        // The outcome of the save is read from the most recent dialog's message.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals(settings.getString(R.string.update_message_success), message.getText().toString());
        JsonObject notification = me(Prefs.getInstance(settings).getAccessToken()).getAsJsonObject("notification");
        // After the change, the server must hold memmail_rcv 2 and magmail_rcv 4.
        assertEquals("the performers' pushes are off at the server", 2, notification.get("memmail_rcv").getAsInt());
        assertEquals(4, notification.get("magmail_rcv").getAsInt());
    }

    @Test
    public void deviceIsRegisteredAndAMessagePushOpensItsTalkRoom() throws Exception {
        // The service is built and created directly. onNewToken runs before any login, so the
        // token has to be kept until a member logs in and can be registered.
        FTFirebaseMessagingService fcm = Robolectric.buildService(FTFirebaseMessagingService.class).create().get();
        fcm.onNewToken("fcm-token-psh02");
        BootApp.loggedIn("psh02", "secret02");
        // Registration reaches the server some time after the login, so up to 20 settle rounds
        // wait for it.
        for (int i = 0; i < 20 && server.deviceToken("psh02") == null; i++) {
            BootApp.settle();
        }
        assertEquals("the device's push token is registered", "fcm-token-psh02", server.deviceToken("psh02"));

        // A data-only push. Its alert must become the notification title and its message the text,
        // while uid and url point at the sender.
        fcm.onMessageReceived(new RemoteMessage.Builder("fatey@fcm.googleapis.com").setData(Map.of(
                "kind", "2", "uid", "1001", "url", "fatey://specific_chat?id=1001", "event", "message",
                "alert", "みゆさんからメッセージ", "message", "こんにちは")).build());
        BootApp.settle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("みゆさんからメッセージ", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("こんにちは", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // This notification is kept so its tap can be replayed after the other pushes have shown.
        Notification hers = shown.get(0);

        // a push with a title alone is shown too
        fcm.onMessageReceived(new RemoteMessage.Builder("fatey@fcm.googleapis.com").setData(Map.of(
                "kind", "2", "uid", "1002", "url", "fatey://specific_chat?id=1002", "event", "message",
                "alert", "あおいさんから写真が届きました")).build());
        BootApp.settle();
        assertTrue(Shadows.shadowOf(nm).getAllNotifications().stream().anyMatch(n ->
                "あおいさんから写真が届きました".equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())));

        // a push of another kind, with no link, is shown too
        fcm.onMessageReceived(new RemoteMessage.Builder("fatey@fcm.googleapis.com").setData(Map.of(
                "kind", "1", "alert", "運営からのお知らせ", "message", "新しいお知らせがあります")).build());
        BootApp.settle();
        assertTrue(Shadows.shadowOf(nm).getAllNotifications().stream().anyMatch(n ->
                "運営からのお知らせ".equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())));

        // Sending the content intent stands for the user tapping the notification. The app must
        // start again at StartPageActivity instead of going straight to the talk room.
        hers.contentIntent.send();
        Intent start = BootApp.settle();
        assertEquals("the app is started anew", StartPageActivity.class.getName(), start.getComponent().getClassName());
        BootApp.untilMainScreen(BootApp.open(start));
        Intent talk = null;
        // Up to 10 settle rounds, keeping the latest started intent, until one names
        // TalkRoomActivity.
        for (int i = 0; i < 10 && (talk == null || !TalkRoomActivity.class.getName().equals(talk.getComponent().getClassName())); i++) {
            talk = BootApp.settle();
        }
        assertNotNull(talk);
        assertEquals("her talk room opens", TalkRoomActivity.class.getName(), talk.getComponent().getClassName());
        // The talk room must receive the push's uid, 1001, as a long extra.
        assertEquals(1001L, talk.getLongExtra("uid", 0));
    }
}
