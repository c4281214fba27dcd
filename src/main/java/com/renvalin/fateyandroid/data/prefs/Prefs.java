/*
 * Wraps one private SharedPreferences file in a lazily created singleton and exposes a typed
 * getter and setter for each stored setting. Each setter opens a fresh editor, writes one key and
 * calls apply, so the write finishes asynchronously; saveVideoLocation is the one exception,
 * because it commits synchronously and reports success. Each getter returns a fixed default when
 * its key is absent. A caller can tell "unset" from "set" only where that default is null or a
 * sentinel. The app config and the video quality setting are stored as Gson JSON strings and
 * rebuilt on read.
 */
package com.renvalin.fateyandroid.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvalin.fateyandroid.data.network.model.AppConfig;
import com.renvalin.fateyandroid.twilio.model.VideoQualitySetting;

public class Prefs {

    /**
     * This is the name of the SharedPreferences file itself, not a key inside it. Changing it
     * points the class at a different, empty file, so every getter falls back to its default.
     */
    private static final String SHARED_PREF_KEY = "SHARED_PREF_KEY";
    /**
     * These key strings are what is written to disk. Renaming one orphans the values saved under
     * the old name, and the matching getter then returns its default.
     */
    private static final String PREF_KEY_APP_CONFIG = "app_config";

    private static final String PREF_KEY_ACCESS_TOKEN = "PREF_KEY_ACCESS_TOKEN";
    private static final String PREF_KEY_ID_SIP = "pref_key_id_sip";
    private static final String PREF_KEY_PASS_SIP = "pref_key_pass_sip";
    private static final String PREF_KEY_USER_ID = "PREF_KEY_USER_ID";
    private static final String PREF_KEY_LOGIN_ID = "PREF_KEY_LOGIN_ID";
    private static final String PREF_KEY_LOGIN_PASS = "PREF_KEY_LOGIN_PASS";
    private static final String PREF_KEY_HANDLE = "PREF_KEY_HANDLE";

    private static final String PREF_KEY_LOGIN_BONUS_DATE = "PREF_KEY_LOGIN_BONUS_DATE";
    private static final String PREF_KEY_LOGIN_BONUS_STATE = "PREF_KEY_LOGIN_BONUS_STATE";
    private static final String PREF_KEY_SMS_BONUS_DATE = "PREF_KEY_SMS_BONUS_DATE";
    private static final String PREF_KEY_SMS_BONUS_STATE = "PREF_KEY_SMS_BONUS_STATE";

    private static final String PREF_KEY_FAVOR_WIZARD_NEWEST_DATE = "PREF_KEY_FAVOR_WIZARD_NEWEST_DATE";
    private static final String PREF_KEY_WSCHANNEL = "PREF_KEY_WSCHANNEL";

    private static final String PREF_KEY_SMS_FREE_POINT_GETTED = "PREF_KEY_SMS_FREE_POINT_GETTED";

    private static final String PREF_KEY_REGION = "PREF_REGION";

    private static final String PREF_KEY_DEVICE_TOKEN = "DEVICE_TOKEN";
    private static final String PREF_KEY_FIRST_USE = "FIRST_USE";
    private static final String PREF_KEY_ADJUST_TRACKER_TOKEN = "ADJUST_TRACKER_TOKEN";
    private static final String PREF_KEY_ADJUST_TRACKER_NAME = "ADJUST_TRACKER_NAME";
    private static final String PREF_KEY_ADJUST_ADID = "ADJUST_ADID";

    private static final String PREF_KEY_MAIN_ACTIVITY_RUNNING = "MAIN_ACTIVITY_RUNNING";
    private static final String PREF_KEY_VOICE_CALL_ACTIVITY_RUNNING = "VOICE_CALL_ACTIVITY_RUNNING";

    private static final String PREF_KEY_NEED_TO_GO_FEMALE_LIST = "NEED_TO_GO_FEMALE_LIST";

