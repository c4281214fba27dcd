/*
 * Holds two boxed Long ids, kid and uid, fixed at construction; either may be null because nothing
 * checks them.
 */
package com.renvalin.fateyandroid.custom.listener.event;

public class LikeVideoClickEvent {
    private Long kid;
    private Long uid;

    public LikeVideoClickEvent(Long kid, Long uid) {
        this.kid = kid;
        this.uid = uid;
    }

    public Long getKid() {
        return kid;
    }

    public Long getUid() {
        return uid;
    }
}
