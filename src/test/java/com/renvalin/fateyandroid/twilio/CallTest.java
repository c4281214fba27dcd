/*
 * Exercises calls between a member and the performer みゆ under Robolectric, against a stub API
 * server on port 8089 that also plays her side. The tests cover outgoing video and voice calls,
 * incoming calls started from a push, entering her video room from an invitation, the review after
 * a call and the call-waiting setting. Time is driven by hand: frames and clock move the paused
 * main looper's clock, and tap sleeps real time so screens accept each tap. Incoming calls pass
 * through ring and startedService, which run the pushed service as the system would. Every outcome
 * is read back through server: the member's call logs, points and talk-room messages.
 */
package com.renvalin.fateyandroid.twilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.BootApp;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.notification.FTFirebaseMessagingService;
import com.renvalin.fateyandroid.twilio.service.IncomingCallService;
import com.renvalin.fateyandroid.twilio.service.IncomingVideoService;
import com.google.firebase.messaging.RemoteMessage;
import com.twilio.video.Room;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubs.apiserver.ApiServer;

/** Calls: out (video, voice), in (from the push), into her room, the review after a call, the call-waiting setting. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * Her user id on the stub server; her side joins a video room under the identity
     * "1001-performer".
     */
    private static final long MIYU = 1001;
    /**
     * Holds one controller per service class, so a second start of the same service reaches the
     * same instance, as on a device. The map is static, hence cleared before each test.
     */
    private static final Map<Class<? extends Service>, ServiceController<? extends Service>> services = new HashMap<>();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(8089);
        BootApp.startHost();
        services.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void outgoingVideoCallTalksAndIsChargedAtTheServer() throws Exception {
        // openPerformer finds her row by handle in the female list and opens her detail screen
        // from it.
        ActivityController<FemaleDetailActivity> detail = openPerformer(BootApp.loggedIn("call01", "pass01"), "みゆ");
        Activity call = callFrom(detail.get(), R.id.tv_female_detail_video);
        View screen = call.getWindow().getDecorView();
        // Until she joins, the video screen shows its waiting layout.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutWaiting).getVisibility());

        room(call).connectRemoteParticipant(MIYU + "-performer");
        // Sixteen seconds pass after she joins. The timer may trail the clock by a second, so both
        // 00:15 and 00:16 are accepted.
        clock(16);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutCalling).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.chronometer)).getText().toString().matches("00:1[56]"));
        assertEquals("no early end-of-call alert", View.GONE, screen.findViewById(R.id.timeAlert).getVisibility());
        // With a minute or more of points left, neither the early end alert nor the remaining-time
        // label may show.
        assertEquals("no remaining-time label while a minute or more is left", View.GONE, screen.findViewById(R.id.title).getVisibility());

        // The end button only shows a confirm layout; the confirm button is what ends the call.
        tap(screen.findViewById(R.id.btnCallEnd));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.endCallLayoutVideo).getVisibility());
        tap(screen.findViewById(R.id.btnCallEndConfirmVideo));
        BootApp.settle();
        assertTrue(call.isFinishing());
        // The newest callway=1 log is this call, and its seconds must cover the 15 the timer
        // showed.
        JSONObject log = server("my/calllogs?callway=1").getJSONArray("data").getJSONObject(0);
        assertEquals("通話終了", log.getString("end_status_str"));
        assertTrue(log.getInt("seconds") >= 15);
        // 16 seconds is one started minute, 200 points at the video rate; the remaining 100 means
        // the member began with 300.
        assertEquals("one started minute of video (200 pt) is charged", 100, server("me").getJSONObject("data").getInt("point"));
    }

    @Test
    public void outgoingVoiceCallIsChargedAtTheServer() throws Exception {
        ActivityController<FemaleDetailActivity> detail = openPerformer(BootApp.loggedIn("call02", "pass02"), "みゆ");
        Activity call = callFrom(detail.get(), R.id.tv_female_detail_voice);
        View screen = call.getWindow().getDecorView();
        // No participant is connected for voice; five seconds must read 00:04 or 00:05 on the
        // timer.
        clock(5);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chronometer).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.chronometer)).getText().toString().matches("00:0[45]"));
        assertEquals("no remaining-time label while a minute or more is left", View.GONE, screen.findViewById(R.id.title).getVisibility());

        tap(screen.findViewById(R.id.btn_call_end));
        tap(screen.findViewById(R.id.btnCallEndConfirmVoice));
        BootApp.settle();
        assertTrue(call.isFinishing());
        JSONObject log = server("my/calllogs?callway=1").getJSONArray("data").getJSONObject(0);
        assertEquals(2, log.getInt("kind"));
        assertEquals("通話終了", log.getString("end_status_str"));
        // Five seconds is one started minute at 150 points, leaving 150.
        assertEquals("one started minute of voice (150 pt) is charged", 150, server("me").getJSONObject("data").getInt("point"));
    }

    @Test
    public void incomingVideoCallAcceptedShowsTheCall() throws Exception {
        BootApp.loggedIn("call03", "pass03");
        // ring(1) has her call by video, and the incoming screen must show her handle as the
        // caller.
        ActivityController<? extends Activity> call = ring(1);
        View screen = call.get().getWindow().getDecorView();
        assertEquals("みゆ", ((TextView) screen.findViewById(R.id.tv_number)).getText().toString());

        tap(screen.findViewById(R.id.btnCallAccept));
        // Accepting starts IncomingVideoService, which is run here as the system would run it.
        startedService(IncomingVideoService.class);
        Intent accepted = BootApp.settle();
        // The intent the service started is delivered to the running incoming screen through
        // newIntent.
        call.newIntent(accepted);
        BootApp.userStep(call.get());
        BootApp.settle();
        // The room is looked up only after the accept has been handled, and she joins it then.
        room(call.get()).connectRemoteParticipant(MIYU + "-performer");
        clock(3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutCalling).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layoutWaiting).getVisibility());
        // Three seconds after she joins, the timer must read 00:01 to 00:03.
        assertTrue(((TextView) screen.findViewById(R.id.chronometer)).getText().toString().matches("00:0[1-3]"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnCallEnd).getVisibility());
    }

    @Test
    public void incomingVoiceCallRejectedEndsItAtTheServer() throws Exception {
        BootApp.loggedIn("call04", "pass04");
        // ring(2) has her call by voice.
        ActivityController<? extends Activity> call = ring(2);
        View screen = call.get().getWindow().getDecorView();
        assertEquals("みゆ", ((TextView) screen.findViewById(R.id.tv_number)).getText().toString());

        tap(screen.findViewById(R.id.btnCallReject));
        // Rejecting goes through IncomingCallService, and the server must then log the call as
        // cancelled.
        startedService(IncomingCallService.class);
        BootApp.settle();
        assertTrue(call.get().isFinishing());
        JSONObject log = server("my/calllogs?callway=2").getJSONArray("data").getJSONObject(0);
        assertEquals("キャンセル", log.getString("end_status_str"));
        // The server also posts the call's end into her talk room as her message: pkind 4 with the
        // text "音声通話 キャンセル".
        JSONObject ended = server("rooms/messages?uid=" + MIYU).getJSONArray("data").getJSONObject(0);
        assertEquals("音声通話 キャンセル", ended.getString("message"));
        assertEquals("the end of her call is hers in the talk room", 4, ended.getInt("pkind"));
    }

    @Test
    public void incomingVoiceCallAcceptedIsEndedAndChargedAtTheServer() throws Exception {
        BootApp.loggedIn("call08", "pass08");
        ActivityController<? extends Activity> call = ring(2);
        View screen = call.get().getWindow().getDecorView();
        tap(screen.findViewById(R.id.btnCallAccept));
        startedService(IncomingCallService.class);
        call.newIntent(BootApp.settle());
        BootApp.userStep(call.get());
        // 72 seconds must read as 01:1x on the timer.
        clock(72);
        assertTrue(((TextView) screen.findViewById(R.id.chronometer)).getText().toString().matches("01:1\\d"));

        tap(screen.findViewById(R.id.btn_call_end));
        tap(screen.findViewById(R.id.btnCallEndConfirmVoice));
        BootApp.settle();
        JSONObject log = server("my/calllogs?callway=2").getJSONArray("data").getJSONObject(0);
        assertEquals("通話終了", log.getString("end_status_str"));
        assertTrue(log.getInt("seconds") >= 70);
        // 72 seconds spans two started minutes at 150 points each, 300 in all, leaving 0.
        assertEquals("two started minutes of voice (300 pt) are charged", 0, server("me").getJSONObject("data").getInt("point"));
        JSONObject ended = server("rooms/messages?uid=" + MIYU).getJSONArray("data").getJSONObject(0);
        // Her talk-room message carries the call's length in the timer's mm:ss form.
        assertTrue(ended.getString("message").matches("音声通話 01:1\\d"));
        assertEquals(4, ended.getInt("pkind"));
    }

    @Test
    public void incomingVoiceCallSheHangsUpIsChargedAtTheServer() throws Exception {
        BootApp.loggedIn("call09", "pass09");
        ActivityController<? extends Activity> call = ring(2);
        tap(call.get().getWindow().getDecorView().findViewById(R.id.btnCallAccept));
        startedService(IncomingCallService.class);
        call.newIntent(BootApp.settle());
        BootApp.userStep(call.get());
        clock(30);

        // hangUpByOtherSide ends the call from her side, and the incoming screen must then finish
        // without any tap.
        com.twilio.voice.Call.hangUpByOtherSide();
        BootApp.settle();
        assertTrue(call.get().isFinishing());
        JSONObject log = server("my/calllogs?callway=2").getJSONArray("data").getJSONObject(0);
        assertEquals("通話終了", log.getString("end_status_str"));
        // 30 seconds is one started minute, 150 points, leaving 150.
        assertEquals("one started minute of voice (150 pt) is charged", 150, server("me").getJSONObject("data").getInt("point"));
    }

    @Test
    public void reviewAfterAVideoCallIsListedAsGood() throws Exception {
        MainActivity main = BootApp.loggedIn("call06", "pass06");
        ActivityController<FemaleDetailActivity> detail = openPerformer(main, "みゆ");
        Activity call = callFrom(detail.get(), R.id.tv_female_detail_video);
        // The detail screen is paused while the call screen runs and resumed afterwards. The
        // review dialog is then expected on it under the tag DialogReviewVideoCall.
        detail.pause();
        room(call).connectRemoteParticipant(MIYU + "-performer");
        clock(16);
        tap(call.findViewById(R.id.btnCallEnd));
        tap(call.findViewById(R.id.btnCallEndConfirmVideo));
        BootApp.settle();

        detail.resume();
        BootApp.settle();
        Dialog review = ((androidx.fragment.app.DialogFragment) detail.get().getSupportFragmentManager()
                .findFragmentByTag("DialogReviewVideoCall")).getDialog();
        // Good is chosen, a reason is typed and sent; the server must store it as rank 1 with that
        // text.
        review.findViewById(R.id.lnGood).performClick();
        ((TextView) review.findViewById(R.id.edtReasonGood)).setText("楽しかった");
        review.findViewById(R.id.tvSendGood).performClick();
        BootApp.settle();
        JSONObject stored = server("calls/review?uid=" + MIYU).getJSONArray("data").getJSONObject(0);
        assertEquals(1, stored.getInt("rank"));
        assertEquals("楽しかった", stored.getString("rvtext"));

        // Back leaves the detail screen; her row's rating view then opens her reviews, which must
        // count one good and no bad.
        detail.get().onBackPressed();
        performerRow(main, "みゆ").findViewById(R.id.viewRating).performClick();
        Activity reviews = BootApp.open(BootApp.settle());
        BootApp.settle();
        assertEquals("1", ((TextView) reviews.findViewById(R.id.tvNumberStatusGood)).getText().toString());
        assertEquals("0", ((TextView) reviews.findViewById(R.id.tvNumberStatusBad)).getText().toString());
    }

    @Test
    public void enteringHerRoomFromTheInvitationJoinsHerVideoCall() throws Exception {
        ActivityController<FemaleDetailActivity> detail = openPerformer(BootApp.loggedIn("call05", "pass05"), "みゆ");
        // camera and microphone were allowed at an earlier call
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO);
        // The server puts an invitation to her video room into her talk room with this member.
        server.inviteToRoom(MIYU, Prefs.getInstance(RuntimeEnvironment.getApplication()).getUserId());
        tap(BootApp.onScreen(detail.get(), R.id.tv_female_detail_talk));
        Activity talk = BootApp.open(BootApp.settle());

        // The invitation bubble is found by its exact text and tapped. Closing the dialog tagged
        // "Dialog" with btnClose must then start the call screen.
        tapText(talk, R.id.tvChatBubble, "みゆさんがビデオ通話ルームに招待しています。タップして入室してください");
        ((FragmentActivity) talk).getSupportFragmentManager().findFragmentByTag("Dialog").getView()
                .findViewById(R.id.btnClose).performClick();
        Intent enter = BootApp.settle();
        assertNotNull("the call screen opens", enter);
        Activity call = BootApp.open(enter);
        BootApp.settle();
        room(call).connectRemoteParticipant(MIYU + "-performer");
        clock(3);
        View screen = call.getWindow().getDecorView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutCalling).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.chronometer)).getText().toString().matches("00:0[1-3]"));
        JSONObject log = server("my/calllogs?callway=1").getJSONArray("data").getJSONObject(0);
        // The server must log a video call, kind 1, with her uid in its profile.
        assertEquals("the server holds her video call", 1, log.getInt("kind"));
        assertEquals(MIYU, log.getJSONObject("profile").getLong("uid"));
    }

    @Test
    public void callWaitingForVideoOnlyIsSavedAtTheServer() throws Exception {
        MainActivity main = BootApp.loggedIn("call07", "pass07");
        tap(main.findViewById(R.id.rlBottomBarMyPage));
        main.findViewById(R.id.call_waiting).performClick();
        Activity waiting = BootApp.open(BootApp.settle());
        BootApp.settle();
        // One click on the video box; after saving, the server must hold tvphone 1 and voice 0.
        waiting.findViewById(R.id.cb_setting_video).performClick();
        ((TextView) waiting.findViewById(R.id.edt_taikicomment)).setText("ビデオでお話ししましょう");
        // The stand-by row opens a number picker dialog tagged call_waiting_tag; frames lets it
        // attach before its view is read.
        waiting.findViewById(R.id.rl_stand_by).performClick();
        frames();
        View picker = ((FragmentActivity) waiting).getSupportFragmentManager().findFragmentByTag("call_waiting_tag").getView();
        ((android.widget.NumberPicker) picker.findViewById(R.id.number_picker)).setValue(1);
        picker.findViewById(R.id.action_ok).performClick();
        // Update sends the setting, and success shows as the latest dialog's message.
        waiting.findViewById(R.id.btn_update).performClick();
        BootApp.settle();
        assertEquals(waiting.getString(R.string.call_waiting_setting_call_update_successfully),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        JSONObject times = server("calls/times").getJSONObject("data");
        assertEquals("video calls are taken", 1, times.getInt("tvphone"));
        assertEquals("voice calls are not", 0, times.getInt("voice"));
        assertEquals(30, times.getInt("appeal"));
    }

    /** Taps the view with that id that shows that text, once the screen shows it. */
    private static void tapText(Activity activity, int id, String text) throws Exception {
        // Each of up to 40 rounds settles the app and searches the window's view tree. The first
        // match is tapped; after 40 misses the test fails naming the text.
        for (int i = 0; i < 40; i++) {
            BootApp.settle();
            View view = find(activity.getWindow().getDecorView(), id, text);
            if (view != null) {
                tap(view);
                return;
            }
        }
        throw new AssertionError(text + " is not shown");
    }

    private static View find(View view, int id, String text) {
        // Depth-first search: a view matches only when its id, its exact text and its being shown
        // all agree. Otherwise its children are searched in order, returning the first match, or
        // null when there is none.
        if (view.getId() == id && view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * She calls the member: the server's push reaches the app's messaging service, whose incoming
     * call service opens the incoming call screen.
     */
    private ActivityController<? extends Activity> ring(int kind) throws Exception {
        // The member's id from preferences tells the server whom she calls; callMember returns the
        // push data for that call.
        long me = Prefs.getInstance(RuntimeEnvironment.getApplication()).getUserId();
        Map<String, String> push = server.callMember(MIYU, me, kind);
        // A fresh messaging service receives the push. Kind 1 must start IncomingVideoService and
        // any other kind IncomingCallService, which startedService then runs.
        Robolectric.buildService(FTFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("fatey@fcm.googleapis.com").setData(push).build());
        startedService(kind == 1 ? IncomingVideoService.class : IncomingCallService.class);
        Intent incoming = BootApp.settle();
        assertNotNull("the incoming call screen opens", incoming);
        // The incoming screen is built as TwilioMainActivity from the intent the service started;
        // setup takes it through create, start and resume.
        ActivityController<? extends Activity> call = Robolectric.buildActivity(TwilioMainActivity.class, incoming).setup();
        BootApp.settle();
        return call;
    }

    /** Runs the service of that class the app started, as the system does (one instance per class). */
    private static void startedService(Class<? extends Service> type) {
        Intent intent;
        do {
            // Started services are taken from Robolectric's queue in order, and those of other
            // classes are consumed and skipped. An empty queue fails the test naming the wanted
            // class.
            intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull(type.getSimpleName() + " is started", intent);
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        services.computeIfAbsent(type, t -> Robolectric.buildService(t, null).create()).withIntent(intent).startCommand(0, 1);
    }

    /** Waits for the female list and opens the detail screen of the performer with that name. */
    private static ActivityController<FemaleDetailActivity> openPerformer(MainActivity main, String handle) throws Exception {
        performerRow(main, handle).performClick();
        // The detail screen is built from the intent that the row tap started.
        ActivityController<FemaleDetailActivity> detail = Robolectric.buildActivity(FemaleDetailActivity.class, BootApp.settle()).setup();
        BootApp.settle();
        return detail;
    }

    /** The row of the performer with that name in the female list. */
    private static View performerRow(MainActivity main, String handle) throws Exception {
        RecyclerView list = BootApp.femaleList(main);
        // The item count is read again every round, so pages loaded while scrolling extend the
        // search. Each position is scrolled to and laid out with frames before its row is read,
        // and a row not yet bound is skipped.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            frames();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(p);
            TextView name = row == null ? null : row.itemView.findViewById(R.id.tvName);
            if (name != null && handle.equals(name.getText().toString())) {
                return row.itemView;
            }
        }
        throw new AssertionError(handle + " is not listed");
    }

    /** Taps a call button of the detail screen, confirms and allows the permissions: the call screen opens. */
    private static Activity callFrom(Activity detail, int button) throws Exception {
        // The button is reached through onScreen, and its confirm dialog is taken as the latest
        // dialog shown.
        BootApp.onScreen(detail, button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btDialogOk).performClick();
        Intent next = null;
        // Repeats userStep on the detail screen and settle, up to 20 rounds, until a started
        // intent names a component.
        for (int i = 0; i < 20 && (next == null || next.getComponent() == null); i++) {
            BootApp.userStep(detail);
            next = BootApp.settle();
        }
        assertNotNull("the call screen opens", next);
        Activity call = BootApp.open(next);
        BootApp.settle();
        return call;
    }

    /** The room the video call screen connected to, where the performer joins. */
    private static Room room(Activity call) throws Exception {
        // The room field may be declared on a superclass, so each fragment's class chain is
        // searched. The first non-null room is returned; finding none fails the test.
        for (Fragment f : ((FragmentActivity) call).getSupportFragmentManager().getFragments()) {
            for (Class<?> c = f.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    java.lang.reflect.Field field = c.getDeclaredField("room");
                    field.setAccessible(true);
                    if (field.get(f) != null) return (Room) field.get(f);
                } catch (NoSuchFieldException e) {
                    // the field is in a superclass
                }
            }
        }
        throw new AssertionError("no room");
    }

    /** A tap, half a second after the one before (the call screens ignore quicker ones as double taps). */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(500);
        view.performClick();
        // frames runs what the tap posted, such as layout changes and dialogs.
        frames();
    }

    private static void frames() {
        // idleFor moves the paused main looper's clock by 600 ms and runs every task due within
        // it, so timers and posted work of that span all happen at once.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Lets the given seconds of the call pass, with the server's answers arriving meanwhile. */
    private static void clock(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            // Each second of looper time is followed by 30 ms of real sleep, so server answers on
            // other threads can come in; the settle at the end collects the rest. clock(16) covers
            // 16 seconds of screen time and sleeps 480 ms in all.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(30);
        }
        BootApp.settle();
    }

    /** Asks the server with the member's token. */
    private static JSONObject server(String pathAndQuery) throws Exception {
        String token = Prefs.getInstance(RuntimeEnvironment.getApplication()).getAccessToken();
        // The token is joined with "&" when the path already has a query and with "?" otherwise.
        // "me" becomes "me?token=…" and "my/calllogs?callway=1" becomes
        // "my/calllogs?callway=1&token=…". The Gson answer is parsed again as an org.json object.
        return new JSONObject(BootApp.api("GET", pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "token=" + token, null).toString());
    }
}