    private static final String PREF_KEY_LAST_TIME_APP_IN_FOREGROUND = "last_time_app_in_foreground";

    private static final String PREF_KEY_PINNED_ITEM = "PINNED_ITEM";

    private static final String PREF_KEY_CAN_BUY_SPECIAL = "CAN_BUY_SPECIAL";

    private static final String PREF_KEY_PERMISSION_CAMERA = "pref_key_permission_camera";
    private static final String PREF_KEY_PERMISSION_MIC = "pref_key_permission_mic";
    private static final String PREF_KEY_PERMISSION_PHOTO = "pref_key_permission_photo";
    private static final String PREF_KEY_PERMISSION_SKIP = "pref_key_permission_skip";

    private static final String PREF_KEY_APP_FLAG = "pref_key_app_flag";

    private static final String PREF_KEY_ADULT = "pref_key_adult";

    /**
     * Public, unlike most keys here, so other code can refer to this key directly;
     * setShowSpecialDialog and getShowSpecialDialog below read and write it.
     */
    public static final String PREF_DIALOG_SPECIAL = "dialog_special";

    /**
     * Public key. It is read and written through setPurchaseCampus and getPurchaseCampus.
     */
    public static final String PURCHASE_CAMPUS = "purchase_campus";

    private static final String PREF_KEY_CALL_WAITING_TIME = "pref_key_call_waiting_time";

    private static final String PREF_KEY_TOP_ALLOW_NOTI_DIALOG = "pref_key_top_allow_noti_dialog";
    private static final String PREF_KEY_FEMALE_ALLOW_NOTI_DIALOG = "pref_key_female_allow_noti_dialog";
    private static final String PREF_KEY_TALK_ROOM_ALLOW_NOTI_DIALOG = "pref_key_talk_room_allow_noti_dialog";

    private static final String PREF_KEY_MY_STATUS = "pref_key_my_status";
    private static final String PREF_KEY_TAIKI_COMMENT = "pref_key_taiki_comment";
    private static final String PREF_KEY_MOKOFURI_INFO = "pref_key_mokofuri_info";

    private static final String PREF_KEY_BLOG_FIRST_TIME = "pref_key_blog_first_time";

    private static final String CHECK_SHOW_DIALOG_MEANING_FAVORITE = "CHECK_SHOW_DIALOG_MEANING_FAVORITE";


    private static final String PREF_KEY_VIDEO_REPEAT = "pref_key_video_repeat";

    private static final String PREF_PARAM_UNIQUE_ID = "PREF_PARAM_UNIQUE_ID";
    private static final String PREF_PARAM_VIDEO_SETTING = "PREF_PARAM_VIDEO_SETTING";
    private static final String PREF_KEY_VIDEO_CAPTION_LOCATION = "video_caption_location";

    private static final String PREF_KEY_SHOW_DIALOG_BAN_SCREEN_SHOT = "pref_key_ban_screen_shot";

    /**
     * Opened once in the constructor. Every accessor reads from it or edits it, so all instances'
     * data lives in the single file named by SHARED_PREF_KEY.
     */
    private final SharedPreferences mPrefs;

    /**
     * Created by the first getInstance call and returned unchanged on every later call.
     */
    private static Prefs mInstance;

    /**
     * Only the first caller's context is used to open the file. The context passed on any later
     * call is ignored once mInstance exists.
     */
    public static Prefs getInstance(Context context) {
       if (mInstance == null) {
           mInstance = new Prefs(context, SHARED_PREF_KEY);
       }

       return mInstance;
    }

