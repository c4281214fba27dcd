package com.renvalin.fateyandroid.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.data.prefs.DataNotice;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.startpage.SplashFragment;
import com.renvalin.fateyandroid.utils.FragmentUtil;

public class StartPageActivity extends BaseAppCompatActivity {

    /**
     * Any local broadcast with the destroy action finishes this screen.
     */
    private BroadcastReceiver destroyBroastCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The deep link, the receiver and the cleared notice data are all handled before
        // super.onCreate.
        handleDeepLink();
        regiserDestroyReceiver();
        DataNotice.getInstance().clearData();
        super.onCreate(savedInstanceState);
    }

    private void regiserDestroyReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(destroyBroastCastReceiver,
            new IntentFilter("app.fatey.action.go.destroy"));
    }

    private void unregisterDestroyReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(destroyBroastCastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregistering is ignored so teardown goes on.
            unregisterDestroyReceiver();
        } catch (Exception e) {
        }
    }

    private void handleDeepLink() {
        Intent intent = getIntent();
        if (intent != null && intent.getDataString() != null
            && intent.getDataString().startsWith("fatey://femalelist")) {
            // During a running voice call the link is dropped: the screen finishes, and the flag
            // below is cleared.
            if (Prefs.getInstance(this).isVoiceCallActivityRunning()) {
                finish();
            } else if (Prefs.getInstance(this).isMainActivityRunning()) {
                // With the main screen already running, the flag is set and a broadcast asks it to
                // open the female list, so this screen finishes instead of starting a new flow.
                Prefs.getInstance(this).setNeedToGoFemaleList(true);
                Intent broastCastIntent = new Intent();
                broastCastIntent.setAction("app.fatey.action.go.femalelist");
                LocalBroadcastManager.getInstance(this).sendBroadcast(broastCastIntent);
                finish();
                // Returns early so the flag just set to true is not cleared below.
                return;
            }
        }
        Prefs.getInstance(this).setNeedToGoFemaleList(false);
    }

    /**
     * Initialize view in this activity.
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_start_page);
        showSplashScreen();
    }

    /**
     * Show splash fragment.
     */
    private void showSplashScreen() {
        FragmentUtil.addFragment(this, R.id.rlStartPage, SplashFragment.newInstance());
    }

    @Override
    public void initData() {

    }

    public long getDataPush() {
        // An intent relaunched from the recent-apps list still carries the original push extras,
        // so they are ignored in that case.
        if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)) {
            return 0;
        }
        if (getTypeNotification(getIntent()) == 2) {
            // For notification type 2 the uid extra is returned; getExtras is expected to be
            // non-null then.
            return getIntent().getExtras().getLong("uid");
        }
        return 0;
    }
}
