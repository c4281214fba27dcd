/*
 * Drives the logged-in app's blog tab under Robolectric against a stub API server on port 8089,
 * checking each screen's outcome against the server's own answers. blogTab logs a member in and
 * opens the tab, while page and openFirstBlog reach its lists and a blog's detail. tap clicks as a
 * user would and returns any activity started, and call reads or writes the server directly with
 * the member's stored token. Screens started by taps are built from their intents with
 * BootApp.open, and their results are handed back to the main screen by hand.
 */
package com.renvalin.fateyandroid.fragment.blog;

import static com.renvalin.fateyandroid.BootApp.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renvalin.fateyandroid.BootApp;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.activity.blog.BlogDetailActivity;
import com.renvalin.fateyandroid.activity.blog.MyBlogDetailActivity;
import com.renvalin.fateyandroid.activity.blog.PostMyBlogActivity;
import com.renvalin.fateyandroid.data.prefs.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.apiserver.ApiServer;

/** The blog tab: the list, a blog's detail (like, comment), search, and my own blog posted and deleted. */
@RunWith(RobolectricTestRunner.class)
public class BlogTest {
    /**
     * One stub server per test, made in startServer and stopped in stopServer.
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
    public void blogDetailTakesALikeAndAComment() throws Exception {
        MainActivity main = blogTab("blog01");
        RecyclerView item = openFirstBlog(main);
        // The blog's id is the server's first entry, the same blog openFirstBlog opened, since
        // both take the head of the list.
        long blogId = call("GET", "blogs", "offset=0&limit=1").getAsJsonArray("data").get(0).getAsJsonObject().get("blog_id").getAsLong();

        // The like count view takes the like tap; afterwards the server must report is_liked as 1
        // for this member.
        tap(item.findViewById(R.id.tv_like_count));
        assertEquals(1, call("GET", "blogs/articles", "blog_id=" + blogId).getAsJsonObject("data").get("is_liked").getAsInt());

        // A focusable comment field shows that the blog takes comments.
        assertTrue("she takes comments: the field is open", item.findViewById(R.id.edt_cmt).isFocusable());
        ((EditText) item.findViewById(R.id.edt_cmt)).setText("素敵な週末ですね");
        tap(item.findViewById(R.id.iv_send_cmt));
        assertTrue(call("GET", "blogs/comment", "blog_id=" + blogId).toString().contains("素敵な週末ですね"));
        // One 50-point comment must leave the member with 250 points at the server.
        assertEquals("a comment costs 50 points", 250, call("GET", "me", "").getAsJsonObject("data").get("point").getAsInt());

        // the system makes the detail screen anew: its blog page comes back
        BlogDetailActivity again = (BlogDetailActivity) BootApp.recreate(detail(item));
        BootApp.settle();
        assertTrue(again.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BlogDetailFragment && f.isResumed()));
    }

    /** The detail screen a view of it is on. */
    private static Activity detail(View v) {
        // A view's context may be a wrapper, so base contexts are unwrapped until an Activity is
        // reached. This needs a view whose context chain ends in an activity.
        android.content.Context c = v.getContext();
        while (!(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }

    @Test
    public void commentUnder50PointsOffersPointsInstead() throws Exception {
        MainActivity main = blogTab("blog02");
        long blogId = call("GET", "blogs", "offset=0&limit=1").getAsJsonArray("data").get(0).getAsJsonObject().get("blog_id").getAsLong();
        // earlier comments spent the member's points
        while (call("GET", "me", "").getAsJsonObject("data").get("point").getAsInt() >= 50) {
            call("POST", "blogs/comment", "blog_id=" + blogId + "&text=hello");
        }
        RecyclerView item = openFirstBlog(main);
        ((EditText) item.findViewById(R.id.edt_cmt)).setText("もう一言");
        tap(item.findViewById(R.id.iv_send_cmt));
        // The dialog is looked up under the tag "Buy Point" in the activity's framework fragment
        // manager, not the support one.
        assertNotNull("the buy-point dialog shows", ((Activity) item.getContext()).getFragmentManager().findFragmentByTag("Buy Point"));
        // The refused comment's text must not reach the server.
        assertTrue(!call("GET", "blogs/comment", "blog_id=" + blogId).toString().contains("もう一言"));
    }

    @Test
    public void searchListsTheBlogs() throws Exception {
        MainActivity main = blogTab("blog03");
        // The search button sits on page 0; tap returns the search screen's intent, which open
        // builds into the activity.
        Intent searchIntent = tap(page(main, 0).findViewById(R.id.btnBlogSearch));
        Activity search = BootApp.open(searchIntent);
        tap(search.findViewById(R.id.btSubmitSearch));
        // The search screen's result reaches the main screen only through this receiveResult call.
        Shadows.shadowOf(main).receiveResult(searchIntent, Shadows.shadowOf(search).getResultCode(), Shadows.shadowOf(search).getResultIntent());
        BootApp.settle();
        RecyclerView results = main.findViewById(R.id.rvBlogSearchResult);
        assertNotNull("the search results show", results);
        // More than one result is expected, with the blog titled はじめてのブログ among them.
        assertTrue(results.getAdapter().getItemCount() > 1);
        assertTrue(shows(results, "はじめてのブログ"));
    }

    @Test
    public void postedBlogShowsInMyBlogsUntilDeleted() throws Exception {
        MainActivity main = blogTab("blog04");
        Intent postIntent = tap(main.findViewById(R.id.iv_new_blog));
        PostMyBlogActivity post = (PostMyBlogActivity) BootApp.open(postIntent);
        // The try-writing prompt covers the form only at times, so it is dismissed only when
        // shown.
        if (post.findViewById(R.id.tv_try_writing).isShown()) tap(post.findViewById(R.id.tv_try_writing));
        ((EditText) post.findViewById(R.id.et_title)).setText("はじめての日記");
        ((EditText) post.findViewById(R.id.et_content)).setText("今日はいい天気でした");
        tap(post.findViewById(R.id.rl_category));
        // The category picker is found by its tag, and its OK button keeps the current choice.
        DialogFragment picker = (DialogFragment) post.getSupportFragmentManager().findFragmentByTag("category_form");
        tap(picker.getView().findViewById(R.id.action_ok));
        // a picture from the gallery
        Uri photo = BootApp.Gallery.holding(64, 64);
        tap(post.findViewById(R.id.rl_gallery));
        BootApp.userStep(post);
        // The gallery tap starts a picker activity, which is answered with RESULT_OK and the
        // picture's Uri as its data, as a real picker would.
        Intent pick = Shadows.shadowOf(post).getNextStartedActivity();
        Shadows.shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // Three settle rounds give the picture time to load before the post is sent.
        for (int i = 0; i < 3; i++) BootApp.settle();
        tap(post.findViewById(R.id.tv_do_post));
        assertTrue(post.isFinishing());
        // The kind=3 listing must count exactly one blog after the post.
        assertEquals(1, call("GET", "blogs", "kind=3").getAsJsonObject("meta").get("count").getAsInt());

        // Handing the post screen's result to the main screen is what brings the new blog into
        // page 2, the member's own blogs.
        Shadows.shadowOf(main).receiveResult(postIntent, Shadows.shadowOf(post).getResultCode(), Shadows.shadowOf(post).getResultIntent());
        BootApp.settle();
        RecyclerView mine = page(main, 2).findViewById(R.id.rvBlog);
        assertTrue("my blogs list it", shows(mine, "はじめての日記"));
        // The new blog is expected in the first row, marked 公開中.
        assertEquals("公開中", ((TextView) mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_status)).getText().toString());

        Intent opened = tap(mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.top_layout));
        Activity shown = BootApp.open(opened);
        BootApp.settle();
        // the system makes my blog's screen anew
        MyBlogDetailActivity detail = (MyBlogDetailActivity) BootApp.recreate(shown);
        BootApp.settle();
        tap(detail.findViewById(R.id.tv_delete));
        // The confirm dialog is taken as the last fragment the detail screen holds.
        DialogFragment confirm = (DialogFragment) detail.getSupportFragmentManager().getFragments().get(detail.getSupportFragmentManager().getFragments().size() - 1);
        tap(confirm.getView().findViewById(R.id.tv_ok));
        assertTrue(detail.isFinishing());
        // After deletion, the kind=3 listing answers with meta code 204 instead of a count.
        assertEquals("the server holds it no more", 204, call("GET", "blogs", "kind=3").getAsJsonObject("meta").get("code").getAsInt());
        // The detail screen's result, passed to the main screen, is what removes the deleted blog
        // from the list.
        Shadows.shadowOf(main).receiveResult(opened, Shadows.shadowOf(detail).getResultCode(), Shadows.shadowOf(detail).getResultIntent());
        BootApp.settle();
        assertFalse("my blogs list it no more", shows(mine, "はじめての日記"));
    }

