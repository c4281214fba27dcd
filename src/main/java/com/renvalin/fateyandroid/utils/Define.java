/*
 * Holds constants shared across the app: runtime permission sets, picker rows of {id, label}, tab
 * positions and enums. It also holds static state that lives for the whole process: myData, the
 * Settings maps and the MyProfie maps. Any screen can read or write these fields, so a reader sees
 * whatever another screen last stored. The Settings maps are empty until filled, so lookups made
 * before then find nothing.
 */
package com.renvalin.fateyandroid.utils;

import android.Manifest;

import com.renvalin.fateyandroid.data.network.model.MyData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * App-wide constants and the state shared between screens.
 */
public class Define {

    /**
     * The logged-in user, as the last "me" request returned it.
     */
    public static MyData myData;

    /**
     * Voice calls need the microphone and phone state; the video set below repeats both and adds
     * the camera.
     */
    public static final String[] VOICE_CALL_PERMISSION = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
    };

    public static final String[] VIDEO_CALL_PERMISSION = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA
    };

    /**
     * The READ_MEDIA_* permissions exist from API 33; the lists named Bellow33 use the older
     * storage permissions instead.
     */
    public static final String[] takePhotoCameraPermissionsSDK33 = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.CAMERA
    };

    public static final String[] takePhotoCameraPermissionsBellow33 = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Same as the camera sets of the matching API level, without CAMERA.
     */
    public static final String[] takePhotoGalleryPermissionSDK33 = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO
    };

    public static final String[] takePhotoGalleryPermissionsBellow33 = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Waiting durations for calls: [minutes, label]. Key "0" ends the waiting (logout).
     */
    public static final String[][] CALL_WAITING_LIST = {
            {"0", "待機しない"},
            {"30", "30分"},
            {"60", "1時間"},
            {"120", "2時間"},
            {"180", "3時間"},
            {"360", "6時間"}
    };

    /**
     * A fixed count of 5 banner items.
     */
    public static final int MAX_ITEM_IN_BANNER_LIST = 5;

    /**
     * Profile option lists of the server, keyed by option id. They start empty and are filled from
     * GET settings (MainActivity.getSettings).
     */
    public static class Settings {
        /**
         * The fields are not final, so they can be replaced as well as filled. LinkedHashMap
         * iterates in insertion order, so options come back in the order they were put in.
         */
        public static Map<Integer, String> JOB = new LinkedHashMap<>();
        public static Map<Integer, String> BLOOD = new LinkedHashMap<>();
        public static Map<Integer, String> TYPE = new LinkedHashMap<>();
        public static Map<Integer, String> STYLE = new LinkedHashMap<>();
        public static Map<Integer, String> HOBBY = new LinkedHashMap<>();
        public static Map<Integer, String> FAVORITE_POSTURE = new LinkedHashMap<>();
        public static Map<Integer, String> FREE_TIME = new LinkedHashMap<>();
        public static Map<Integer, String> TALL = new LinkedHashMap<>();
        public static Map<Integer, String> SENSITIVE_POINT = new LinkedHashMap<>();
        public static Map<Integer, String> REGION = new LinkedHashMap<>();
        public static Map<Integer, String> REGISTER_TYPE = new LinkedHashMap<>();
        public static Map<Integer, String> STAR = new LinkedHashMap<>();
        public static Map<Integer, String> BODY_TYPE = new LinkedHashMap<>();
    }

    /**
     * The profile being edited: ME holds the current value of each setting by its parameter name,
     * ME_PARAM the option keys to send.
     */
    public static class MyProfie {
        /**
         * The final references cannot be reassigned, but the contents can change; resetting means
         * clearing the maps.
         */
        public static final Map<String, String> ME = new LinkedHashMap<>();
        public static final Map<String, String> ME_PARAM = new LinkedHashMap<>();
    }

    /**
     * Profile pickers of registration and profile editing: [option id, label].
     */
    public static class UserProfile {
        /**
         * The id strings start at "1", so array index 0 holds id "1"; the id, not the index, names
         * an option.
         */
        public static final String[][] BLOOD_GROUP_LIST = {
                {"1", "A型"}, {"2", "B型"}, {"3", "O型"}, {"4", "AB型"}
        };
        public static final String[][] JOB_LIST = {
                {"1", "会社員"}, {"2", "公務員"}, {"3", "自営業"}, {"4", "学生"},
                {"5", "フリーター"}, {"6", "主婦"}, {"7", "その他"}
        };
        public static final String[][] TYPE_LIST = {
                {"1", "優しい"}, {"2", "面白い"}, {"3", "真面目"}, {"4", "甘えん坊"}, {"5", "クール"}
        };
        public static final String[][] STYLE_LIST = {
                {"1", "スリム"}, {"2", "普通"}, {"3", "グラマー"}, {"4", "ぽっちゃり"}
        };
        public static final String[][] FREE_TIME_LIST = {
                {"1", "朝"}, {"2", "昼"}, {"3", "夕方"}, {"4", "夜"}, {"5", "深夜"}
        };
    }

    /**
     * Ranking kinds; their ordinal follows the order declared here.
     */
    public enum RankingType {
        ALL, NEWCOMER, BLOG, HOURLY, FOLLOWERS, VIDEO_CALL, VOICE_CALL
    }

    /**
     * Tab positions of the review list.
     */
    public static class ReviewVideoCallListCategory {
        /**
         * Boxed Integer, unlike the int positions of the other tab classes; they are unboxed
         * wherever an int is needed.
         */
        public static final Integer TAB_ALL = 0;
        public static final Integer TAB_GOOD = 1;
        public static final Integer TAB_NORMAL = 2;
        public static final Integer TAB_BAD = 3;
    }

    /**
     * Tab positions of the talk list.
     */
    public static class TalkListCategory {
        public static final int TAB_ALL = 0;
        public static final int TAB_UNREAD = 1;
        public static final int TAB_SENT = 2;
        public static final int TAB_FOLLOW_ONLY = 3;
    }

    /**
     * Tab positions of the blog pager.
     */
    public static class BlogTab {
        public static final int TAB_ALL = 0;
        /**
         * The own-blog tab is page index 2, the third position of the pager.
         */
        public static final int TAB_MY_BLOG = 2;
    }

    /**
     * Where a picture comes from: the camera or the gallery.
     */
    public enum TypeCaptureImage {
        CAPTURE_FROM_CAMERA, CAPTURE_FROM_GALLERY
    }
}
