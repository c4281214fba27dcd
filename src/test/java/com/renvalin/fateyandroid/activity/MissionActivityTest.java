/*
 * Drives the mission screen under Robolectric against a local API server on port 8089, which each
 * test starts before it runs and stops after. Each test logs in a new member and opens the mission
 * list through a link delivered to the running MainActivity. It waits for the hitokoto row to
 * arrive from the server, taps it, and recreates the activity to check that the screen the tap
 * opened survives. Point balances are read from the server before and after, so a credit is
 * checked where it is stored rather than in the view.
 */
package com.renvalin.fateyandroid.activity;

import static com.renvalin.fateyandroid.BootApp.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.renvalin.fateyandroid.BootApp;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.data.prefs.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.apiserver.ApiServer;

/** Missions, opened by their link: a finished one pays, an unfinished one leads to its screen. */
@RunWith(RobolectricTestRunner.class)
public class MissionActivityTest {
    /**
     * Rows are matched against this exact title text, so it has to equal the title the server
     * sends for the mission met by writing a one-line profile text.
     */
    private static final String HITOKOTO_MISSION = "ひとことを書こう";
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // The port is fixed, so stopServer has to free it before the next test can start its own
        // server.
        server = ApiServer.start(8089);
        BootApp.startHost();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void finishedMissionsPointsAreCredited() throws Exception {
        MainActivity main = BootApp.loggedIn("mis01", "secret01");
        String token = Prefs.getInstance(RuntimeEnvironment.getApplication()).getAccessToken();
        // Writing the hitokoto at the server first means the mission is already met before the
        // list is ever opened. The text is URL-encoded because it travels in the query string.
        BootApp.ok(BootApp.api("PUT", "me?token=" + token + "&hitokoto=" + java.net.URLEncoder.encode("よろしく", "UTF-8"), null));
        // This is the balance before the bonus; the final check expects exactly 20 more than this.
        int before = me(token).get("point").getAsInt();

        MissionActivity opened = openMissions(main);
        View row = row(opened, HITOKOTO_MISSION);
        // A met mission's row shows the take-bonus label in the point field instead of a point
        // amount.
        assertEquals(opened.getString(R.string.mission_get_bonus_point), ((TextView) row.findViewById(R.id.tv_point)).getText());
        row.performClick();
        BootApp.settle();
        // the system makes the screen anew: the completed screen keeps its mission
        MissionActivity missions = (MissionActivity) BootApp.recreate(opened);
        BootApp.settle();
        // tv_get_bonus exists only on the completed screen; tapping it asks the server to credit
        // the points.
        missions.findViewById(R.id.tv_get_bonus).performClick();
        BootApp.settle();

        assertEquals("the mission's 20 points are credited", before + 20, me(token).get("point").getAsInt());
        // A null lookup means the completed screen's views have been removed from the activity.
        assertNull("the completed screen closes", missions.findViewById(R.id.tv_get_bonus));
        assertEquals("the mission shows as taken", View.VISIBLE, row(missions, HITOKOTO_MISSION).findViewById(R.id.iv_stamp).getVisibility());
    }

    @Test
    public void unfinishedMissionOpensItsScreenInsteadOfPaying() throws Exception {
        MainActivity main = BootApp.loggedIn("mis02", "secret02");
        String token = Prefs.getInstance(RuntimeEnvironment.getApplication()).getAccessToken();
        // With no hitokoto written, the mission is unmet, so the balance read here must be
        // unchanged at the end.
        int before = me(token).get("point").getAsInt();

        MissionActivity opened = openMissions(main);
        row(opened, HITOKOTO_MISSION).performClick();
        BootApp.settle();
        // the system makes the screen anew: the mission's screen keeps its mission
        MissionActivity missions = (MissionActivity) BootApp.recreate(opened);
        BootApp.settle();
        assertNull("no points to take", missions.findViewById(R.id.tv_get_bonus));
        assertEquals("プロフィールにひとことを書いてみよう", ((TextView) missions.findViewById(R.id.tv_body)).getText().toString());
        missions.findViewById(R.id.tv_start).performClick();
        // settle hands back the intent the app started, which here is a view intent carrying the
        // mission's in-app link.
        Intent link = BootApp.settle();
        assertEquals("fatey://mypage", link.getDataString());

        // The link is fed back through MainActivity as the system would route it, so the same
        // dispatch that a tapped link gets decides where it goes.
        deliver(main, link);
        Intent next = BootApp.settle();
        assertEquals("the link opens the profile editor", EditProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("nothing is credited", before, me(token).get("point").getAsInt());
    }

    /** The missions' link (fatey://mission, as a web page or banner gives it), which the system hands to MainActivity. */
    private static MissionActivity openMissions(MainActivity main) throws Exception {
        // The link is delivered to main instead of MissionActivity being started directly, so
        // MainActivity's new-intent handling is what has to choose the mission screen.
        deliver(main, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("fatey://mission")));
        Intent next = BootApp.settle();
        assertEquals(MissionActivity.class.getName(), next.getComponent().getClassName());
        return (MissionActivity) BootApp.open(next);
    }

    /** A fatey:// link resolves to the running MainActivity (singleTask), which gets it as a new intent. */
    private static void deliver(MainActivity main, Intent link) {
        // This confirms the manifest resolves the link to MainActivity. Without it, calling
        // onNewIntent by hand would pass even if the system sent the link elsewhere.
        assertEquals(MainActivity.class.getName(), main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        android.app.Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        // Pause, then new intent, then resume follows the order the framework uses when an
        // activity that is already running receives a new intent.
        ins.callActivityOnPause(main);
        ins.callActivityOnNewIntent(main, link);
        ins.callActivityOnResume(main);
    }

    /** The mission list's row with the given title, once the server's missions are listed. */
    private static View row(MissionActivity missions, String title) throws Exception {
        RecyclerView list = missions.findViewById(R.id.rc_mission);
        // The list is polled for up to 40 settles while the server's missions load. Only attached
        // children are searched, so the row must be laid out without scrolling.
        for (int i = 0; i < 40; i++) {
            for (int c = 0; c < list.getChildCount(); c++) {
                View row = list.getChildAt(c);
                if (title.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                    return row;
                }
            }
            BootApp.settle();
        }
        // After 40 settles with no matching row, the test fails here instead of clicking a missing
        // view.
        throw new AssertionError("no mission " + title);
    }
}
