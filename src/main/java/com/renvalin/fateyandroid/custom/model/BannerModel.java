package com.renvalin.fateyandroid.custom.model;

import com.google.gson.annotations.SerializedName;
import com.renvalin.fateyandroid.data.network.model.ResponseData;

/**
 * A banner of the my-page list. body is the image URL. The link is either an app scheme that
 * carries the target in a "url=" parameter (fatey://webview?url=..., fatey://safari?url=...) or a
 * plain URL. setting "1" means the banner is shown. Banners sort by id.
 */
public class BannerModel extends ResponseData implements Comparable<BannerModel> {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("body")
    private String body;

    @SerializedName("link")
    private String link;

    @SerializedName("setting")
    private String settingBanner;

    public String getName() {
        return name;
    }

    public String getBody() {
        return body;
    }

    public String getLink() {
        return link;
    }

    public String getSettingBanner() {
        return settingBanner;
    }

    /**
     * The target of the link: what follows "url=", or the whole link when it has no such parameter.
     */
    public String getUrlFromLink() {
        if (link == null) {
            return null;
        }
        int start = link.indexOf("url=");
        return start < 0 ? link : link.substring(start + "url=".length());
    }

    @Override
    public int compareTo(BannerModel other) {
        return Integer.compare(id, other.id);
    }
}
