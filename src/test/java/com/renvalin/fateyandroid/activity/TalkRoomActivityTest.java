/*
 * Robolectric tests drive the talk room through the app's real views against an ApiServer started
 * fresh before each test and stopped after it. Each test logs a member in, or registers one, and
 * walks the female list, her detail page and the talk button through openRoomFromFemaleList. It
 * then taps views and checks both what the screens show and what the server reports through ask.
 * Timing is handled by helpers: until pumps the main looper in short steps, tap waits before
 * clicking, and next settles the app until it starts another activity.
 */
package com.renvalin.fateyandroid.activity;

import static com.renvalin.fateyandroid.BootApp.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renvalin.fateyandroid.BootApp;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.adapter.FemaleListAdapter;
import com.renvalin.fateyandroid.custom.view.DialogCallSettingsPoint;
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

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.apiserver.ApiServer;

/** Chatting with a performer in her talk room, and blocking her from its option menu. */
@RunWith(RobolectricTestRunner.class)
public class TalkRoomActivityTest {
    /**
     * Assigned in startServer before every test; the first test also uses it to make a performer
     * send a message to the member.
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
    public void performersMessageShowsInTheOpenRoomAndOnTheTalkList() throws Exception {
        // a new user: registering in the app stores his chat channel, which the main screen's socket joins
        MainActivity main = BootApp.untilMainScreen(Robolectric.buildActivity(StartPageActivity.class).setup().get());
        // The room's intent carries the performer's id as the "uid" extra; 0 means the extra was
        // missing.
        TalkRoomActivity room = openRoomFromFemaleList(main);
        long her = room.getIntent().getLongExtra("uid", 0);

        ((EditText) room.findViewById(R.id.etInputMessage)).setText("はじめまして");
        room.findViewById(R.id.ivSendMessage).performClick();
        // The send is confirmed at the server by polling her room's messages, not by reading the
        // screen.
        until(() -> ask("GET", "rooms/messages?uid=" + her).toString().contains("はじめまして"));
        BootApp.settle(); // the room reads its messages again after a send

        // Pushes a message from her to this member; myUid asks the server which id the member has.
        server.performerSays(her, myUid(), "来てくれてありがとう");
        // shows is BootApp's check that the text appears within the given view.
        until(() -> shows(room.findViewById(R.id.rvTalkRoom), "来てくれてありがとう"));

        room.findViewById(R.id.ivBack).performClick();
        BootApp.backTo(main);
        main.findViewById(R.id.lnBottomBarListTalk).performClick();
        until(() -> shows(main.findViewById(R.id.baseViewPager), "来てくれてありがとう"));
        // find returns the first shown TextView holding the text, so row starts at the message
        // text.
        View row = find(main.findViewById(R.id.baseViewPager), "来てくれてありがとう");
        while (row.findViewById(R.id.iv_read_reply_num) == null) row = (View) row.getParent();
        // Exactly one unread message from her: the one she sent while the member was in the room.
        assertEquals("1", ((TextView) row.findViewById(R.id.iv_read_reply_num)).getText().toString());

        // Picks a second performer different from her: if she is 1002 the other is 1003, otherwise
        // 1002.
        long other = her == 1002 ? 1003 : 1002;
        // Her handle is read from the server so the notification check doesn't depend on the test
        // data's names.
        String handle = ask("GET", "females?uid=" + other).getAsJsonArray("data").get(0).getAsJsonObject().get("handle").getAsString();
        server.performerSays(other, myUid(), "お話ししましょう");
        // A message from someone other than the member's open conversation raises the in-app
        // notification naming her.
        until(() -> shows(main.findViewById(R.id.rl_notification_layout), handle));
        until(() -> shows(main.findViewById(R.id.baseViewPager), "お話ししましょう")); // the open talk list reloads
    }

    @Test
    public void blockFromTheOptionMenuAndUnblockInTheBlockList() throws Exception {
        TalkRoomActivity room = openRoomFromFemaleList(BootApp.loggedIn("talk02", "talkpass02"));
        long her = room.getIntent().getLongExtra("uid", 0);
        // Blocking is reached through the top bar's option menu, opened by tapMenu.
        tapMenu(room);
        tap(room.findViewById(R.id.rlBlock));
        BootApp.settle();
        // Confirms the block in the dialog that the block item opens.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btDialogOk));
        // A follow-up dialog then shows; by the time its cancel button exists the server already
        // lists one block for her.
        until(() -> room.findViewById(R.id.btnDialogCancel) != null);
        assertEquals(1, ask("GET", "blocks?uid=" + her).getAsJsonArray("data").size());
        // Its cancel button leads to the block list; settle hands back the intent the app started.
        tap(room.findViewById(R.id.btnDialogCancel));
        Intent next = BootApp.settle();
        assertEquals(BlockListActivity.class.getName(), next.getComponent().getClassName());

        Activity list = BootApp.open(next);
        // The block list shows exactly one row, the performer just blocked.
        until(() -> ((ViewGroup) list.findViewById(R.id.lv_block_list)).getChildCount() == 1);
        list.findViewById(R.id.tv_delete).performClick();
        BootApp.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick(); // "unblock"
        until(() -> list.findViewById(R.id.ll_empty).isShown());
        // The same query that listed one block now answers with meta code 204 instead.
        assertEquals(204, ask("GET", "blocks?uid=" + her).getAsJsonObject("meta").get("code").getAsInt());
    }

    @Test
    public void optionMenuOpensOnTheNextTapAfterChoosingAnItem() throws Exception {
        // Opening the menu, choosing an item and opening it again must take one tap each time,
        // with no tap lost to a stale open or closed state.
        TalkRoomActivity room = openRoomFromFemaleList(BootApp.loggedIn("talk03", "talkpass03"));
        tapMenu(room);
        assertTrue(room.findViewById(R.id.rlFavorite).isShown());
        tap(room.findViewById(R.id.rlFavorite));
        BootApp.settle();
        assertFalse(room.findViewById(R.id.rlFavorite).isShown());
        tapMenu(room);
        assertTrue("one tap opens the menu again", room.findViewById(R.id.rlFavorite).isShown());
    }

    /** A call with under five minutes of points offers points first; the offer stays when the system makes the room anew. */
    @Test
    public void callPointsOfferStaysWhenTheRoomIsMadeAnew() throws Exception {
        TalkRoomActivity room = openRoomFromFemaleList(BootApp.loggedIn("talk04", "talkpass04"));
        tap(room.findViewById(R.id.lnTopBarTel));
        BootApp.settle();
        // Choosing a video call with too few points leads to the points offer checked below.
        tap(room.findViewById(R.id.rlVideoCall)); // she takes video calls
        BootApp.settle();
        // A dialog tagged "Dialog" may come first; it is closed when present so the offer can
        // open.
        androidx.fragment.app.DialogFragment ban = (androidx.fragment.app.DialogFragment) room.getSupportFragmentManager().findFragmentByTag("Dialog");
        if (ban != null) tap(ban.requireView().findViewById(R.id.btnClose));
        until(() -> room.getSupportFragmentManager().findFragmentByTag(DialogCallSettingsPoint.TAG) != null);
        BootApp.settle();
        // The minutes shown before the room is made anew, to compare with the restored offer.
        String minutes = BootApp.text(((androidx.fragment.app.DialogFragment) room.getSupportFragmentManager()
                .findFragmentByTag(DialogCallSettingsPoint.TAG)).requireView(), R.id.tvMinutesLeft);

        // recreate rebuilds the activity as the system does; the fragment manager must bring the
        // offer back with the same minutes.
        TalkRoomActivity again = (TalkRoomActivity) BootApp.recreate(room);
        BootApp.settle();
        androidx.fragment.app.DialogFragment offer = (androidx.fragment.app.DialogFragment) again.getSupportFragmentManager()
                .findFragmentByTag(DialogCallSettingsPoint.TAG);
        assertEquals("the offer shows the minutes left", minutes, BootApp.text(offer.requireView(), R.id.tvMinutesLeft));
        // Cancelling the restored offer must remove it from the room.
        tap(offer.requireView().findViewById(R.id.tvCancel));
        BootApp.settle();
        assertFalse(offer.isAdded());
    }

