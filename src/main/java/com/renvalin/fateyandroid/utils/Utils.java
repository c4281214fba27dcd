/*
 * Static helpers shared across the app: circular bitmap cropping and view capture, relative and
 * absolute time text, screen measurements, custom dialogs, Adjust analytics events, and small
 * string and number conversions. The methods keep no state of their own; each works only on its
 * arguments and on Android services reached through the passed Context or Activity. The dialog
 * helpers inflate a layout into an AlertDialog and wire each button to run the caller's listener,
 * if any, and then dismiss. Login time text flows from getTimeOffsetFromNow into
 * generateLoginTimeStamp, which picks one bucket of the offsets and wraps it in a login-time
 * format string.
 */
package com.renvalin.fateyandroid.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.view.CircularImageView;
import com.renvalin.fateyandroid.data.network.model.FemaleMediaData;
import com.renvalin.fateyandroid.data.network.model.FemaleMemberData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import jp.wasabeef.blurry.Blurry;

public class Utils {

    /**
     * SimpleDateFormat pattern used by convertTimeStampToString; the CJK characters are printed as
     * literal text between the year, month, day and the 24-hour clock.
     */
    public static final String FULL_TIME_STAMP_FORMAT = "yyyy年MM月dd日 HH:mm";
    /**
     * The unit for every millisecond-to-minute, hour and day division in getTimeOffsetFromNow.
     */
    public static final int MINUTE_IN_MILISECONDS = 60 * 1000;

    private static final String API = "api";
    private static final String APPLICATION_VERSION = "application_version";
    private static final String APP_TYPE = "app_type";
    private static final String DEVICE_ID = "device_id";
    private static final String DEVICE_TYPE = "device_type";
    private static final String NOTIFY_TOKEN = "notify_token";
    private static final String SID = "sid";
    private static final String USER_ID = "user_id";
    private static final String API_REGIST = "regist";
    private static final String ANDROID_ID = "androidID: ";
    private static final String VERSION = "version";
    private static final String TOKEN = "token";
    private static final String SITE = "site";
    private static final String DEVICE_TYPE_2 = "2";
    private static final String APP_TYPE_7 = "7";
    /**
     * Prefix used by getUserAgent; versionName is appended directly, so the trailing space is the
     * only separator between the two.
     */
    private static final String USER_AGENT_HEADER_BASE_VALUE = "FATEY Android ";

    /**
     * The crop circle's diameter is the shorter side, and the square result is scaled to radius by
     * radius pixels, so the argument is the final edge length rather than a circle radius.
     * Example: a 300x200 input gives a 200x200 canvas, a circle with r 100 centred at (100,100),
     * and then a radius-sized square.
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap, int radius) {
        Bitmap output;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float r;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            // The integer division happens before widening to float, so an odd side such as 201
            // gives r 100.
            r = bitmap.getHeight() / 2;
        } else {
            r = bitmap.getWidth() / 2;
        }
        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent, so pixels outside the circle stay
        // see-through after the SRC_IN draw.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(r, r, r, paint);
        // SRC_IN keeps the source bitmap only where the destination, the opaque circle just drawn,
        // already has alpha, which cuts the image to the circle; the circle's grey colour never
        // shows in the result.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rects are equal, so the bitmap is drawn unscaled from the
        // top-left corner and the square canvas clips whatever lies past the shorter side.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return Bitmap.createScaledBitmap(output, radius, radius, true);
    }

    /**
     * Runs a script in the page already loaded in the WebView through a javascript: URL. It hides
     * the first element with class header-gb and clears the padding of the first element with
     * class container. If a class is absent, indexing [0] yields undefined and the script stops at
     * that statement.
     */
    public static void hideWvHeader(WebView wv) {
        String javascript =
                "javascript:(function() {"
                        + "%s"
                        + "})()";

        String js1 =
                "document.getElementsByClassName('header-gb')[0].style.display='none';"
                        + "document.getElementsByClassName('container')[0].style.padding='0 0 0 0';";

        // The %s slot places js1 inside an immediately invoked function, so its statements run as
        // one call.
        String jsHideHeader = String.format(javascript, js1);

        wv.loadUrl(jsHideHeader);
    }

