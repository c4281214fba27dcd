/*
 * Keeps a started, unbound service running so that when the user removes the app's task, three
 * activity-state flags in Prefs are reset to false.
 */
package com.renvalin.fateyandroid.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.RLog;

public class FTService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the restart can
        // deliver a null intent, which is harmless because the intent is not read.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        RLog.e("FTService: onTaskRemove");
        Prefs.getInstance(this).setMainActivityRunning(false);
        Prefs.getInstance(this).setVoiceCallActivityRunning(false);
        Prefs.getInstance(this).setNeedToGoFemaleList(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
