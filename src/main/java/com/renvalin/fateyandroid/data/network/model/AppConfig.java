/*
 * Gson model for update configuration, mapping five response keys onto plain fields with getters
 * and setters on top of ResponseData.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

public class AppConfig extends ResponseData {
    /**
     * As primitives, updateFlag, updateKind and versionCode read as 0 when their keys are absent
     * from the response.
     */
    @SerializedName("updateFlag")
    private int updateFlag;

    @SerializedName("updateKind")
    private int updateKind;

    /**
     * The field name differs from its JSON key, and Gson matches only the annotation value, so the
     * annotation is what must agree with the server.
     */
    @SerializedName("app_version_code")
    private int versionCode;

    /**
     * The version name comes from the "latestVersion" key, not from a key named after the field.
     */
    @SerializedName("latestVersion")
    private String versionName;

    @SerializedName("app_apk_download_url")
    private String apkDownloadUrl;

    public int getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public int getUpdateKind() {
        return updateKind;
    }

    public void setUpdateKind(int updateKind) {
        this.updateKind = updateKind;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getApkDownloadUrl() {
        return apkDownloadUrl;
    }

    public void setApkDownloadUrl(String apkDownloadUrl) {
        this.apkDownloadUrl = apkDownloadUrl;
    }
}
