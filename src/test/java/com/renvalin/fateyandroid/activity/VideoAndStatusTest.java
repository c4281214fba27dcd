/*
 * Robolectric tests drive the movie tab and the status posts through the app's views against an
 * ApiServer started before each test and stopped after it. Each step checks the screen against the
 * server through call: lists are compared with the server's own search answer, and points are read
 * before and after a purchase. View helpers locate what to check. moviePage finds a tab page's
 * list through its pager fragment, row and body read a laid-out row, and shownVideo picks the
 * video page in view. until is BootApp's version, which names the condition it waits for.
 */
package com.renvalin.fateyandroid.activity;

import static com.renvalin.fateyandroid.BootApp.until;
import static com.renvalin.fateyandroid.BootApp.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvalin.fateyandroid.BootApp;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.movie.AdultVideoFragment;
import com.renvalin.fateyandroid.fragment.movie.MovieAdultCurrentFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.apiserver.ApiServer;

/** The movie tab (list, ranking order, watch, buy, like) and my status posts (post, list, likers, delete). */
@RunWith(RobolectricTestRunner.class)
public class VideoAndStatusTest {
    /**
     * Assigned in startServer before every test and stopped in stopServer after it.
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

    /** The server's answer: a GET with the member's token, or a form POST when a form is given. */
    private static JsonObject call(String path, String form) {
        // Uses the token the app stored at login, so the server answers for the same member the
        // app shows.
        String token = Prefs.getInstance(RuntimeEnvironment.getApplication()).getAccessToken();
        // With no form it GETs the path with "&token=" appended, so the path must already have a
        // query, as in "me?clogin=0". With a form it POSTs the form as given, so callers put any
        // token in the form themselves.
        return form == null ? BootApp.api("GET", path + "&token=" + token, null) : BootApp.api("POST", path, form);
    }

    private static int points() throws Exception {
        // The member's points as the server counts them, not as the app shows them.
        return call("me?clogin=0", null).getAsJsonObject("data").get("point").getAsInt();
    }

    private static MainActivity mainScreen(String loginId) throws Exception {
        // Every member logged in by these tests uses the same password.
        MainActivity main = BootApp.loggedIn(loginId, "secret01");
        // The adapter having items, not rows being laid out, is enough for the main screen to
        // count as ready.
        until("the female list shows", () -> main.findViewById(R.id.gvFemaleList) != null
                && ((RecyclerView) main.findViewById(R.id.gvFemaleList)).getAdapter().getItemCount() > 0);
        return main;
    }

