/*
 * Drives the logged-in app under Robolectric against a stub API server and checks the female list,
 * its search and the ranking page against what that server answers. Each test starts the server on
 * port 8089 and the app's host first, and stops the server afterwards. Each test logs a member in
 * through femaleList, then reads the same data straight from the server with the member's stored
 * token through get. Screens move on only through BootApp's settle and until helpers, so every
 * check after a tap waits on one of them first.
 */
package com.renvalin.fateyandroid.fragment;

import static com.renvalin.fateyandroid.BootApp.until;
import static com.renvalin.fateyandroid.BootApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvalin.fateyandroid.BootApp;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FemaleSearchActivity;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.custom.adapter.BaseHomeTabAdapter;
import com.renvalin.fateyandroid.custom.adapter.FemaleListAdapter;
import com.renvalin.fateyandroid.custom.adapter.FemaleTabAdapter;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.femalelist.FemaleListFragment;
import com.renvalin.fateyandroid.fragment.ranking.RankingFragment;
import com.renvalin.fateyandroid.utils.Define;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.URLEncoder;

import stubs.apiserver.ApiServer;

/** The female list (its status row and ranking header), search by conditions and the ranking page. */
@RunWith(RobolectricTestRunner.class)
public class FemaleListTest {
    /**
     * One stub server per test, made in startServer and stopped in stopServer, so no test sees
     * another's server.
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

    /** The server's answer to a GET with the member's token. */
    private static JsonObject get(String pathAndQuery) {
        // The token comes from the app's stored preferences, so this only works after a login. The
        // "&token=" suffix expects the caller's path to hold a query already:
        // "bbs/search?bbsid=2&order=1" becomes "bbs/search?bbsid=2&order=1&token=…".
        return BootApp.api("GET", pathAndQuery + "&token=" + Prefs.getInstance(RuntimeEnvironment.getApplication()).getAccessToken(), null);
    }

    /** The member logs in from the launcher; returns the main screen once its female list shows the performers. */
    private static MainActivity femaleList(String loginId) throws Exception {
        MainActivity main = BootApp.loggedIn(loginId, "secret01");
        // Both the list view and a non-empty adapter are required, because the view can exist
        // before the first page of performers arrives.
        until("the female list shows", () -> main.findViewById(R.id.gvFemaleList) != null
                && ((RecyclerView) main.findViewById(R.id.gvFemaleList)).getAdapter().getItemCount() > 0);
        return main;
    }

    @Test
    public void listShowsMyStatusRowAndTheRankingHeader() throws Exception {
        MainActivity main = femaleList("fem01");
        RecyclerView list = main.findViewById(R.id.gvFemaleList);
        // the member scrolls down; each page of performers is loaded as the end comes near
        until("the list loads past its ranking header", () -> {
            // Scrolling to the last row each round asks the list for its next page. The loop ends
            // once more than 42 rows exist, so rows 20 and 41, checked below, are both loaded.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() > 42;
        });
        // Row 20 is expected to be the status row and row 41 the ranking header, both placed among
        // the performer rows by the adapter.
        assertEquals(FemaleListAdapter.TYPE_FEMALE_STATUS, list.getAdapter().getItemViewType(20));
        assertEquals(FemaleListAdapter.TYPE_FLIP_RANKING, list.getAdapter().getItemViewType(41));

        // findViewByPosition returns a row only once it is scrolled into view and laid out, so
        // until retries until then.
        list.scrollToPosition(20);
        until("the status row shows", () -> list.getLayoutManager().findViewByPosition(20) != null);
        View status = list.getLayoutManager().findViewByPosition(20);
        RecyclerView statuses = status.findViewById(R.id.rc_female_status);
        // The server's status posts with order=1. Its first entry is compared with the first row
        // drawn, so the inner list must keep the server's order and hold every post.
        JsonArray posts = get("bbs/search?bbsid=2&order=1").getAsJsonArray("data");
        assertEquals("the performers' status posts the server holds", posts.size(), statuses.getAdapter().getItemCount());
        until("the newest post is drawn", () -> statuses.getLayoutManager().findViewByPosition(0) != null);
        assertEquals(posts.get(0).getAsJsonObject().get("body").getAsString(),
                text(statuses.getLayoutManager().findViewByPosition(0), R.id.tv_female_status));
        assertTrue(status.findViewById(R.id.tv_status).isShown());

        list.scrollToPosition(41);
        until("the ranking header shows", () -> list.getLayoutManager().findViewByPosition(41) != null);
        View flip = list.getLayoutManager().findViewByPosition(41);
        // The header is expected to carry the waiting-to-talk ranking title and an inner list with
        // at least one performer.
        assertEquals(main.getString(R.string.flip_ranking_title_waiting_talk), text(flip, R.id.tv_flip_ranking_title));
        assertTrue("the waiting performers' ranking",
                ((RecyclerView) flip.findViewById(R.id.rc_flip_ranking)).getAdapter().getItemCount() > 0);
    }

