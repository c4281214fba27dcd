/*
 * Carries the details of a system chat message: two integer codes, a map of string pairs, a gift
 * name and a room identifier. Instances are either built empty and filled through the setters, or
 * built in one call to the full constructor.
 */
package com.renvalin.fateyandroid.custom.model;

import java.util.HashMap;

public class SystemChatMessage {
    private int system;
    private int systemType;
    private HashMap<String, String> intentList;
    private String giftName;
    private String roomSid;

    /**
     * Leaves both integer codes at 0 and the object fields null until the setters are called.
     */
    public SystemChatMessage() {
    }

    /**
     * The intentList map is stored as the same reference, so later changes the caller makes to it
     * show through getIntentList.
     */
    public SystemChatMessage(int system, int systemType, HashMap<String, String> intentList, String giftName, String roomSid) {
        this.system = system;
        this.systemType = systemType;
        this.intentList = intentList;
        this.giftName = giftName;
        this.roomSid = roomSid;
    }

    public int getSystem() {
        return system;
    }

    public void setSystem(int system) {
        this.system = system;
    }

    public int getSystemType() {
        return systemType;
    }

    public void setSystemType(int systemType) {
        this.systemType = systemType;
    }

    public HashMap<String, String> getIntentList() {
        return intentList;
    }

    public void setIntentList(HashMap<String, String> intentList) {
        this.intentList = intentList;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getRoomSid() {
        return roomSid;
    }

    public void setRoomSid(String roomSid) {
        this.roomSid = roomSid;
    }
}