    /** The list of the movie tab's page (0 newest ... 2 ranking ...). */
    private static RecyclerView moviePage(MainActivity main, int page) {
        // When several MovieAdultCurrentFragment instances are attached, the last one found wins.
        Fragment f = null;
        for (Fragment tab : main.getSupportFragmentManager().getFragments())
            if (tab instanceof MovieAdultCurrentFragment) f = tab.getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.movieAdultCurrentPager + ":" + page);
        // null while the tab or its page has no view yet, so callers keep polling.
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.movie_top_view);
    }

    private static View row(RecyclerView list, int position) {
        // null while that position is not laid out, e.g. before scrolling to it.
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The text of a listed video, or null while its row is not shown. */
    private static String body(RecyclerView list, int position) {
        View row = list == null ? null : row(list, position);
        return row == null || row.findViewById(R.id.tvHitokoto) == null ? null : text(row, R.id.tvHitokoto);
    }

    /** The page of AdultVideoActivity the member sees. */
    private static View shownVideo(Activity player) {
        for (Fragment f : ((FragmentActivity) player).getSupportFragmentManager().getFragments())
            if (f instanceof AdultVideoFragment && f.getUserVisibleHint() && f.getView() != null) return f.getView();
        return null;
    }

    @Test
    public void moviesListRankWatchBuyAndLike() throws Exception {
        MainActivity main = mainScreen("vid01");
        main.findViewById(R.id.lnBottomBarMovieAdultCurrent).performClick();
        // The server's list in the order the newest page shows it: the first wait below checks
        // that its first entry heads the page.
        JsonArray videos = call("bbs/search?bbsid=500&order=1", null).getAsJsonArray("data");
        until("the newest video comes first", () -> videos.get(0).getAsJsonObject().get("body").getAsString()
                .equals(body(moviePage(main, 0), 0)));
        RecyclerView newest = moviePage(main, 0);

        // watch the oldest, a paid one
        int last = videos.size() - 1;
        JsonObject oldest = videos.get(last).getAsJsonObject();
        // Scrolling alone doesn't lay out the row, so the wait polls body until the row shows the
        // oldest video's text.
        newest.scrollToPosition(last);
        until("the oldest video is listed", () -> oldest.get("body").getAsString().equals(body(newest, last)));
        row(newest, last).performClick();
        // Tapping the row must start AdultVideoActivity.
        Intent watch = BootApp.settle();
        assertEquals(AdultVideoActivity.class.getName(), watch.getComponent().getClassName());
        Activity player = BootApp.open(watch);
        until("her video shows its price", () -> shownVideo(player) != null && shownVideo(player).findViewById(R.id.llPurchase).isShown());
        View video = shownVideo(player);
        // The buy button reads the purchase text formatted with the video's point price from the
        // server.
        assertEquals(player.getString(R.string.dialog_confirm_purchased_btn_text, oldest.get("point").getAsString()),
                text(video, R.id.btnPurchase));

        // buy it: the server takes its points; then like it
        int before = points();
        video.findViewById(R.id.btnPurchase).performClick();
        until("the bought video plays", () -> !video.findViewById(R.id.llPurchase).isShown());
        // The server takes exactly the video's price: with 1000 points and a price of 300, 700
        // remain.
        assertEquals(before - oldest.get("point").getAsInt(), points());
        video.findViewById(R.id.adult_video_like).performClick();
        until("the like is counted", () -> text(video, R.id.tvLiked).equals("1"));
        // The server lists one liker for the video's kid after a single like.
        JsonArray likers = call("like?act=29&bid=" + oldest.get("kid").getAsString(), null).getAsJsonArray("data");
        assertEquals(1, likers.size());
        player.finish();

        // the ranking tab by likes (いいね数): the video just liked, the oldest, comes first
        ((TabLayout) main.findViewById(R.id.movieAdultCurrentTabLayout)).getTabAt(2).select();
        RecyclerView tags = main.findViewById(R.id.rvTag);
        until("the ranking's orders are offered", () -> tags.isShown() && tags.getChildCount() == 3);
        assertEquals("いいね数", text(tags.getChildAt(1), R.id.tvTagName));
        // Before an order is chosen the ranking page lists the newest video first.
        until("the tab first lists the newest", () -> videos.get(0).getAsJsonObject().get("body").getAsString()
                .equals(body(moviePage(main, 2), 0)));
        tags.getChildAt(1).performClick();
        // Only the oldest video has a like, so ordering by likes puts it first.
        until("the most liked video comes first", () -> oldest.get("body").getAsString().equals(body(moviePage(main, 2), 0)));

        // a video dearer than the points left: the app offers points instead, and nothing is taken
        RecyclerView ranking = moviePage(main, 2);
        // Points left after the purchase above.
        int left = points();
        // Index of the first video, in the server's list, priced above the points left; the data
        // must hold one, or the loop runs past the list.
        int dear = 0;
        while (videos.get(dear).getAsJsonObject().get("point").getAsInt() <= left) dear++;
        String dearBody = videos.get(dear).getAsJsonObject().get("body").getAsString();
        int at = 0;
        while (!dearBody.equals(body(ranking, at))) at++;
        row(ranking, at).performClick();
        Activity second = BootApp.open(BootApp.settle());
        until("its price shows", () -> shownVideo(second) != null && shownVideo(second).findViewById(R.id.llPurchase).isShown());
        shownVideo(second).findViewById(R.id.btnPurchase).performClick();
        // The offer is looked up in the framework fragment manager, not the support one, under the
        // tag "Buy Point Dialog".
        until("the point offer opens", () -> second.getFragmentManager().findFragmentByTag("Buy Point Dialog") != null);
        // Opening the offer takes no points.
        assertEquals(left, points());
    }

    @Test
    public void myStatusPostListLikersAndDelete() throws Exception {
        MainActivity main = mainScreen("twt01");
        RecyclerView list = main.findViewById(R.id.gvFemaleList);
        // Scrolls to position 20 on every round, since the list may not yet have that many rows
        // when the first scroll is made.
        until("my status row shows", () -> {
            list.scrollToPosition(20);
            return row(list, 20) != null && row(list, 20).findViewById(R.id.tv_status) != null;
        });
        row(list, 20).findViewById(R.id.tv_status).performClick();
        Intent write = BootApp.settle();
        Activity status = BootApp.open(write);
        // only spaces: the server refuses it and the form says so
        ((EditText) status.findViewById(R.id.et_my_status)).setText("   ");
        BootApp.settle(); // the form takes no tap in its first 300 ms
        status.findViewById(R.id.tv_do_tweet).performClick();
        until("the error shows", () -> status.findViewById(R.id.tv_error).isShown());
        // The refused post leaves the server with no posts for this member.
        assertEquals(0, call("bbs/message?offset=0&limit=20", null).getAsJsonArray("data").size());
        ((EditText) status.findViewById(R.id.et_my_status)).setText("今夜話せる人\nいますか");
        status.findViewById(R.id.tv_do_tweet).performClick();
        // A post the server accepts closes the form.
        until("the post is sent", status::isFinishing);
        // Robolectric does not hand a finished activity's result back on its own, so the status
        // form's result code and data are delivered to the main screen here to refresh its row.
        Shadows.shadowOf(main).receiveResult(write, Shadows.shadowOf(status).getResultCode(), Shadows.shadowOf(status).getResultIntent());
        // The row shows the post with its line break removed, as the server stores it.
        until("my status row shows it", () -> text(row(list, 20), R.id.tv_status).equals("今夜話せる人いますか"));
        JsonObject mine = call("bbs/message?offset=0&limit=20", null).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("今夜話せる人いますか", mine.get("body").getAsString());

        // another member likes it
        String other = call("males", "handle=jiro&region=13&birth=1990-01-01&adult=0&loginid=twt02&loginpass=secret02")
                .getAsJsonObject("data").get("token").getAsString();
        // A like sent with the second member's token, for the post's kid.
        call("like", "token=" + other + "&act=4&gid=" + mine.get("kid").getAsString());

        main.findViewById(R.id.rlBottomBarMyPage).performClick();
        until("my page shows", () -> main.findViewById(R.id.llMyTweet) != null && main.findViewById(R.id.llMyTweet).isShown());
        main.findViewById(R.id.llMyTweet).performClick();
        Activity tweets = BootApp.open(BootApp.settle());
        RecyclerView posts = tweets.findViewById(R.id.ryMyTweet);
        until("my posts are listed", () -> row(posts, 0) != null);
        assertEquals("今夜話せる人いますか", text(row(posts, 0), R.id.tvContent));
        // The like count is the app's format string filled with 1.
        assertEquals(tweets.getString(R.string.format_like_count, 1), text(row(posts, 0), R.id.tvLikeCount));

        // Tapping a post's body opens the list of members who liked it.
        row(posts, 0).findViewById(R.id.main_view).performClick();
        Intent likersIntent = BootApp.settle();
        assertEquals(ListLikeTweetActivity.class.getName(), likersIntent.getComponent().getClassName());
        Activity likers = BootApp.open(likersIntent);
        RecyclerView who = likers.findViewById(R.id.ryLikeTweet);
        // Waits both for the data and for the first row to be laid out before reading it.
        until("who liked it is listed", () -> who.getAdapter().getItemCount() > 0 && row(who, 0) != null);
        assertEquals(1, who.getAdapter().getItemCount());
        assertEquals("jiro", text(row(who, 0), R.id.tvName));
        likers.finish();

        // delete it: the dialog's 削除 button deletes at the server and from the list
        row(posts, 0).findViewById(R.id.delete_image_layout).performClick();
        BootApp.settle();
        // The delete confirmation is a DialogFragment tagged "MyTweetActivity".
        DialogFragment confirm = (DialogFragment) ((FragmentActivity) tweets).getSupportFragmentManager()
                .findFragmentByTag("MyTweetActivity");
        // In this dialog the button with id tv_cancel carries the delete label and is the one that
        // deletes.
        assertEquals(tweets.getString(R.string.delete), text(confirm.getDialog().getWindow().getDecorView(), R.id.tv_cancel));
        confirm.getDialog().findViewById(R.id.tv_cancel).performClick();
        // The post leaves the app's list and, checked next, the server's.
        until("the post leaves the list", () -> posts.getAdapter().getItemCount() == 0);
        assertEquals(0, call("bbs/message?offset=0&limit=20", null).getAsJsonArray("data").size());
    }
}
