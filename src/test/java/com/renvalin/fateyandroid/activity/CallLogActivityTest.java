/*
 * Seeds one finished voice call at the stub server, using the API calls the call screen makes. It
 * then opens the call log from my page, checks that the made-calls tab lists that call, and checks
 * that the row opens the performer's detail. Most waits poll BootApp.settle() up to 20 times
 * before asserting. The helper shows searches a view tree for visible text, and post sends a form
 * to the server and returns the response after it has passed through BootApp.ok.
 */
package com.renvalin.fateyandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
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

/** The call log from my page: the calls the member made, and the performer's detail from a row. */
@RunWith(RobolectricTestRunner.class)
public class CallLogActivityTest {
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
    public void madeCallsAreListedAndOpenThePerformersDetail() throws Exception {
        MainActivity main = BootApp.loggedIn("clg01", "secret01");
        String token = Prefs.getInstance(RuntimeEnvironment.getApplication()).getAccessToken();
        // a 30 s voice call with みゆ (1001), made as the app's call screen does
        String document = post("calls", "token=" + token + "&uid=1001&callingkind=2").get("documentName").getAsString();
        post("twilio/notification", "value=30&token=" + token + "&resource=HealthCheck&documentname=" + document + "&event=Alive");
        post("twilio/notification", "resource=Disconnect&event=outgoing&documentname=" + document + "&token=" + token);

        main.findViewById(R.id.rlBottomBarMyPage).performClick();
        // The my-page call log entry exists only after that tab has built its views, hence the
        // wait.
        for (int i = 0; i < 20 && main.findViewById(R.id.call_log) == null; i++) {
            BootApp.settle();
        }
        main.findViewById(R.id.call_log).performClick();
        Intent next = BootApp.settle();
        assertEquals(CallLogActivity.class.getName(), next.getComponent().getClassName());
        CallLogActivity log = (CallLogActivity) BootApp.open(next);
        ViewPager pager = log.findViewById(R.id.vp_call_log);
        RecyclerView made = null;
        // The pager has no fragments until it attaches its first page, hence the null case; the
        // loop ends once the first page's list has a row.
        for (int i = 0; i < 20 && (made == null || made.getChildCount() == 0); i++) {
            BootApp.settle();
            made = log.getSupportFragmentManager().getFragments().isEmpty() ? null
                    : log.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rc_call_log);
        }
        assertEquals("発信", pager.getAdapter().getPageTitle(0).toString());
        // Exactly one made call is expected, the one seeded above.
        assertEquals(1, made.getAdapter().getItemCount());
        View row = made.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.tv_handle_age)).getText().toString().startsWith("みゆ"));
        assertTrue(((TextView) row.findViewById(R.id.tv_end_call_status)).getText().toString().contains("通話終了"));

        row.performClick();
        next = BootApp.settle();
        assertEquals(FemaleDetailActivity.class.getName(), next.getComponent().getClassName());
        // The static sTempMemberDatas carries the tapped performer to the detail screen, and uid
        // 1001 is the one who was called.
        assertEquals(1001L, FemaleDetailActivity.sTempMemberDatas.get(0).getUid().longValue());
        Activity detail = BootApp.open(next);
        for (int i = 0; i < 20 && !shows(detail.getWindow().getDecorView(), "みゆ"); i++) {
            BootApp.settle();
        }
        assertTrue("her detail shows", shows(detail.getWindow().getDecorView(), "みゆ"));
    }

    /**
     * Depth-first search for a shown TextView whose text starts with the given text; isShown also
     * needs every ancestor to be visible, so text under a hidden group never counts.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(text)) {
            return true;
        }
        // For a view that is not a ViewGroup, the loop runs zero times.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject post(String path, String form) {
        return BootApp.ok(BootApp.api("POST", path, form));
    }
}