    /** A tag tapped while the list reloads is not taken over the unfiltered list; a tap once it is back filters it. */
    @Test
    public void tagWaitsForTheReloadThenFiltersTheList() throws Exception {
        MainActivity main = femaleList("fem04");
        // Page 0 of the female tab pager is found by the tag its adapter gives it; requireView
        // throws if that page has no view yet.
        View page = main.getSupportFragmentManager()
                .findFragmentByTag(FemaleTabAdapter.makeFragmentName(R.id.femaleListPager, 0)).requireView();
        RecyclerView tags = page.findViewById(R.id.ryTag);
        BootApp.settle();
        // A null adapter means the tag list was not filled when the page was built, so the
        // settings-driven update is run by hand on the list fragment of the main pager.
        if (tags.getAdapter() == null) {
            // the tags come with the settings' answer, here as when it arrives after this page is shown
            ((FemaleListFragment) main.getSupportFragmentManager().findFragmentByTag(
                    BaseHomeTabAdapter.makeFragmentName(R.id.baseViewPager, 0))).updateTag();
        }
        until("the tags show", () -> tags.getChildCount() > 0);
        // the member pulls the list down and, before it is back, taps the first tag
        SwipeRefreshLayout pull = page.findViewById(R.id.swipeRefreshFemaleList);
        // SwipeRefreshLayout keeps its refresh listener in a private field. Calling that listener
        // directly starts the reload just as a pull gesture would, with no touch events needed.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The tap comes right after the reload starts and before settle lets its answer in, which
        // is the window under test: the chosen-tag bar must stay hidden.
        tags.getChildAt(0).performClick();
        BootApp.settle();
        assertFalse("no tag is taken while the list reloads", page.findViewById(R.id.rlTagChoose).isShown());

        // a genre with fewer performers than a page, tapped once the list is back, filters it
        java.util.List<Integer> genres = new java.util.ArrayList<>(Define.Settings.REGISTER_TYPE.keySet());
        // pick stays -1 until a genre qualifies; matching keeps that genre's count from the
        // server, which is the number of rows the filtered list must show.
        int pick = -1;
        int matching = 0;
        // Stops at the first genre with 1 to 19 waiting performers. Fewer than 20 lets the
        // filtered list arrive as one page, so every row can be counted. The test needs at least
        // one such genre. The query sends adult=0 for a member whose adult preference is set and
        // adult=2 otherwise.
        for (int i = 0; i < genres.size() && pick < 0; i++) {
            JsonObject answer = get("females/search?category=talkwait&limit=100&adult=" + (Prefs.getInstance(main).getAdult() ? 0 : 2)
                    + "&register_genre=" + genres.get(i));
            // A data field that is not an array counts as zero matches, so that genre is passed
            // over.
            matching = answer.get("data").isJsonArray() ? answer.getAsJsonArray("data").size() : 0;
            if (matching > 0 && matching < 20) pick = i;
        }
        // The tag at index pick has no view holder until it is scrolled into view and laid out.
        tags.scrollToPosition(pick);
        BootApp.settle();
        tags.findViewHolderForAdapterPosition(pick).itemView.performClick();
        // The chosen-tag bar showing marks the tap as taken; the settle after it lets the filtered
        // page arrive before the rows are counted.
        until("the tag is taken", () -> page.findViewById(R.id.rlTagChoose).isShown());
        BootApp.settle();
        RecyclerView list = page.findViewById(R.id.gvFemaleList);
        // Only TYPE_ITEM rows are counted, so status rows, headers or other row types in the list
        // leave the total unchanged.
        int shown = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (list.getAdapter().getItemViewType(i) == FemaleListAdapter.TYPE_ITEM) shown++;
        assertEquals("the list holds the genre's performers", matching, shown);
    }