    /**
     * Calculate offsets between the given date and now
     *
     * @param past
     * @return offset in int for [ year, month, week, day, hour, minute ]
     */
    private static int[] getTimeOffsetFromNow(Date past) {
        Calendar pastCal = Calendar.getInstance();
        pastCal.setTime(past);
        Calendar nowCal = Calendar.getInstance();

        // Plain field differences, not elapsed time: 31 December to 1 January gives year 1, though
        // only a day has passed.
        int year = nowCal.get(Calendar.YEAR) - pastCal.get(Calendar.YEAR);
        int month = nowCal.get(Calendar.MONTH) - pastCal.get(Calendar.MONTH);
        // Calendar months wrap into 0..11, and the same month in a later year counts as 12: past
        // November (10), now February (1) gives 1 - 10 = -9, then (-9 + 12) % 12 = 3.
        month = (month + 12) % 12;
        // Same month in a later year would leave 0 months, so it becomes 12; for example the same
        // month one year later yields 12, and two years later also yields 12, not 24.
        if (month == 0 && year >= 1) {
            month = 12;
        }
        // A WEEK_OF_YEAR difference, which can be negative when the two dates fall in different
        // years; generateLoginTimeStamp does not read it.
        int week = nowCal.get(Calendar.WEEK_OF_YEAR) - pastCal.get(Calendar.WEEK_OF_YEAR);
        // Day, hour and minute are truncated totals of elapsed milliseconds, not calendar fields:
        // 90 minutes ago gives day 0, hour 1 and minute 90. A date in the future gives negative
        // values.
        int day = (int) ((nowCal.getTimeInMillis() - pastCal.getTimeInMillis()) / (24 * MINUTE_IN_MILISECONDS * 60));
        int hour = (int) ((nowCal.getTimeInMillis() - pastCal.getTimeInMillis()) / (MINUTE_IN_MILISECONDS * 60));
        int minute = (int) ((nowCal.getTimeInMillis() - pastCal.getTimeInMillis()) / (MINUTE_IN_MILISECONDS));
        return new int[]{year, month, week, day, hour, minute};
    }

    /**
     * Generate time stamp to show on female login time
     *
     * @param context
     * @param lastLogin
     * @return
     */
    public static String generateLoginTimeStamp(Context context, Date lastLogin) {
        // res stays empty unless a bucket below matches, and only a non-empty res gets the
        // login_time_format wrapper.
        String res = "";
        int[] timeOffset = getTimeOffsetFromNow(lastLogin);
        // Buckets are tested in order and the first match wins. Year needs a calendar-year
        // difference of at least 1 and at least 365 days. Month needs the month field at least 1
        // and at least 30 days. Week covers 8 to 30 days and shows days / 7, so 20 days gives 2.
        // Day covers 1 to 7 days. Hour covers 1 to 24 elapsed hours, but only while day is 0.
        // Anything else with at most 59 minutes counts as online.
        if (timeOffset[0] >= 1 && timeOffset[3] >= 365) {
            // 1 năm trở lên
            res = context.getString(R.string.login_date_year_form);

        } else if (timeOffset[1] >= 1 && timeOffset[3] >= 30) {

            // 1 tháng trở lên
            res = String.format(context.getString(R.string.login_date_month_form), timeOffset[1]);

        } else if (timeOffset[3] >= 8 && timeOffset[3] <= 30) {

            // 1 tuần trở lên
            res = String.format(context.getString(R.string.login_date_week_form), timeOffset[3] / 7);

        } else if (timeOffset[3] >= 1 && timeOffset[3] <= 7) {

            // 1 ngày trở lên
            res = String.format(context.getString(R.string.login_date_day_form), timeOffset[3]);

        } else if (timeOffset[4] <= 24 && timeOffset[4] >= 1 && timeOffset[3] == 0) {

            // trong 24h
            res = String.format(context.getString(R.string.login_date_hour_form), timeOffset[4]);

        } else if (timeOffset[5] <= 59) {
            // Under an hour, including a future date whose minute offset is negative, reads as
            // online and is returned without the login_time_format wrapper.
            return context.getString(R.string.common_online);
        }
        // When no bucket matched, res is still empty and the empty string is returned as is.
        if (!TextUtils.isEmpty(res)) {
            res = String.format(context.getString(R.string.login_time_format), res);
        }
        return res;
    }

