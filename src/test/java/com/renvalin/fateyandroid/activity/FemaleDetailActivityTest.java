/*
 * Opens performers' detail screens from a logged-in member's female list. It checks the profile,
 * gallery, blog tab, call dialog, movie and picture zoom, then the favorite and footprint records
 * both at the server and in the app's lists. openDetail finds a card by scrolling the list, and
 * get sends server calls with the member's token. server.favoriteMember and server.visitMember
 * seed the other side's actions, so the followers and footprint tabs have rows to show. Real
 * sleeps are placed where a screen drops taps that come too fast.
 */
package com.renvalin.fateyandroid.activity;

import static com.renvalin.fateyandroid.BootApp.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.renvalin.fateyandroid.BootApp;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.view.VideoController;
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

/** A performer's detail screen opened from the female list: profile, favorite, footprints. */
@RunWith(RobolectricTestRunner.class)
public class FemaleDetailActivityTest {
    /** さくら (seed uid 1002): two gallery pictures, one blog and a profile movie. */
    private static final String SAKURA = "さくら";
    /**
     * The movie URL that the full-screen player must receive as female_video_url.
     */
    private static final String MOVIE = "https://assets.app-host.example/movie/profile_1002.mp4";
    private static final String HONOKA = "ほのか";
    /**
     * Used in the server's favorites query and as the visitor seeded in the footprint test.
     */
    private static final long HONOKA_UID = 1011;
    /** あおい (seed uid 1003) heads the female list. */
    private static final String AOI = "あおい";
    private static final long AOI_UID = 1003;
    /**
     * A fresh stub server runs on port 8089 for each test and is stopped after it.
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
    public void detailShowsProfileGalleryBlogAndPlaysTheMovieFullScreen() throws Exception {
        // the device can play her movie
        FemaleDetailActivity detail = openDetail(BootApp.loggedIn("det01", "secret01"), SAKURA);

        assertTrue(shows(detail.findViewById(R.id.fl_female_detail_tab), SAKURA));
        // Each TextView child of the genres layout must have distinct text, and there must be at
        // least two of them.
        ViewGroup genres = (ViewGroup) BootApp.onScreen(detail, R.id.tvOther9Layout);
        java.util.Set<String> rows = new java.util.HashSet<>();
        for (int i = 0; i < genres.getChildCount(); i++) {
            if (genres.getChildAt(i) instanceof TextView) {
                // HashSet.add returns false on a repeat, so a genre that shows twice fails here.
                assertTrue("each genre shows once", rows.add(((TextView) genres.getChildAt(i)).getText().toString()));
            }
        }
        assertTrue("her genres show", rows.size() > 1);
        RecyclerView strip = detail.findViewById(R.id.rv_female_detail_gallery);
        // There are three children: her picture plus the two gallery pictures of her seed, and the
        // third one's right edge inside the strip width means none is pushed out of view.
        assertEquals("her picture and her two gallery pictures", 3, strip.getChildCount());
        assertTrue("all three fit side by side", strip.getChildAt(2).getRight() <= strip.getWidth());

        // the menu, closed by a touch and opened again while it still slides away, shows
        View menuButton = detail.findViewById(R.id.ftWomenDetail).findViewById(R.id.lnTopBarMenu);
        // The menu is opened, closed by a touch, then opened again, with 600 ms of looper time
        // after each tap.
        menuButton.performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        View menu = BootApp.onScreen(detail, R.id.llOption);
        // A single ACTION_DOWN at (1, 1) inside the menu is the touch that closes it.
        menu.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Thread.sleep(500); // the screen drops taps closer than 450 ms
        menuButton.performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue("the menu shows", menu.isShown());
        menu.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));

        TabLayout tabs = detail.findViewById(R.id.tl_female_detail);
        // The blog tab's title carries her count of one blog.
        assertEquals("ブログ(1)", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        BootApp.settle();
        assertTrue(shows(detail.findViewById(R.id.fl_female_detail_tab), "はじめてのブログ"));

        // The video-call button asks first, and cancelling leaves without placing a call.
        detail.findViewById(R.id.tv_female_detail_video).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("かける", ((TextView) confirm.findViewById(R.id.btDialogOk)).getText().toString());
        assertEquals("やめる", ((TextView) confirm.findViewById(R.id.btDialogCancel)).getText().toString());
        confirm.findViewById(R.id.btDialogCancel).performClick();

        detail.findViewById(R.id.flVideo).performClick();
        ViewGroup controller = null;
        ViewGroup video = detail.findViewById(R.id.fl_female_detail_video);
        // Only the video frame's direct children are checked for the VideoController.
        for (int i = 0; i < video.getChildCount(); i++) {
            if (video.getChildAt(i) instanceof VideoController) controller = (ViewGroup) video.getChildAt(i);
        }
        assertNotNull("a tap on her movie shows its controls", controller);
        // The controller's last image button is taken as the full-screen button, and the intent it
        // starts must carry her movie URL.
        lastImageButton(controller).performClick();
        Intent next = BootApp.settle();
        assertEquals(FullScreenVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MOVIE, next.getStringExtra("female_video_url"));

        strip.getChildAt(1).findViewById(R.id.sivImage).performClick();
        // Tapping a gallery picture hides the video frame and shows the large picture, which zooms
        // on a tap.
        assertFalse("a picture of the strip replaces the movie", video.isShown());
        detail.findViewById(R.id.sivLargeImage).performClick();
        BootApp.settle();
        assertTrue("a tap on it zooms it", detail.findViewById(R.id.pvImage).isShown());
    }

    @Test
    public void favoriteAddedOnDetailIsListedAndGoneAfterRemovingIt() throws Exception {
        MainActivity main = BootApp.loggedIn("det02", "secret02");
        // The server records あおい as having favorited this member, whose uid comes from the me
        // call, so the お気に入られ tab can list her at the end.
        server.favoriteMember(AOI_UID, get("me").getAsJsonObject("data").get("uid").getAsLong());
        FemaleDetailActivity detail = openDetail(main, HONOKA);
        // the first visit explains the heart
        ShadowDialog.getLatestDialog().findViewById(R.id.tvClose).performClick();
        BootApp.onScreen(detail, R.id.iv_female_detail_favorite).performClick();
        BootApp.settle();
        // A count of 1 at the server after the heart tap shows that the favorite was saved.
        JsonObject meta = get("favorites?uid=" + HONOKA_UID).getAsJsonObject("meta");
        assertEquals("the server holds her as a favorite", 1, meta.get("count").getAsInt());
        detail.finish();

        Thread.sleep(500);
        main.findViewById(R.id.rlBottomBarMyPage).performClick();
        BootApp.settle();
        main.findViewById(R.id.favorite).performClick();
        // The favorite list opens from the intent that the tap started.
        FavoriteListActivity favorites = (FavoriteListActivity) BootApp.open(BootApp.settle());
        BootApp.settle();
        RecyclerView list = favorites.findViewById(R.id.gv_favorite_List);
        assertTrue("お気に入り lists her", shows(list, HONOKA));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = BootApp.settle();
        detail = (FemaleDetailActivity) BootApp.open(opened);
        BootApp.settle();
        BootApp.onScreen(detail, R.id.iv_female_detail_favorite).performClick();
        BootApp.settle();
        detail.finish();
        // The detail's result code and intent are handed to the favorites screen as the result for
        // the intent that opened it, so that screen can drop her from its list.
        Shadows.shadowOf(favorites).receiveResult(opened, Shadows.shadowOf(detail).getResultCode(),
                Shadows.shadowOf(detail).getResultIntent());
        BootApp.settle();
        // After the second heart tap, the query for her must return meta code 204, which this test
        // takes as her no longer being a favorite.
        assertEquals(204, get("favorites?uid=" + HONOKA_UID).getAsJsonObject("meta").get("code").getAsInt());
        assertFalse("back on お気に入り she is gone", shows(list, HONOKA));
        ((TabLayout) favorites.findViewById(R.id.favorite_tab)).getTabAt(1).select();
        BootApp.settle();
        // Child 1 of the favorite pager is its second page.
        View followers = ((ViewGroup) favorites.findViewById(R.id.vp_favorite)).getChildAt(1);
        assertTrue("お気に入られ lists あおい, who favorited me", shows(followers, AOI));
    }

    @Test
    public void visitsLeaveFootprintsBothWays() throws Exception {
        MainActivity main = BootApp.loggedIn("det03", "secret03");
        // the first row opens the detail pager at page 0
        openDetail(main, AOI).finish();
        BootApp.backTo(main);
        assertTrue("the server holds my visit", get("trackers?category=me_tracker&browsing=1").toString().contains("\"uid\":" + AOI_UID));

        // The server records ほのか visiting this member, so the visit shows under the footprint tab.
        server.visitMember(HONOKA_UID, get("me").getAsJsonObject("data").get("uid").getAsLong());
        Thread.sleep(500);
        main.findViewById(R.id.lnBottomBarListFootprint).performClick();
        BootApp.settle();
        BootApp.settle();
        ViewGroup pages = main.findViewById(R.id.vp_footprint_category);
        assertTrue("ほのか's visit shows under 足あと", shows(pages.getChildAt(0), HONOKA));
        ((TabLayout) main.findViewById(R.id.tl_footprint_category)).getTabAt(1).select();
        BootApp.settle();
        assertTrue("my visit to あおい shows under 自分の足あと", shows(pages.getChildAt(1), AOI));
    }

    /** Taps the performer's card in the female list (scrolling to it); returns the detail screen. */
    private static FemaleDetailActivity openDetail(MainActivity main, String handle) throws Exception {
        // Each position is scrolled to so that its view holder gets bound, because
        // findViewHolderForAdapterPosition gives null for positions that are not laid out.
        RecyclerView list = BootApp.femaleList(main);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            BootApp.settle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && shows(holder.itemView, handle)) {
                Thread.sleep(2000); // the list takes one tap per 2 s
                holder.itemView.performClick();
                Activity detail = BootApp.open(BootApp.settle());
                BootApp.settle();
                BootApp.settle();
                return (FemaleDetailActivity) detail;
            }
        }
        // No card in the whole list matched the handle.
        throw new AssertionError(handle + " is not listed");
    }

    /**
     * Depth-first over the children in order: a later button, nested or not, replaces an earlier
     * one, and null comes back when the group has none.
     */
    private static ImageButton lastImageButton(ViewGroup group) {
        ImageButton last = null;
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            ImageButton b = v instanceof ImageButton ? (ImageButton) v : v instanceof ViewGroup ? lastImageButton((ViewGroup) v) : null;
            if (b != null) last = b;
        }
        return last;
    }

    /** Asks the server with the member's token, as the app does. */
    private static JsonObject get(String call) {
        String token = Prefs.getInstance(RuntimeEnvironment.getApplication()).getAccessToken();
        // The token joins with & when the call already has a query and with ? otherwise, so
        // favorites?uid=1011 becomes favorites?uid=1011&token=… and me becomes me?token=….
        return BootApp.api("GET", call + (call.contains("?") ? "&" : "?") + "token=" + token, null);
    }
}