    /** Opens the search form from the female list, submits it and hands its result back as the system does; returns the result page. */
    private static View search(MainActivity main, boolean waitingOnly) throws Exception {
        // The female list's search button starts the form. settle returns the intent it started,
        // which must name FemaleSearchActivity before BootApp.open builds the form from it.
        main.findViewById(R.id.lnSearchFemale).performClick();
        Intent form = BootApp.settle();
        assertEquals(FemaleSearchActivity.class.getName(), form.getComponent().getClassName());
        Activity search = BootApp.open(form);
        ((EditText) search.findViewById(R.id.edt_handle)).setText("しおり");
        // This card narrows the search to performers waiting to talk.
        if (waitingOnly) search.findViewById(R.id.cardSearchWaitTalk).performClick();
        BootApp.settle(); // the form takes no tap in its first 450 ms
        search.findViewById(R.id.btSubmitSearch).performClick();
        BootApp.settle();
        // Submitting finishes the form. Its result code and intent are then handed to the main
        // screen with receiveResult, because Robolectric does not pass an activity's result back
        // by itself.
        assertTrue(search.isFinishing());
        Shadows.shadowOf(main).receiveResult(form, Shadows.shadowOf(search).getResultCode(),
                Shadows.shadowOf(search).getResultIntent());
        // The results appear on page 3 of the female tab pager, found by the tag its adapter
        // makes.
        Fragment result = main.getSupportFragmentManager()
                .findFragmentByTag(FemaleTabAdapter.makeFragmentName(R.id.femaleListPager, 3));
        return result.getView();
    }

    @Test
    public void searchByConditionsListsTheMatchesOrNone() throws Exception {
        MainActivity main = femaleList("fem02");
        RecyclerView found = search(main, false).findViewById(R.id.gvFemaleList);
        // The first result row must be laid out before its name can be read.
        until("the search result lists her", () -> found.getLayoutManager().findViewByPosition(0) != null);
        assertEquals("しおり", text(found.getLayoutManager().findViewByPosition(0), R.id.tvName));
        // The handle is URL-encoded as UTF-8 because it goes into the query string. The server's
        // number of matches is the number of performer rows expected.
        JsonObject server = get("females/search?handle=" + URLEncoder.encode("しおり", "UTF-8"));
        int shown = 0;
        for (int i = 0; i < found.getAdapter().getItemCount(); i++)
            if (found.getAdapter().getItemViewType(i) == FemaleListAdapter.TYPE_ITEM) shown++;
        assertEquals(server.getAsJsonArray("data").size(), shown);

        // she takes no calls: searching only those waiting to talk finds nobody
        View empty = search(main, true).findViewById(R.id.lnFemaleEmpty);
        // The second search yields a new result page. until waits for its empty view to show, then
        // the empty message is checked.
        until("the empty result is shown", empty::isShown);
        assertEquals("該当する女性はいません", text(empty, R.id.tvMsgEmpty));
    }

    @Test
    public void rankingPageListsTheServersRanking() throws Exception {
        MainActivity main = femaleList("fem03");
        // The ranking icon puts a RankingFragment into the main content view.
        main.findViewById(R.id.ivRanking).performClick();
        BootApp.settle();
        Fragment ranking = main.getSupportFragmentManager().findFragmentById(R.id.contentView);
        assertTrue(ranking instanceof RankingFragment);
        // The first-place name view appearing marks the page as filled.
        until("the ranking page lists", () -> ranking.getView().findViewById(R.id.tv_first_performer_name) != null);
        String[] titles = main.getResources().getStringArray(R.array.ranking_menu_1);
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.ranks_tab);
        // The page has one tab per entry of the ranking_menu_1 array, and the first tab is titled
        // by its first entry.
        assertEquals(titles.length, tabs.getTabCount());
        assertEquals(titles[0], tabs.getTabAt(0).getText().toString());

        // The server's ranking for type=1 and term=1 is expected on the page; its first three
        // handles must sit in the first, second and third places.
        JsonArray top = get("ranking?type=1&term=1&limit=30").getAsJsonObject("data").getAsJsonArray("performers");
        View page = ranking.getView();
        assertEquals(top.get(0).getAsJsonObject().get("handle").getAsString(), text(page, R.id.tv_first_performer_name));
        assertEquals(top.get(1).getAsJsonObject().get("handle").getAsString(), text(page, R.id.tv_second_performer_name));
        assertEquals(top.get(2).getAsJsonObject().get("handle").getAsString(), text(page, R.id.tv_third_performer_name));
    }
}
