/*
 * Receives Firebase instance ID token refreshes, logs the new token and stores it in Prefs as the
 * device token, replacing any earlier value.
 */
package com.renvalin.fateyandroid.notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.RLog;

public class FirebaseIDService extends FirebaseInstanceIdService {
  @Override
  public void onTokenRefresh() {
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    RLog.d("Refreshed token: " + refreshedToken);
    Prefs.getInstance(getApplicationContext()).setDeviceToken(refreshedToken);
  }
}
