/*
 * Keeps a boolean detail flag and a category string, passed at construction and changeable later
 * through their setters.
 */
package com.renvalin.fateyandroid.custom.listener.event;

public class MoreStatusEvent {
    private boolean isDetail;
    private String category;

    public MoreStatusEvent(boolean isDetail, String category) {
        this.isDetail = isDetail;
        this.category = category;
    }

    public boolean isDetail() {
        return isDetail;
    }

    public void setDetail(boolean detail) {
        isDetail = detail;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Accepts any string, including null.
     */
    public void setCategory(String category) {
        this.category = category;
    }
}