    /**
     * Convert time stamp to define form
     *
     * @param timeStampSeconds
     * @return
     */
    public static String convertTimeStampToString(long timeStampSeconds) {
        // Locale.JAPAN fixes the locale-sensitive symbols, while the time zone stays the device
        // default.
        SimpleDateFormat formatter = new SimpleDateFormat("", Locale.JAPAN);
        formatter.applyPattern(FULL_TIME_STAMP_FORMAT);
        // The input is Unix seconds; multiplying by the long 1000L keeps the product from
        // overflowing int range.
        Date date = new Date(timeStampSeconds * 1000L);
        return formatter.format(date);
    }

    /**
     * Convert dp to pixel
     *
     * @param context
     * @param dp
     * @return
     */
    public static int dp2px(Context context, int dp) {
        // applyDimension multiplies dp by the display density, and the cast truncates: 3 dp at
        // density 2.625 is 7.875, returned as 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Crate blur image from background
     *
     * @param context
     * @param blurLayout
     */
    public static void startBlurView(Context context, ViewGroup blurLayout) {
        // Blurry captures the layout's current drawing, downsamples it by 2, blurs it with radius
        // 25 off the main thread, and places the result on top of blurLayout with a 50 ms
        // animation.
        Blurry.with(context)
                .radius(25)
                .sampling(2)
                .async()
                .animate(50)
                .onto(blurLayout);
    }

    /**
     * Get height of soft button
     *
     * @param activity
     */
    public static int getSoftButtonsBarHeight(Activity activity) {
        // getMetrics reports the height available to the app and getRealMetrics the whole display,
        // so the difference is the height taken by system bars outside the usable area: 2280 real
        // minus 2136 usable gives 144. The result stays 0 when the two are equal.
        int result = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The same metrics object is refilled by the next call, so the usable height must be read
        // here, before getRealMetrics overwrites it.
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            result = realHeight - usableHeight;
        }
        return result;
    }

