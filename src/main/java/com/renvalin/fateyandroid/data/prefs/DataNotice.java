/*
 * Keeps one lazily created, process-wide holder of notice data: a video flag, a seconds count, a
 * uid, a name and an error message, all in public mutable fields that any caller can read and
 * write.
 */
package com.renvalin.fateyandroid.data.prefs;

public class DataNotice {
    private static DataNotice instanceDataNotice;

    private DataNotice() {
    }

    public static DataNotice getInstance() {
        if (instanceDataNotice == null) {
            instanceDataNotice = new DataNotice();
        }
        return instanceDataNotice;
    }

    public Boolean isVideo = false;
    public int seconds = 0;
    public String femaleUid = "";
    public String femaleName = "";
    public String messageError = "";

    public void mapData(Boolean isVideo, String femaleUid, String femaleName) {
        this.isVideo = isVideo;
        this.femaleUid = femaleUid;
        this.femaleName = femaleName;
    }

    /**
     * Resets only isVideo, seconds and messageError. femaleUid and femaleName keep whatever the
     * last mapData call stored.
     */
    public void clearData() {
        isVideo = false;
        seconds = 0;
        messageError = "";
    }

}
