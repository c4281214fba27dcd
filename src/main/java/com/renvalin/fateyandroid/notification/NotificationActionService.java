/*
 * Handles taps on push notifications sent to it with the click_push action. For kind 2 pushes it
 * chooses a screen from the app state and the url extra: a performer detail screen, the talk room
 * or the start page. It skips the launch when that chat is already open. For other kinds it only
 * brings up the start page when the app is not running. Afterwards it records the tap in analytics
 * and posts the event to the server. The event field is written by onHandleIntent and then read by
 * trackEventPushTap and postAppEvent, so those two must run after it is set.
 */
package com.renvalin.fateyandroid.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FateyApplication;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.activity.StartPageActivity;
import com.renvalin.fateyandroid.activity.TalkRoomActivity;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.RLog;
import com.renvalin.fateyandroid.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Service gọi khi click vào notfication
 */

public class NotificationActionService extends IntentService {

  public static final String TAG = NotificationActionService.class.getSimpleName();

  /**
   * Service action
   */
  public static final String ACTION_CLICK_PUSH = "click_push";
  private Context context;
  /**
   * Event name of the push being handled, shared by onHandleIntent and the two reporting methods
   * that run after it.
   */
  private String event = " ";
  private FirebaseAnalytics mFirebaseAnalytics;

  public NotificationActionService() {
    super(NotificationActionService.class.getSimpleName());
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    final String action = intent.getAction();
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    // IntentService handles queued intents one by one on the same instance, so the event is reset
    // to keep a previous push's value from leaking into this one.
    event = " ";

    if (ACTION_CLICK_PUSH.equals(action)) {
      // getInt returns 0 when kind is absent, so such intents take the non-chat branch.
      if (intent.getExtras().getInt("kind") == 2) {
        long uid = intent.getExtras().getLong("uid");
        String url = intent.getExtras().getString("url");
        event = intent.getExtras().getString("event", " ");
        // A missing uid reads as 0; returning here also skips trackEventPushTap and postAppEvent.
        if (uid == 0) {
          return;
        }
        Intent mIntent;
        // The detail screen opens only when the app is running and the url contains the
        // performer-detail resource string; any other url opens the talk room, and a stopped app
        // starts from the start page.
        if (Utils.isAppRunning(getApplicationContext())) {
          if (url != null && url.contains(getResources().getString(R.string.fatey_uri_performer_detail))) {
            ArrayList<MemberData> memberListData = new ArrayList<>();
            MemberData memberData = new MemberData();
            memberData.setUid(uid);
            memberListData.add(memberData);
            mIntent = FemaleDetailActivity.newInstance(getApplicationContext(), TAG,
                memberListData, 0);
          } else {
            mIntent = new Intent(getApplicationContext(), TalkRoomActivity.class);
          }

        } else {
          mIntent = new Intent(getApplicationContext(), StartPageActivity.class);
        }

        // For example, with currentUID 42 and uid 42 that chat is already showing, so nothing is
        // started, but the tap is still tracked.
        if (uid != TalkRoomActivity.currentUID) {
          context = FateyApplication.getInstance().getCurrentActivity();
          // A service has no activity task, so NEW_TASK is needed to start an activity from it;
          // CLEAR_TOP reuses an existing instance of the target.
          mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
          mIntent.putExtra("uid", uid);
          startActivity(mIntent);
        }
      } else {
        // When the app is already running, pushes of other kinds open nothing.
        if (!Utils.isAppRunning(getApplicationContext())) {
          Intent mIntent = new Intent(getApplicationContext(), StartPageActivity.class);
          mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(mIntent);
        }
      }
      // Runs for every click_push intent that got past the uid check, including those where no
      // activity was started.
      trackEventPushTap();
      postAppEvent();

    }
  }

  private void trackEventPushTap() {
    Log.e(TAG, "trackEventPushTap: ok" );
    // The uid reported here is the logged-in user's id from Prefs, not the uid carried by the
    // push.
    Utils.trackingNotificationTap(event, String.valueOf(Prefs.getInstance(this).getUserId()));

    Bundle bundle = new Bundle();
    bundle.putString("event", event);
    bundle.putLong("uid", Prefs.getInstance(this).getUserId());
    mFirebaseAnalytics.logEvent("push_tap", bundle);
  }

  /**
   * Sends the access token and event to the server; every callback only logs, so the result never
   * affects the user.
   */
  private void postAppEvent() {
    String accessToken = Prefs.getInstance(this).getAccessToken();
    Map<String, Object> params = new HashMap<>();
    params.put("token", accessToken);
    params.put("event", event);
    ApiManager.getInstance(this).postAppEvent(params, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
      @Override
      public void onAccessTokenInvalid() {
        RLog.d(TAG, "postAppEvent onAccessTokenInvalid");
      }

      @Override
      public void onSuccess(ApiResponse<ResponseData> response) {
        RLog.d(TAG, "postAppEvent onSuccess");
      }

      @Override
      public void onError(Throwable e) {
        RLog.d(TAG, "postAppEvent onError");
      }

      @Override
      public void onErrorFromServer(int httpStatusCode, String message) {
        RLog.d(TAG, "postAppEvent onErrorFromServer");
      }
    });
  }
}
