/*
 * Turns a push data map into a system notification. showNotificationMessage reads kind, uid, url
 * and event. It hides kind 2 pushes when the user is already in that chat or in the Twilio screen.
 * It then builds the tap intent with getNotificationIntent and wraps it in a PendingIntent. Its
 * request code comes from createID and doubles as the notification id. showSmallNotification fills
 * in the builder, loads the profile image with Glide and posts the notification only from the
 * Glide callbacks. It falls back to a bundled icon if the image fails.
 */
package com.renvalin.fateyandroid.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.activity.StartPageActivity;
import com.renvalin.fateyandroid.activity.TalkRoomActivity;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.twilio.TwilioMainActivity;
import com.renvalin.fateyandroid.utils.RLog;
import com.renvalin.fateyandroid.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NotificationUtils {

  /**
   * Used for system services, resources, Glide loads and building intents, so it must stay valid
   * until the image callbacks run.
   */
  private Context mContext;

  public NotificationUtils(Context mContext) {
    this.mContext = mContext;
  }

  /**
   * Showing notification from push data
   */
  public void showNotificationMessage(Map<String,String> params) {
    if(params ==null) return;

    long uid = 0;
    // A push without kind posts nothing; a non-numeric kind makes parseInt throw.
    if (!params.containsKey("kind")) {
      return;
    }
    int kind = Integer.parseInt(params.get("kind"));

    String url="";
    String event ="";
    boolean isShowNoti = true;
    if (kind == 2) {
      url = params.get("url");
      if (params.get("uid") != null) {
        String uidUrl = Uri.parse(url).getQueryParameter("id");
        if (uidUrl == null) {
          uid = Long.parseLong(params.get("uid"));
        } else {
          uid = Long.parseLong(uidUrl);
        }
      }
      event = params.get("event");

      // Only the top activity is checked: a kind 2 push is hidden when the talk room shows the
      // same uid or the Twilio screen is on top; other kinds are always shown.
      if (isActivityRunning(TalkRoomActivity.class)) {
        if (uid != TalkRoomActivity.currentUID) {
          isShowNoti = true;
        } else {
          isShowNoti = false;
        }
      } else if (isActivityRunning(TwilioMainActivity.class)){
        isShowNoti = false;
      }
    }

    if(isShowNoti){

      // Pushes of other kinds carry uid 0 and empty url and event here.
      Bundle bundle = new Bundle();
      bundle.putLong("uid", uid);
      bundle.putInt("kind", kind);
      bundle.putString("url", url);
      bundle.putString("event", event);
      Intent mIntent = getNotificationIntent(bundle);


      // One value serves as both request code and notification id, so pushes in different seconds
      // get separate PendingIntents and separate notifications.
      int code = createID();

      RLog.e("code: " + code);

      // FLAG_IMMUTABLE exists only from API 23, so older versions use UPDATE_CURRENT alone.
      int FLAG_IMMUTABLE = 0;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        FLAG_IMMUTABLE = PendingIntent.FLAG_UPDATE_CURRENT;
      } else {
        FLAG_IMMUTABLE = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
      }

      PendingIntent resultPendingIntent=PendingIntent.getActivity(mContext,
          code, mIntent, FLAG_IMMUTABLE);
      NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

      String image_url = params.get("profile_pic");

      String message= "";
      String title = "";

      // Blog pushes use "message" as the title and have no body, while the others, with or
      // without a "url" field, use "alert" as the title and "message" as the body.
      if("fatey://blog".equals(params.get("url"))){
        title = params.get("message");
      }else {
        title = params.get("alert");
        message = params.get("message") != null ? params.get("message") : "";
      }
      showSmallNotification(builder, title, message, image_url,resultPendingIntent, code);
    }
  }

  /**
   * On Android O and later, creating a channel that already exists with the same values does
   * nothing, so calling it on every push is harmless. Posting happens only inside the Glide
   * callbacks, after the image loads or fails; if the load is cleared first, nothing is shown.
   */
  private void showSmallNotification(NotificationCompat.Builder mBuilder, String title, String message, String imageUrl, PendingIntent resultPendingIntent, final int id) {

    final NotificationManager notificationManager =
        (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId = mContext.getString(R.string.app_name);
      String channelName = mContext.getString(R.string.app_name);
      NotificationChannel channel = new NotificationChannel(channelId,
          channelName, android.app.NotificationManager.IMPORTANCE_HIGH);
      notificationManager.createNotificationChannel(channel);


      mBuilder.setAutoCancel(true)
          .setContentIntent(resultPendingIntent)
          .setContentTitle(title)
          .setSmallIcon(R.mipmap.ic_notify_status_bar)
          .setChannelId(channelId);
      // Blog pushes leave message empty, so they show a title with no body text.
      if(message.length()>0){
        mBuilder.setContentText(message);
      }


      Glide.with(mContext).asBitmap()
          .load(imageUrl)
          .into(new CustomTarget<Bitmap>() {

            @Override
            public void onResourceReady(@androidx.annotation.NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

              Notification notification = mBuilder.setLargeIcon(resource).build();
              notificationManager.notify(id, notification);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {}

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
              super.onLoadFailed(errorDrawable);
              // A failed image load still posts the notification, with the launcher foreground as
              // its large icon.
              Notification notification = mBuilder.setLargeIcon(
                  BitmapFactory.decodeResource(mContext.getResources(),
                      R.mipmap.ic_launcher_foreground)
              ).build();
              notificationManager.notify(id, notification);
            }

          });
    }else {
      // Without channels, sound, vibration and high priority are set on the builder itself; the
      // later setContentTitle(title) replaces the app-name title.
      mBuilder.setContentTitle(mContext.getString(R.string.app_name))
          .setAutoCancel(true)
          .setContentIntent(resultPendingIntent)
          .setContentTitle(title)
          .setLargeIcon(
              BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher)
          )
          .setSmallIcon(R.mipmap.ic_notify_status_bar)
          .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
          .setPriority(NotificationCompat.PRIORITY_HIGH);

      if(message.length()>0){
        mBuilder.setContentText(message);
      }

      Glide.with(mContext).asBitmap()
          .load(imageUrl)
          .into(new CustomTarget<Bitmap>() {

            @Override
            public void onResourceReady(@androidx.annotation.NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

              Notification notification = mBuilder.setLargeIcon(resource).build();
              notificationManager.notify(id, notification);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {}

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
              super.onLoadFailed(errorDrawable);
              Notification notification = mBuilder.setLargeIcon(
                  BitmapFactory.decodeResource(mContext.getResources(),
                      R.mipmap.ic_launcher_foreground)
              ).build();
              notificationManager.notify(id, notification);
            }

          });
    }
  }

  /**
   * getRunningTasks(1) looks only at the most recent task, and on newer Android it reports only
   * this app's own tasks; an empty result counts as not running.
   */
  protected Boolean isActivityRunning(Class activityClass)
  {
    ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
    if(tasks!=null && !tasks.isEmpty()){
      return activityClass.getCanonicalName().equals(tasks.get(0).topActivity.getClassName());
    }
    return false;

  }

  /**
   * The digits are day, hour, minute and second, e.g. the 25th at 14:03:07 gives 25140307; the
   * largest value, 31235959, fits in an int. Two pushes in the same second share an id, so the
   * later one replaces the earlier one.
   */
  public int createID(){
    Date now = new Date();
    SimpleDateFormat dateFormat = new SimpleDateFormat("ddHHmmss", Locale.US);
    int id = Integer.parseInt(dateFormat.format(now));
    return id;
  }

  /**
   * For kind 2, a running app goes to the detail screen, start page or talk room based on the
   * first url marker that matches; a stopped app always goes to the start page. For other kinds
   * with the app running, a bare Intent with no target or flags is returned.
   */
  private Intent getNotificationIntent(Bundle extras) {
    Intent mIntent = new Intent();
    if (extras.getInt("kind") == 2) {
      Long uid = extras.getLong("uid", 0);
      String url = extras.getString("url");
      String event = extras.getString("event", "");
      if (Utils.isAppRunning(mContext)) {
        if (url.contains("fatey://details")) {
          ArrayList<MemberData> memberListData = new ArrayList<>();
          MemberData memberData = new MemberData();
          memberData.setUid(uid);
          memberListData.add(memberData);
          mIntent = FemaleDetailActivity.newInstance(mContext, NotificationActionService.TAG,
              memberListData, 0);
        } else if (url.contains("fatey://blog")) {
          mIntent = new Intent(mContext, StartPageActivity.class);
        } else if (url.contains("fatey://specific_chat")) {
          mIntent = new Intent(mContext, TalkRoomActivity.class);
        } else {
          mIntent = new Intent(mContext, StartPageActivity.class);
        }
      } else {
        mIntent = new Intent(mContext, StartPageActivity.class);
      }
      // The uid and event extras depend only on the url and the open chat, so a stopped app's
      // start page can receive them too.
      if (url.contains("fatey://specific_chat")) {
        if (uid != TalkRoomActivity.currentUID) {
          mIntent.putExtra("uid", uid);
          mIntent.putExtra("event", event);
        }
      }

      mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    } else {
      if (!Utils.isAppRunning(mContext)) {
        mIntent = new Intent(mContext, StartPageActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      }
    }

    return mIntent;
  }


}
