/*
 * Gson model that pairs a "system" string with an integer "appflag". The only constructor takes
 * both values. appFlag is a primitive, so a payload without "appflag" leaves it at 0.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

public class SystemData extends ResponseData {
    @SerializedName("system")
    private String system;
    @SerializedName("appflag")
    private int appFlag;

    public SystemData(String system, int appFlag) {
        this.system = system;
        this.appFlag = appFlag;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public int getAppFlag() {
        return appFlag;
    }

    public void setAppFlag(int appFlag) {
        this.appFlag = appFlag;
    }
}
