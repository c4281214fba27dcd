/*
 * Models the signed-in user's own account as Gson reads it: profile fields, counters, a
 * notification block, popups and a bonus entry. Nested JSON objects map to the three inner classes
 * and to CLoginValue. Most scalar fields are boxed and read null when their key is absent, while
 * like and mission are primitive int and read 0. The two constructors fill overlapping leading
 * sets of fields for code that builds the object by hand. Getters and setters pass values straight
 * through with no copying or validation.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class MyData extends ResponseData {

    @SerializedName("uid")
    private Long uid;

    @SerializedName("gender")
    private String gender;

    /**
     * Boolean, so a missing "talkflg" stays null; code testing it with if (getTalkFlg()) throws
     * NullPointerException in that case.
     */
    @SerializedName("talkflg")
    private Boolean talkFlg;

    @SerializedName("logindate")
    private Long loginDate;

    @SerializedName("handle")
    private String handle;

    @SerializedName("age")
    private Integer age;

    @SerializedName("joindate")
    private Long joinDate;

    @SerializedName("waitingkind")
    private Integer waitingKind;

    @SerializedName("picname")
    private String picName;

    @SerializedName("region")
    private String region;

    @SerializedName("hitokoto")
    private String hitokoto;

    /**
     * Catch-all for the "other" object, whose keys are not fixed. With default Gson settings,
     * nested objects become maps and every JSON number becomes a Double, so {"n": 3} yields 3.0
     * and a cast to Integer throws ClassCastException.
     */
    @SerializedName("other")
    private Map<String, Object> other;

    @SerializedName("billing")
    private Integer billing;

    @SerializedName("point")
    private Integer point;

    @SerializedName("adult")
    private Boolean adult;

    @SerializedName("notification")
    private Notification notification;

    /**
     * Filled from "unchecked_trackers". As an Integer, a missing count is null rather than 0, so
     * any sum built from it must treat null as absent.
     */
    @SerializedName("unchecked_trackers")
    private Integer unCheckedTrackers;

    @SerializedName("unread_messages")
    private Integer unReadMessages;

    @SerializedName("wschannel")
    private String wsChannel;

    @SerializedName("buydate")
    private Long buyDate;

    @SerializedName("money")
    private Long money;

    /**
     * Primitive int, so a missing "like" key reads 0. If this were changed to Integer, the
     * int-returning getter would throw on null when unboxing.
     */
    @SerializedName("like")
    private int like;

    /**
     * Gallery entries as strings, in JSON array order; the field is null, not an empty list, when
     * the key is absent.
     */
    @SerializedName("gallery")
    private List<String> gallery;

    @SerializedName("mission")
    private int mission;

    /**
     * Nested CLoginValue object read from "clogin_values". The longer constructor sets it through
     * its clogin_values parameter; the shorter one leaves it null.
     */
    @SerializedName("clogin_values")
    private CLoginValue cLoginValues;

    /**
     * Gson takes the element type from the generic field type, so each element of the "popup"
     * array must be a JSON object with the Popup keys.
     */
    @SerializedName("popup")
    private List<Popup> popup;

    @SerializedName("bonusup")
    private BonusUp bonusup;

    /**
     * Empty constructor for Gson, or for code that fills fields through setters; every field
     * starts null, except like and mission, which start at 0.
     */
    public MyData() {

    }

    /**
     * Fills only the first thirteen fields. Everything from point through cLoginValues, plus popup
     * and bonusup, stays null, and like and mission stay 0.
     */
    public MyData(Long uid, String gender, Boolean talkFlg, Long loginDate, String handle, Integer age, Long joinDate, Integer waitingKind, String picName, String region, String hitokoto, Map<String, Object> other, Integer billing) {
        this.uid = uid;
        this.gender = gender;
        this.talkFlg = talkFlg;
        this.loginDate = loginDate;
        this.handle = handle;
        this.age = age;
        this.joinDate = joinDate;
        this.waitingKind = waitingKind;
        this.picName = picName;
        this.region = region;
        this.hitokoto = hitokoto;
        this.other = other;
        this.billing = billing;
    }

    /**
     * Fills every field except popup and bonusup, which stay null until set; the clogin_values
     * argument is stored in cLoginValues.
     */
    public MyData(Long uid, String gender, Boolean talkFlg, Long loginDate, String handle, Integer age, Long joinDate, Integer waitingKind, String picName, String region, String hitokoto, Map<String, Object> other, Integer billing, Integer point, Boolean adult, Notification notification, Integer unCheckedTrackers, Integer unReadMessages, String wsChannel, Long buyDate, Long money, int like, List<String> gallery, int mission, CLoginValue clogin_values) {
        this.uid = uid;
        this.gender = gender;
        this.talkFlg = talkFlg;
        this.loginDate = loginDate;
        this.handle = handle;
        this.age = age;
        this.joinDate = joinDate;
        this.waitingKind = waitingKind;
        this.picName = picName;
        this.region = region;
        this.hitokoto = hitokoto;
        this.other = other;
        this.billing = billing;
        this.point = point;
        this.adult = adult;
        this.notification = notification;
        this.unCheckedTrackers = unCheckedTrackers;
        this.unReadMessages = unReadMessages;
        this.wsChannel = wsChannel;
        this.buyDate = buyDate;
        this.money = money;
        this.like = like;
        this.gallery = gallery;
        this.mission = mission;
        this.cLoginValues = clogin_values;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Boolean getTalkFlg() {
        return talkFlg;
    }

    public void setTalkFlg(Boolean talkFlg) {
        this.talkFlg = talkFlg;
    }

    public Long getLoginDate() {
        return loginDate;
    }

    public void setLoginDate(Long loginDate) {
        this.loginDate = loginDate;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Long getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(Long joinDate) {
        this.joinDate = joinDate;
    }

    public Integer getWaitingKind() {
        return waitingKind;
    }

    public void setWaitingKind(Integer waitingKind) {
        this.waitingKind = waitingKind;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getHitokoto() {
        return hitokoto;
    }

    public void setHitokoto(String hitokoto) {
        this.hitokoto = hitokoto;
    }

    public Map<String, Object> getOther() {
        return other;
    }

    public void setOther(Map<String, Object> other) {
        this.other = other;
    }

    public Integer getBilling() {
        return billing;
    }

    public void setBilling(Integer billing) {
        this.billing = billing;
    }

    public Integer getPoint() {
        return point;
    }

    public void setPoint(Integer point) {
        this.point = point;
    }

    public Boolean getAdult() {
        return adult;
    }

    public void setAdult(Boolean adult) {
        this.adult = adult;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public Integer getUnCheckedTrackers() {
        return unCheckedTrackers;
    }

    public void setUnCheckedTrackers(Integer unCheckedTrackers) {
        this.unCheckedTrackers = unCheckedTrackers;
    }

    public Integer getUnReadMessages() {
        return unReadMessages;
    }

    public void setUnReadMessages(Integer unReadMessages) {
        this.unReadMessages = unReadMessages;
    }

    public String getWsChannel() {
        return wsChannel;
    }

    public void setWsChannel(String wsChannel) {
        this.wsChannel = wsChannel;
    }

    public Long getBuyDate() {
        return buyDate;
    }

    public void setBuyDate(Long buyDate) {
        this.buyDate = buyDate;
    }

    public Long getMoney() {
        return money;
    }

    public void setMoney(Long money) {
        this.money = money;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes this MyData.
     */
    public List<String> getGallery() {
        return gallery;
    }

    public void setGallery(List<String> gallery) {
        this.gallery = gallery;
    }

    public int getMission() {
        return mission;
    }

    public void setMission(int mission) {
        this.mission = mission;
    }

    public CLoginValue getcLoginValues() {
        return cLoginValues;
    }

    public void setcLoginValues(CLoginValue cLoginValues) {
        this.cLoginValues = cLoginValues;
    }

    public List<Popup> getPopup() {
        return popup;
    }

    public void setPopup(List<Popup> popup) {
        this.popup = popup;
    }

    public BonusUp getBonusup() {
        return bonusup;
    }

    public void setBonusup(BonusUp bonusup) {
        this.bonusup = bonusup;
    }

    /**
     * Non-static inner class, so code outside MyData can only create one through an existing
     * MyData instance, as in myData.new BonusUp(). Only the default constructor exists, so fields
     * are set through setters.
     */
    public class BonusUp {
        @SerializedName("payway")
        private String payway;

        @SerializedName("badge")
        private Integer badge;

        public Integer getBadge() {
            return badge;
        }

        public void setBadge(Integer badge) {
            this.badge = badge;
        }

        public String getPayway() {
            return payway;
        }

        public void setPayway(String payway) {
            this.payway = payway;
        }
    }

    /**
     * Another non-static inner class, one per element of the "popup" array. type is boxed, so a
     * popup without a "type" key yields null, and switching on it then throws
     * NullPointerException.
     */
    public class Popup {
        @SerializedName("type")
        private Integer type;

        @SerializedName("intent")
        private String intent;

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public String getIntent() {
            return intent;
        }

        public void setIntent(String intent) {
            this.intent = intent;
        }
    }

    /**
     * Read from the "notification" object. stime and etime are kept as raw strings, so any time
     * comparison has to parse them first.
     */
    public class Notification {
        @SerializedName("magmail_rcv")
        private Integer magMailRCV;

        @SerializedName("memmail_rcv")
        private Integer meMailRCV;

        @SerializedName("stime")
        private String sTime;

        @SerializedName("etime")
        private String eTime;

        /**
         * No-argument constructor. As with the other inner classes, creating one outside MyData
         * needs an enclosing instance.
         */
        public Notification() {
        }

        public Notification(Integer magMailRCV, Integer meMailRCV, String sTime, String eTime) {
            this.magMailRCV = magMailRCV;
            this.meMailRCV = meMailRCV;
            this.sTime = sTime;
            this.eTime = eTime;
        }

        public Integer getMagMailRCV() {
            return magMailRCV;
        }

        public void setMagMailRCV(Integer magMailRCV) {
            this.magMailRCV = magMailRCV;
        }

        public Integer getMeMailRCV() {
            return meMailRCV;
        }

        public void setMeMailRCV(Integer meMailRCV) {
            this.meMailRCV = meMailRCV;
        }

        public String getsTime() {
            return sTime;
        }

        public void setsTime(String sTime) {
            this.sTime = sTime;
        }

        public String geteTime() {
            return eTime;
        }

        public void seteTime(String eTime) {
            this.eTime = eTime;
        }
    }
}
