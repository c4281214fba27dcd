package com.renvalin.fateyandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.BootApp;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.data.prefs.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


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
        RecyclerView list = null;
        for (int i = 0; i < 40 && (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            BootApp.settle();
            list = main.findViewById(R.id.gvFemaleList);
        }
        assertNotNull(list);
        assertTrue("the performers the server holds are listed", list.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void firstStartRegistersAndOpensTheFemaleList() throws Exception {
        Prefs prefs = Prefs.getInstance(RuntimeEnvironment.getApplication());
        MainActivity main = BootApp.untilMainScreen(Robolectric.buildActivity(StartPageActivity.class).setup().get());
        assertNotNull("the new account is stored", prefs.getLoginId());
        assertNotNull(prefs.getAccessToken());
        assertFemaleListShown(main);
    }

    @Test
    public void storedAccountLogsInAndOpensTheFemaleList() throws Exception {
        BootApp.register("taro01", "secret01");
        Prefs prefs = Prefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setLoginId("taro01");
        prefs.setLoginPass("secret01");

        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) {
            next = BootApp.settle();
        }
        assertNotNull("the start page opens the main screen at once", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull("the server's token is stored", prefs.getAccessToken());
        assertFemaleListShown(Robolectric.buildActivity(MainActivity.class, next).setup().get());
    }

    @Test
    public void refusedStoredLoginStaysOnTheStartPage() throws Exception {
        Prefs prefs = Prefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setLoginId("nobody");
        prefs.setLoginPass("wrong");

        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 10 && next == null; i++) {
            next = BootApp.settle();
        }
        assertNull("no main screen without a login", next);
        assertNull(prefs.getAccessToken());
        assertTrue(!start.isFinishing());
    }
}