    /**
     * Get height of status bar
     *
     * @param activity
     * @return
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        // Looks up the platform dimension resource by name; getIdentifier returns 0 when none
        // exists, and the method then returns 0 instead of throwing.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Create custom dialog
     *
     * @param title
     * @param message
     * @param positiveText
     * @param negativeText
     * @param onPositiveClick
     * @param onNegativeClick
     */
    public static Dialog showCustomDialog(final Context context, String title, String message,
                                          String positiveText, String negativeText,
                                          final View.OnClickListener onPositiveClick,
                                          final View.OnClickListener onNegativeClick) {
        // Builds the dialog from custom_dialog and returns it so the caller can dismiss it later.
        // A null text argument leaves its view at the visibility set in the layout, while any
        // non-null argument, even an empty one, makes the view visible. Both buttons run the
        // caller's listener, if given, and then dismiss.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.custom_dialog, null);
        dialogBuilder.setView(dialogView);
        final Dialog dialog = dialogBuilder.create();
        // A transparent window background means only the inflated layout's own background is
        // drawn, without the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvDialogTitle);
        TextView tvContent = (TextView) dialogView.findViewById(R.id.tvDialogContent);
        TextView btOk = (TextView) dialogView.findViewById(R.id.btDialogOk);
        TextView btCancel = (TextView) dialogView.findViewById(R.id.btDialogCancel);
        View separator = dialogView.findViewById(R.id.separator);
        if (title != null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        if (message != null) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(message);
        }
        if (positiveText != null) {
            btOk.setVisibility(View.VISIBLE);
            btOk.setText(positiveText);
        }
        if (negativeText != null) {
            // The separator is shown only together with the cancel button.
            separator.setVisibility(View.VISIBLE);
            btCancel.setVisibility(View.VISIBLE);
            btCancel.setText(negativeText);
        }
        // The caller's listener runs before dismiss, so it sees the dialog still showing.
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPositiveClick != null) {
                    onPositiveClick.onClick(v);
                }
                dialog.dismiss();
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNegativeClick != null) {
                    onNegativeClick.onClick(v);
                }
                dialog.dismiss();
            }
        });
        // Any exception from show() is caught and ignored, and the dialog is still returned; the
        // width and cancelable settings are then skipped.
        try {
            dialog.show();
            // Width comes from the width_custom_alert dimen and height wraps the content.
            dialog.getWindow().setLayout(
                    (int) context.getResources().getDimension(R.dimen.width_custom_alert), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Not cancelable, so back presses and outside touches do not close it and only the two
            // buttons dismiss it.
            dialog.setCancelable(false);
        } catch (Exception e) {
        }
        return dialog;
    }

    /**
     * Unlike showCustomDialog, visibility is decided by emptiness: a null or empty title, content
     * or label hides its view, and a hidden button gets no listener. Back presses and outside
     * touches cancel only when cancelable is true, and onCancelDialog then receives a null View.
     * Nothing is returned, so callers cannot dismiss it themselves.
     */
    public static void showCustomDialog2(Context context, String title, String content,
                                         String startBtnLbl, String endBtnLbl,
                                         final View.OnClickListener onClickBtnStart,
                                         final View.OnClickListener onClickBtnEnd,
                                         final View.OnClickListener onCancelDialog,
                                         boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);
        if (cancelable && onCancelDialog != null) {
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onCancelDialog.onClick(null);
                }
            });
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.custom_dialog2, null);
        builder.setView(dialogView);
        final Dialog dialog = builder.create();
        TextView tvTitle = (TextView) dialogView.findViewById(androidx.loader.R.id.title);
        TextView tvMessage = (TextView) dialogView.findViewById(R.id.message);
        TextView btStart = (TextView) dialogView.findViewById(R.id.btn_start);
        TextView btEnd = (TextView) dialogView.findViewById(R.id.btn_end);
        View dvTitle = dialogView.findViewById(R.id.divider);

        // Set dialog content
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content)) {
            tvMessage.setText(content);
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        // The divider is shown only when both title and content are present.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            dvTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(startBtnLbl)) {
            btStart.setText(startBtnLbl);
            btStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickBtnStart != null) {
                        onClickBtnStart.onClick(v);
                    }
                    dialog.dismiss();
                }
            });

        } else {
            btStart.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(endBtnLbl)) {
            btEnd.setText(endBtnLbl);
            btEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickBtnEnd != null) {
                        onClickBtnEnd.onClick(v);
                    }
                    dialog.dismiss();
                }
            });

        } else {
            btEnd.setVisibility(View.GONE);
        }
        // There is no try/catch here, so a failure in show() reaches the caller.
        dialog.show();
    }

    /**
     * Create allow notification dialog
     *
     * @param context
     * @param type
     * @param member
     * @param onPositiveClick
     * @param onNegativeClick
     */
    public static Dialog showAllowNotiDialog(final Context context, int type, FemaleMemberData member,
                                             final View.OnClickListener onPositiveClick,
                                             final View.OnClickListener onNegativeClick) {
        // Type 1 shows the scroll illustration with a fixed list message and never reads member.
        // Any other type shows the performer panel with the member's avatar loaded by Glide, using
        // female_default as the placeholder and error image. Type 2 selects the talk-room bubble,
        // and every other value selects the favourite bubble with the member's handle formatted
        // into the message, so member must be non-null unless type is 1.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_allow_notification, null);
        dialogBuilder.setView(dialogView);
        final Dialog dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView ivBackground = (ImageView) dialogView.findViewById(R.id.iv_background);
        TextView tvContent = (TextView) dialogView.findViewById(R.id.tv_message);
        TextView tvPositive = (TextView) dialogView.findViewById(R.id.tv_ok);
        TextView tvNegative = (TextView) dialogView.findViewById(R.id.tv_cancel);
        ConstraintLayout clPerformer = (ConstraintLayout) dialogView.findViewById(R.id.cl_performer);
        CircularImageView ivAvatar = (CircularImageView) dialogView.findViewById(R.id.iv_avatar);
        ImageView ivBubble = (ImageView) dialogView.findViewById(R.id.iv_bubble);

        if (type == 1) {
            ivBackground.setImageResource(R.drawable.img_allow_noti_scroll);
            tvContent.setText(context.getResources().getString(R.string.confirm_noti_female_list_msg));
        } else {
            ivBackground.setImageResource(R.drawable.bg_allow_noti);
            clPerformer.setVisibility(View.VISIBLE);
            //Update UI
            Glide.with(context)
                    .load(member.getPicName())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.female_default)
                            .error(R.drawable.female_default))
                    .into(ivAvatar);
            if (type == 2) {
                ivBubble.setImageResource(R.drawable.bubble_allow_noti_talk_room);
                // Html.fromHtml turns markup in the string resource into styled text.
                tvContent.setText(Html.fromHtml(context.getResources().getString(R.string.confirm_noti_from_person_msg)));
            } else {
                ivBubble.setImageResource(R.drawable.bubble_allow_noti_favorite);
                tvContent.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.confirm_noti_favorite_msg), member.getHandle())));
            }
        }
        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPositiveClick != null) {
                    onPositiveClick.onClick(v);
                }
                dialog.dismiss();
            }
        });
        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNegativeClick != null) {
                    onNegativeClick.onClick(v);
                }
                dialog.dismiss();
            }
        });
        // Exceptions from show() are swallowed and the dialog is returned anyway;
        // setCancelable(false) leaves the two buttons as the only way to close it.
        try {
            dialog.show();
            dialog.setCancelable(false);
        } catch (Exception e) {
        }
        return dialog;
    }

    /**
     * Each tracking helper sends one event to the Adjust SDK under a fixed event token string.
     */
    public static void trackingRegistration() {
        AdjustEvent event = new AdjustEvent("ADJUST_EVENT_TOKEN_REGISTRATION");
        Adjust.trackEvent(event);
    }

    public static void trackingPurchasedPoint(int point) {
        AdjustEvent event = new AdjustEvent("ADJUST_EVENT_TOKEN_PURCHASE");
        // Revenue is the point count, sent as an amount in JPY.
        event.setRevenue(point, "JPY");
        Adjust.trackEvent(event);
    }

    public static void trackingNotificationAllowed() {
        AdjustEvent event = new AdjustEvent("ADJUST_EVENT_TOKEN_NOTIFICATION_ALLOWED");
        Adjust.trackEvent(event);
    }

    public static void trackingNotificationTap(String eventName, String eventUid) {
        AdjustEvent event = new AdjustEvent("ADJUST_EVENT_TOKEN_NOTIFICATION_TAP");
        // Both values are attached as callback parameters under the push_eventName and
        // push_eventUid keys.
        event.addCallbackParameter("push_eventName", eventName);
        event.addCallbackParameter("push_eventUid", eventUid);
        Adjust.trackEvent(event);
    }

    public static boolean isValidPhoneNumber(String target) {
        // Null and empty return false before the matcher runs; matches() requires the whole string
        // to fit Patterns.PHONE, so a number embedded in other text fails.
        return !TextUtils.isEmpty(target) && Patterns.PHONE.matcher(target).matches();
    }

    /**
     * Checks if APP process started
     *
     * @param context
     * @return true if APP lively working as normally Android process
     * false if APP was  terminated
     */
    public static boolean isAppRunning(final Context context) {
        // Returns true as soon as any task reported by getRunningTasks has a base activity from
        // this package, comparing package names without regard to case; if none does, it returns
        // false.
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> procInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for (final ActivityManager.RunningTaskInfo runningTaskInfo : procInfos) {
            if (context.getPackageName().equalsIgnoreCase(runningTaskInfo.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The view must already have a size, because createBitmap throws IllegalArgumentException for
     * a zero width or height; layout() re-applies the view's current bounds before it is drawn.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        // draw the view on the canvas
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * Joins the ids in the set's ascending order with commas and no spaces, so {3, 1, 2} gives
     * "1,2,3"; null or empty input returns null, not an empty string. parserFromString reads this
     * format back.
     */
    public static String convertToString(TreeSet<Long> list) {
        String listString = null;
        if (list != null && !list.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            int count = 0;
            int listSize = list.size();
            for (Long s : list) {
                count++;
                sb.append(s);
                // count tracks the position, so no comma follows the last element.
                if (count < listSize) {
                    sb.append(",");
                }
            }
            listString = sb.toString();
        }
        return listString;
    }

    /**
     * Null or empty input gives an empty set; duplicates collapse and the order is numeric. Every
     * piece must parse as a long, so "1,,2" or a space after a comma throws NumberFormatException,
     * while a trailing comma is dropped by split.
     */
    public static TreeSet<Long> parserFromString(String favFemIds) {
        TreeSet<Long> ids = new TreeSet<>();
        if (favFemIds != null && !favFemIds.isEmpty()) {
            String[] idsList = favFemIds.split(",");
            for (String id : idsList) {
                ids.add(Long.valueOf(id));
            }
        }
        return ids;
    }

    /**
     * Writes the current music-stream volume back unchanged with FLAG_SHOW_UI, which brings up the
     * system volume panel without altering the level.
     */
    public static void changeVolumeVideo(AudioManager audioManager) {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Returns the prefix followed by versionName; if the package lookup fails, the result is an
     * empty string, not the bare prefix.
     */
    public static String getUserAgent(Context context) {
        String userAgent;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            userAgent = USER_AGENT_HEADER_BASE_VALUE + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            userAgent = "";
            e.printStackTrace();
        }
        return userAgent;
    }

    /**
     * Plain concatenation: inner quotes are not escaped, and a null argument becomes null wrapped
     * in quotes.
     */
    public static String quoteString(String string) {
        return "\"" + string + "\"";
    }

    /**
     * Cuts versionName at its first space, so "2.3.1 beta" gives "2.3.1"; a failed lookup or a
     * null versionName yields an empty string.
     */
    public static String getAppVersionName(Context context) {
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }
        return packageInfo == null ? "" :
                packageInfo.versionName != null && packageInfo.versionName.contains(" ")
                        ? packageInfo.versionName.substring(0,
                        packageInfo.versionName.indexOf(" "))
                        : packageInfo.versionName != null ? packageInfo.versionName : "";
    }

    public static String getDeviceId(Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.
                getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE granted, the method returns an empty string instead of calling
        // getDeviceId.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        return telephonyManager.getDeviceId();
    }

    /**
     * Hours appear only when positive: 5 s, 3 min, 0 h gives 03:05, and 5 s, 3 min, 1 h gives
     * 01:03:05. Fields are not normalised, so 75 seconds prints as 75.
     */
    public static String formatDuration(int seconds, int minutes, int hours) {
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(format(hours));
            sb.append(":");
        }
        sb.append(format(minutes));
        sb.append(":");
        sb.append(format(seconds));
        return sb.toString();
    }

    public static String format(int input) {
        // Adds one leading zero below 10, so 7 gives 07 while 123 stays 123.
        return input >= 10 ? String.valueOf(input) : "0" + input;
    }

    /**
     * Compare two app version values (type String)
     *
     * @param version1
     * @param version2
     * @return 0 if equal,
     * 1 if first version greater,
     * -1 if second version greater
     */
    public static int compareVersionNames(String version1, String version2) {
        // Compares dot-separated parts numerically from the left, so 1.10 is greater than 1.9.
        // When the shared parts are equal, the version with more parts wins, so 1.2.0 is greater
        // than 1.2. Each compared part must parse as an int, or NumberFormatException is thrown.
        int res = 0;
        String[] version1Splits = version1.split("\\.");
        String[] version2Splits = version2.split("\\.");
        // Holds the shorter part count, so only parts present in both versions are parsed and
        // compared.
        int maxLengthOfVersionSplits = Math.min(version1Splits.length, version2Splits.length);
        for (int i = 0; i < maxLengthOfVersionSplits; i++) {
            int v1 = Integer.valueOf(version1Splits[i]);
            int v2 = Integer.valueOf(version2Splits[i]);
            if (v1 < v2) {
                res = -1;
                break;
            }
            if (v1 > v2) {
                res = 1;
                break;
            }
        }
        if (res == 0 && version1Splits.length != version2Splits.length) {
            res = version1Splits.length > version2Splits.length ? 1 : -1;
        }
        return res;
    }

    /**
     * Remove videos written on or before 2016年1月1日
     *
     * @param medias
     */
    public static void filterVideoData(List<FemaleMediaData> medias) {
        // Works in place on the caller's list; a null list is ignored.
        if (medias != null) {
            //1451581200 timestamp of : 2016年1月1日
            long compareTimestamp = 1451581200 * 1000L;
            // Walks from the end, so removing an index never shifts an element that has not yet
            // been visited.
            for (int index = medias.size() - 1; index >= 0; index--) {
                FemaleMediaData media = medias.get(index);
                // Items with a null write date are kept. writeDate is in seconds, both sides are
                // compared in milliseconds, and an item exactly at the cutoff is also removed.
                if (media.getWriteDate() != null && media.getWriteDate() * 1000L <= compareTimestamp) {
                    RLog.d("filterVideoData", "remove...." + media.getWriteDate());
                    medias.remove(index);
                }
            }
        }
    }

    /**
     * Show dialog permission not granted yet
     *
     * @param message
     */
    public static void showDialogNotEnoughPermission(final Context context, String message) {
        // The message fills the title slot, and because the empty content string is non-null,
        // showCustomDialog makes the content view visible with no text. OK has no listener and
        // only dismisses; the second button opens this app's system settings page and then
        // dismisses.
        Utils.showCustomDialog(context,
                message,
                "",
                context.getString(R.string.ok),
                context.getString(R.string.open_setting),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The app details screen is addressed by a package: URI built from this
                        // app's own package name.
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                });
    }
}
