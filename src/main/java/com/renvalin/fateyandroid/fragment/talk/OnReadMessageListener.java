package com.renvalin.fateyandroid.fragment.talk;

import com.renvalin.fateyandroid.data.network.model.ResponseMeta;

/**
 * Told the counters (unread, sent, favorite) of each chat room list loaded by a TalkListFragment.
 */
public interface OnReadMessageListener {
    void onCountReady(ResponseMeta responseMeta);
}