    /** Female list → her detail → "talk", as the user goes; returns her talk room once it has loaded. */
    private static TalkRoomActivity openRoomFromFemaleList(MainActivity main) throws Exception {
        // Waits until the female list exists and has laid out at least one row.
        until(() -> main.findViewById(R.id.gvFemaleList) != null && ((RecyclerView) main.findViewById(R.id.gvFemaleList)).getChildCount() > 0);
        RecyclerView list = main.findViewById(R.id.gvFemaleList);
        View first = null;
        // Takes the first laid-out row whose view type is TYPE_ITEM, skipping rows of any other
        // type.
        for (int i = 0; i < list.getChildCount() && first == null; i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            if (h.getItemViewType() == FemaleListAdapter.TYPE_ITEM) first = h.itemView;
        }
        first.performClick();
        Activity detail = BootApp.open(next());
        View talk = null;
        // Up to 40 settles, until the talk button exists and is shown.
        for (int i = 0; i < 40 && (talk == null || !talk.isShown()); i++) {
            BootApp.settle();
            talk = detail.findViewById(R.id.tv_female_detail_talk);
        }
        talk.performClick();
        TalkRoomActivity room = (TalkRoomActivity) BootApp.open(next());
        // The room counts as loaded once its message list exists and its top-bar menu button
        // shows.
        until(() -> room.findViewById(R.id.rvTalkRoom) != null && room.findViewById(R.id.lnTopBarMenu).isShown());
        BootApp.settle();
        return room;
    }

    private static void tapMenu(TalkRoomActivity room) throws Exception {
        // The menu button is tapped through tap, so the open or close is not dropped as too quick.
        tap(room.findViewById(R.id.lnTopBarMenu));
        BootApp.settle();
    }

    /** A tap a little while after the last one (the app drops taps within 450 ms of the last). */
    private static void tap(View v) throws Exception {
        Thread.sleep(500);
        v.performClick();
    }

    /**
     * Settles up to 20 times until the app has started another activity, and fails the test if it
     * never does.
     */
    private static Intent next() throws Exception {
        Intent next = null;
        for (int i = 0; i < 20 && next == null; i++) next = BootApp.settle();
        assertNotNull(next);
        return next;
    }

    /** Runs the app's looper in short steps until the condition holds. */
    private static void until(BooleanSupplier condition) throws Exception {
        // Up to 300 rounds, each moving the looper 20 ms and sleeping 30 ms, about 9 s of real
        // time before the final check fails with "timed out".
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) return;
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static View find(View v, String text) {
        // Depth-first search: a shown TextView whose text contains the target wins before its
        // siblings or anything deeper is tried.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        // null when no shown text in the subtree matches.
        return null;
    }

    private static long myUid() {
        // The member's id, read from the server's "me" answer.
        return ask("GET", "me").getAsJsonObject("data").get("uid").getAsLong();
    }

    /** Asks the server with the member's token, as the app does. */
    private static JsonObject ask(String method, String pathAndQuery) {
        String token = Prefs.getInstance(RuntimeEnvironment.getApplication()).getAccessToken();
        // Appends the token with "&" when a query is present, else "?": "me" becomes "me?token=…"
        // and "blocks?uid=5" becomes "blocks?uid=5&token=…".
        return BootApp.api(method, pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "token=" + token, null);
    }
}