    /** Logs in from the launcher and opens the blog tab. */
    private static MainActivity blogTab(String loginId) throws Exception {
        MainActivity main = BootApp.loggedIn(loginId, "secret01");
        BootApp.settle();
        tap(main.findViewById(R.id.lnBottomBarBlog));
        BootApp.settle();
        return main;
    }

    /** A page of the blog tab: 0 all blogs, 1 followed, 2 my blogs. */
    private static View page(MainActivity main, int index) {
        // Pages are read as the pager view's children by index, so this holds only while the pager
        // keeps the pages as children in that order.
        return ((ViewGroup) main.findViewById(R.id.vp_blog)).getChildAt(index);
    }

    /** Taps the newest blog of the list; returns the detail's row with its like and comment. */
    private static RecyclerView openFirstBlog(MainActivity main) throws Exception {
        RecyclerView list = page(main, 0).findViewById(R.id.rvBlog);
        // Waits up to 20 settle rounds for the first row to be bound before tapping it.
        for (int i = 0; i < 20 && list.findViewHolderForAdapterPosition(0) == null; i++) BootApp.settle();
        BlogDetailActivity detail = (BlogDetailActivity) BootApp.open(tap(list.findViewHolderForAdapterPosition(0).itemView));
        for (int i = 0; i < 3; i++) BootApp.settle();
        // gvBlog is the detail's list that holds the like and comment views.
        return detail.findViewById(R.id.gvBlog);
    }

    /** Taps the view as the user does; returns the activity it started, if any. */
    private static Intent tap(View v) throws Exception {
        Thread.sleep(500); // the screens drop taps closer than 450 ms
        // performClick returns true only when a click listener ran, so a view that takes no taps
        // fails here.
        assertTrue(v.performClick());
        return BootApp.settle();
    }

    /** Calls the server with the member's token, as the app does. */
    private static JsonObject call(String method, String path, String params) {
        // A GET carries the query on the path, while other methods send it as the body. With empty
        // params, a GET of "me" becomes "me?&token=…".
        String query = params + "&token=" + Prefs.getInstance(RuntimeEnvironment.getApplication()).getAccessToken();
        return method.equals("GET") ? BootApp.api(method, path + "?" + query, null) : BootApp.api(method, path, query);
    }
}
