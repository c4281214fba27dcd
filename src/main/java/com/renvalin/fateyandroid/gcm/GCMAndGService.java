/*
 * Runs as an IntentService: each delivered intent, handled on the service's worker thread, starts
 * an AsyncTask that obtains a GoogleCloudMessaging instance for the application context on a
 * background thread. The service is launched by GCMHelper.registerInBackground after a Play
 * Services check.
 */
package com.renvalin.fateyandroid.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.lang.ref.WeakReference;

public class GCMAndGService extends IntentService {
    public GCMAndGService() {
        super("GCMAndGService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Passes the application context, so the task keeps no reference to the service, which an
        // IntentService stops after its queued intents are handled.
        RegistrationIdSender sender = new RegistrationIdSender(getApplicationContext());
        sender.execute();
    }


    private static class RegistrationIdSender extends AsyncTask<Void, Void, Void> {
        private WeakReference<Context> weakReference;
        private Context mAppContext;

        private GoogleCloudMessaging mGoogleCloudMessaging;

        public RegistrationIdSender(Context context) {
            weakReference = new WeakReference<>(context);
            mAppContext = weakReference.get();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mGoogleCloudMessaging = GoogleCloudMessaging.getInstance(mAppContext);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