    /**
     * MODE_PRIVATE restricts the file to this app.
     */
    private Prefs(Context context, String prefsName) {
        mPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 when no time has been stored yet, so callers must treat 0 as "never recorded"
     * rather than as a real timestamp.
     */
    public long getLastTimeAppInForeground() {
        return mPrefs.getLong(PREF_KEY_LAST_TIME_APP_IN_FOREGROUND, 0L);
    }

    public void setLastTimeAppInForeground(long timeMillis) {
        mPrefs.edit().putLong(PREF_KEY_LAST_TIME_APP_IN_FOREGROUND, timeMillis).apply();
    }

    /**
     * Returns null in three cases: the key is missing, the stored string is empty, or the JSON
     * fails to parse. A parse failure is printed and swallowed rather than thrown to the caller.
     */
    public AppConfig getAppConfig() {
        try {
            String appConfigJson = mPrefs.getString(PREF_KEY_APP_CONFIG, null);
            // TextUtils.isEmpty covers both the null default and an empty stored string, so
            // fromJson only ever sees non-empty text.
            if (!TextUtils.isEmpty(appConfigJson)) {
                return new Gson().fromJson(appConfigJson, AppConfig.class);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null appConfig is written as the JSON text null. getAppConfig then parses that back to
     * null.
     */
    public void setAppConfig(AppConfig appConfig) {
        mPrefs.edit().putString(PREF_KEY_APP_CONFIG, new Gson().toJson(appConfig)).apply();
    }

    public void setAccessToken(String accessToken) {
        mPrefs.edit().putString(PREF_KEY_ACCESS_TOKEN, accessToken).apply();
    }

    public String getAccessToken() {
        return mPrefs.getString(PREF_KEY_ACCESS_TOKEN, null);
    }

    public void setIdSIP(String idSip) {
        mPrefs.edit().putString(PREF_KEY_ID_SIP, idSip).apply();
    }

    public String getIdSIP() {
        return mPrefs.getString(PREF_KEY_ID_SIP, null);
    }

    public void setPassSIP(String passSip) {
        mPrefs.edit().putString(PREF_KEY_PASS_SIP, passSip).apply();
    }

    public String getPassSIP() {
        return mPrefs.getString(PREF_KEY_PASS_SIP, null);
    }

    /**
     * SharedPreferences has no nullable long, so null is stored as the sentinel -1. For example,
     * setUserId(null) writes -1.
     */
    public void setUserId(Long userId) {
        long userIdLong = (userId == null) ? -1L : userId;
        mPrefs.edit().putLong(PREF_KEY_USER_ID, userIdLong).apply();
    }

    /**
     * Maps the sentinel back to null. An unset key, a stored null and a stored id of -1 therefore
     * all come back as null.
     */
    public Long getUserId() {
        long userId = mPrefs.getLong(PREF_KEY_USER_ID, -1L);
        return (userId == -1L) ? null : userId;
    }

    public void setLoginId(String loginId) {
        mPrefs.edit().putString(PREF_KEY_LOGIN_ID, loginId).apply();
    }

    public String getLoginId() {
        return mPrefs.getString(PREF_KEY_LOGIN_ID, null);
    }

    public void setLoginPass(String loginPass) {
        mPrefs.edit().putString(PREF_KEY_LOGIN_PASS, loginPass).apply();
    }

    public String getLoginPass() {
        return mPrefs.getString(PREF_KEY_LOGIN_PASS, null);
    }

    public void setHandle(String handle) {
        mPrefs.edit().putString(PREF_KEY_HANDLE, handle).apply();
    }

    public String getHandle() {
        return mPrefs.getString(PREF_KEY_HANDLE, null);
    }

    /**
     * Returns null until a date has been saved. The string is stored exactly as passed in, with no
     * format check.
     */
    public String getLoginBonusDate() {
        return mPrefs.getString(PREF_KEY_LOGIN_BONUS_DATE, null);
    }

    public void setLoginBonusDate(String yyyymmdd) {
        mPrefs.edit().putString(PREF_KEY_LOGIN_BONUS_DATE, yyyymmdd).apply();
    }

    /**
     * Returns 0 when no state was ever saved. Any int passed to the setter is kept as is.
     */
    public int getLoginBonusState() {
        return mPrefs.getInt(PREF_KEY_LOGIN_BONUS_STATE, 0);
    }

    public void setLoginBonusState(int state) {
        mPrefs.edit().putInt(PREF_KEY_LOGIN_BONUS_STATE, state).apply();
    }

    /**
     * Returns null until a date has been saved. It is stored verbatim, like the login bonus date.
     */
    public String getSmsBonusDate() {
        return mPrefs.getString(PREF_KEY_SMS_BONUS_DATE, null);
    }

    public void setSmsBonusDate(String yyyymmdd) {
        mPrefs.edit().putString(PREF_KEY_SMS_BONUS_DATE, yyyymmdd).apply();
    }

    public int getSmsBonusState() {
        return mPrefs.getInt(PREF_KEY_SMS_BONUS_STATE, 0);
    }

    public void setSmsBonusState(int state) {
        mPrefs.edit().putInt(PREF_KEY_SMS_BONUS_STATE, state).apply();
    }

    /**
     * Stored exactly as given, with no parsing or format check.
     */
    public void setFavorWizardNewestDate(String yyyymmddhhmmss) {
        mPrefs.edit().putString(PREF_KEY_FAVOR_WIZARD_NEWEST_DATE, yyyymmddhhmmss).apply();
    }

    public String getFavorWizardNewestDate() {
        return mPrefs.getString(PREF_KEY_FAVOR_WIZARD_NEWEST_DATE, null);
    }

    public void setWSChannel(String wsChannel) {
        mPrefs.edit().putString(PREF_KEY_WSCHANNEL, wsChannel).apply();
    }

    public String getWSChannel() {
        return mPrefs.getString(PREF_KEY_WSCHANNEL, null);
    }

    /**
     * Defaults to false until setSMSFreePointGetted(true) is called.
     */
    public void setSMSFreePointGetted(boolean getted) {
        mPrefs.edit().putBoolean(PREF_KEY_SMS_FREE_POINT_GETTED, getted).apply();
    }

    public boolean isSMSFreePointGetted() {
        return mPrefs.getBoolean(PREF_KEY_SMS_FREE_POINT_GETTED, false);
    }

    public void setRegion(String region) {
        mPrefs.edit().putString(PREF_KEY_REGION, region).apply();
    }

    public String getRegion() {
        return mPrefs.getString(PREF_KEY_REGION, null);
    }

    public void setDeviceToken(String token) {
        mPrefs.edit().putString(PREF_KEY_DEVICE_TOKEN, token).apply();
    }

    public String getDeviceToken() {
        return mPrefs.getString(PREF_KEY_DEVICE_TOKEN, null);
    }

    /**
     * Writes the first-use flag. Until this is called with false, isFirstApp keeps reporting true.
     */
    public void setFirstApp(boolean isFirst) {
        mPrefs.edit().putBoolean(PREF_KEY_FIRST_USE, isFirst).apply();
    }

    /**
     * Defaults to true, so a fresh install, or one with cleared data, reads as first use.
     */
    public boolean isFirstApp() {
        return mPrefs.getBoolean(PREF_KEY_FIRST_USE, true);
    }

    public void setAdjustTrackerToken(String trackerToken) {
        mPrefs.edit().putString(PREF_KEY_ADJUST_TRACKER_TOKEN, trackerToken).apply();
    }

    public String getAdjustTrackerToken() {
        return mPrefs.getString(PREF_KEY_ADJUST_TRACKER_TOKEN, null);
    }

    public void setAdjustTrackerName(String trackerName) {
        mPrefs.edit().putString(PREF_KEY_ADJUST_TRACKER_NAME, trackerName).apply();
    }

    public String getAdjustTrackerName() {
        return mPrefs.getString(PREF_KEY_ADJUST_TRACKER_NAME, null);
    }

    public void setAdjustAdid(String adid) {
        mPrefs.edit().putString(PREF_KEY_ADJUST_ADID, adid).apply();
    }

    public String getAdjustAdid() {
        return mPrefs.getString(PREF_KEY_ADJUST_ADID, null);
    }

    /**
     * These running flags live in the file rather than in memory, so a value set to true and never
     * reset is still true after the process restarts.
     */
    public void setMainActivityRunning(boolean isRunning) {
        mPrefs.edit().putBoolean(PREF_KEY_MAIN_ACTIVITY_RUNNING, isRunning).apply();
    }

    public boolean isMainActivityRunning() {
        return mPrefs.getBoolean(PREF_KEY_MAIN_ACTIVITY_RUNNING, false);
    }

    public void setVoiceCallActivityRunning(boolean isRunning) {
        mPrefs.edit().putBoolean(PREF_KEY_VOICE_CALL_ACTIVITY_RUNNING, isRunning).apply();
    }

    public boolean isVoiceCallActivityRunning() {
        return mPrefs.getBoolean(PREF_KEY_VOICE_CALL_ACTIVITY_RUNNING, false);
    }

    public void setNeedToGoFemaleList(boolean needToGoFemaleList) {
        mPrefs.edit().putBoolean(PREF_KEY_NEED_TO_GO_FEMALE_LIST, needToGoFemaleList).apply();
    }

    public boolean isNeedToGoFemaleList() {
        return mPrefs.getBoolean(PREF_KEY_NEED_TO_GO_FEMALE_LIST, false);
    }

    /**
     * Takes and returns raw JSON text and never parses it; decoding is left to the caller. Returns
     * null when nothing has been pinned.
     */
    public void setPinnedItem(String json) {
        mPrefs.edit().putString(PREF_KEY_PINNED_ITEM, json).apply();
    }

    public String getPinnedItem() {
        return mPrefs.getString(PREF_KEY_PINNED_ITEM, null);
    }

    public void setCanBuySpecialPoint(boolean canBuy) {
        mPrefs.edit().putBoolean(PREF_KEY_CAN_BUY_SPECIAL, canBuy).apply();
    }

    /**
     * Defaults to true, so buying is allowed until the flag is explicitly set to false.
     */
    public boolean getCanBuySpecialPoint() {
        return mPrefs.getBoolean(PREF_KEY_CAN_BUY_SPECIAL, true);
    }

    /**
     * Uses commit instead of apply. It blocks until the value is written and returns whether the
     * write succeeded.
     */
    public boolean saveVideoLocation(int location) {
        return mPrefs.edit().putInt(PREF_KEY_VIDEO_CAPTION_LOCATION, location).commit();
    }

    /**
     * Falls back to TOP_RIGHT (2) when no location was saved. The setter stores any int, so a
     * value outside the four corner constants below is returned unchanged.
     */
    public int getVideoLocation() {
        return mPrefs.getInt(PREF_KEY_VIDEO_CAPTION_LOCATION, TOP_RIGHT);
    }

    public void setVideoRepeat(boolean isRepeat) {
        mPrefs.edit().putBoolean(PREF_KEY_VIDEO_REPEAT, isRepeat).apply();
    }

    public boolean getVideoRepeat() {
        return mPrefs.getBoolean(PREF_KEY_VIDEO_REPEAT, false);
    }

    public void setPermissionCamera(boolean isPermissionCamera) {
        mPrefs.edit().putBoolean(PREF_KEY_PERMISSION_CAMERA, isPermissionCamera).apply();
    }

    /**
     * The permission flags in this group default to false until they are saved.
     */
    public boolean getPermissionCamera() {
        return mPrefs.getBoolean(PREF_KEY_PERMISSION_CAMERA, false);
    }

    public void setPermissionMic(boolean isPermissionMic) {
        mPrefs.edit().putBoolean(PREF_KEY_PERMISSION_MIC, isPermissionMic).apply();
    }

    public boolean getPermissionMic() {
        return mPrefs.getBoolean(PREF_KEY_PERMISSION_MIC, false);
    }

    public void setPermissionPhoto(boolean isPermissionPhoto) {
        mPrefs.edit().putBoolean(PREF_KEY_PERMISSION_PHOTO, isPermissionPhoto).apply();
    }

    public boolean getPermissionPhoto() {
        return mPrefs.getBoolean(PREF_KEY_PERMISSION_PHOTO, false);
    }

    public void setPermissionSkip(boolean isPermissionSkip) {
        mPrefs.edit().putBoolean(PREF_KEY_PERMISSION_SKIP, isPermissionSkip).apply();
    }

    public boolean isPermissionSkipped() {
        return mPrefs.getBoolean(PREF_KEY_PERMISSION_SKIP, false);
    }

    public void setAdult(boolean adult) {
        mPrefs.edit().putBoolean(PREF_KEY_ADULT, adult).apply();
    }

    public boolean getAdult() {
        // False until the stored value has been set
        return mPrefs.getBoolean(PREF_KEY_ADULT, false);
    }

    /**
     * Any int is stored. The getter returns 0 when nothing was saved.
     */
    public void setAppFlag(int appFlag) {
        mPrefs.edit().putInt(PREF_KEY_APP_FLAG, appFlag).apply();
    }

    public int getAppFlag() {
        return mPrefs.getInt(PREF_KEY_APP_FLAG, 0);
    }

    public void setPurchaseCampus(String purchaseCampus) {
        mPrefs.edit().putString(PURCHASE_CAMPUS, purchaseCampus).apply();
    }

    /**
     * Defaults to an empty string rather than null, unlike most string getters here, so callers
     * never receive null from this key.
     */
    public String getPurchaseCampus() {
        return mPrefs.getString(PURCHASE_CAMPUS, "");
    }

    public void setShowSpecialDialog(boolean isShow) {
        mPrefs.edit().putBoolean(PREF_DIALOG_SPECIAL, isShow).apply();
    }

    /**
     * Returns false until setShowSpecialDialog(true) has been called.
     */
    public boolean getShowSpecialDialog() {
        return mPrefs.getBoolean(PREF_DIALOG_SPECIAL, false);
    }

    /**
     * Returns 0 when no waiting time has been stored.
     */
    public long getTimeCallWaiting() {
        return mPrefs.getLong(PREF_KEY_CALL_WAITING_TIME, 0);
    }

    public void setTimeCallWaiting(long time) {
        mPrefs.edit().putLong(PREF_KEY_CALL_WAITING_TIME, time).apply();
    }

    public void setTopAllowNotiDialog(boolean isAllow) {
        mPrefs.edit().putBoolean(PREF_KEY_TOP_ALLOW_NOTI_DIALOG, isAllow).apply();
    }

    /**
     * The three notification dialog flags below all default to false when unset.
     */
    public boolean getTopAllowNotiDialog() {
        return mPrefs.getBoolean(PREF_KEY_TOP_ALLOW_NOTI_DIALOG, false);
    }

    public void setFemaleAllowNotiDialog(boolean isAllow) {
        mPrefs.edit().putBoolean(PREF_KEY_FEMALE_ALLOW_NOTI_DIALOG, isAllow).apply();
    }

    public boolean getFemaleAllowNotiDialog() {
        return mPrefs.getBoolean(PREF_KEY_FEMALE_ALLOW_NOTI_DIALOG, false);
    }

    public void setTalkRoomAllowNotiDialog(boolean isAllow) {
        mPrefs.edit().putBoolean(PREF_KEY_TALK_ROOM_ALLOW_NOTI_DIALOG, isAllow).apply();
    }

    public boolean getTalkRoomAllowNotiDialog() {
        return mPrefs.getBoolean(PREF_KEY_TALK_ROOM_ALLOW_NOTI_DIALOG, false);
    }

    public void setTaikiComment(String taikiComment) {
        mPrefs.edit().putString(PREF_KEY_TAIKI_COMMENT, taikiComment).apply();
    }

    /**
     * Defaults to an empty string rather than null, like getMyStatus and getMokofuriInfo.
     */
    public String getTaikiComment() {
        return mPrefs.getString(PREF_KEY_TAIKI_COMMENT, "");
    }

    public void setMyStatus(String myStatus) {
        mPrefs.edit().putString(PREF_KEY_MY_STATUS, myStatus).apply();
    }

    public String getMyStatus() {
        return mPrefs.getString(PREF_KEY_MY_STATUS, "");
    }

    public void setMokofuriInfo(String mokofuri) {
        mPrefs.edit().putString(PREF_KEY_MOKOFURI_INFO, mokofuri).apply();
    }

    public String getMokofuriInfo() {
        return mPrefs.getString(PREF_KEY_MOKOFURI_INFO, "");
    }

    public void setBlogFirstTime(boolean isShow) {
        mPrefs.edit().putBoolean(PREF_KEY_BLOG_FIRST_TIME, isShow).apply();
    }

    /**
     * Defaults to true until setBlogFirstTime(false) is stored.
     */
    public boolean getBlogFirstTime() {
        return mPrefs.getBoolean(PREF_KEY_BLOG_FIRST_TIME, true);
    }

    /**
     * Returns false until the flag has been set.
     */
    public boolean getCheckShowDialogMeaningFavorite() {
        return mPrefs.getBoolean(CHECK_SHOW_DIALOG_MEANING_FAVORITE, false);
    }

    public void setCheckShowDialogMeaningFavorite(boolean check) {
        mPrefs.edit().putBoolean(CHECK_SHOW_DIALOG_MEANING_FAVORITE, check).apply();
    }

    /**
     * These are the corner values for the video caption location. getVideoLocation falls back to
     * TOP_RIGHT when nothing has been saved.
     */
    public static final int TOP_LEFT = 1;
    public static final int TOP_RIGHT = 2;
    public static final int BOTTOM_RIGHT = 3;
    public static final int BOTTOM_LEFT = 4;

    /**
     * Returns an empty string, not null, when no id has been saved.
     */
    public String getUniqueIdForLastDevice() {
        return mPrefs.getString(PREF_PARAM_UNIQUE_ID, "");
    }

    public void setUniqueIdForLastDevice(String uniqueId) {
        mPrefs.edit().putString(PREF_PARAM_UNIQUE_ID, uniqueId).apply();
    }

    /**
     * Serializes the setting with a fresh Gson instance and stores it under one key, replacing any
     * previous setting.
     */
    public void saveVideoSetting(VideoQualitySetting setting) {
        mPrefs.edit().putString(PREF_PARAM_VIDEO_SETTING, new Gson().toJson(setting)).apply();
    }

    /**
     * Returns null when nothing was saved. Unlike getAppConfig, this method does not catch a
     * JsonSyntaxException thrown while parsing the stored JSON, so it reaches the caller.
     */
    public VideoQualitySetting getVideoSetting() {
        String json = mPrefs.getString(PREF_PARAM_VIDEO_SETTING, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // A stored JSON text of null parses to null here as well.
        return new Gson().fromJson(json, VideoQualitySetting.class);
    }

    public void setCheckedDialogScreenShot(boolean isChecked) {
        mPrefs.edit().putBoolean(PREF_KEY_SHOW_DIALOG_BAN_SCREEN_SHOT, isChecked).apply();
    }

    /**
     * Returns false until setCheckedDialogScreenShot(true) has been called.
     */
    public boolean getCheckedDialogScreenShot() {
        return mPrefs.getBoolean(PREF_KEY_SHOW_DIALOG_BAN_SCREEN_SHOT, false);
    }
}
