/*
 * Connects the SyncMap interface to native code, with items addressed by string key. Each method
 * that takes a listener first checks the disposed flag. It then passes its arguments, with the
 * caller's listener wrapped in a SuccessListenerForwarder, to a matching native method, so results
 * arrive through the listener. dispose releases the native object, and later checked calls throw
 * IllegalStateException. QueryOptionsImpl collects paging settings for queryItems, ItemImpl holds
 * one item's values, and MetadataImpl carries a per-item TTL.
 */
package com.twilio.sync;

import com.twilio.sync.internal.SuccessListenerForwarder;

import java.util.Date;

import org.json.JSONObject;

class SyncMapImpl implements SyncMap, Disposable {
    /**
     * Handle to the native counterpart, stored as given and set to 0 by dispose.
     */
    private long nativeHandle;
    private boolean isDisposed = false;
    protected SyncMapImpl(long handle) {
        nativeHandle = handle;
    }

    @Override
    public void getItem(String key, SuccessListener<Item> listener) {
        checkDisposed("getItem");
        nativeGetItem(key, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void setItem(String key, JSONObject data, SuccessListener<Item> listener) {
        checkDisposed("setItem");
        // Passing null metadata selects the plain form in the native call; the metadata overloads
        // of setItem and mutateItem forward the caller's object instead.
        nativeSetItem(key, data, null, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void setItem(String key, JSONObject data, Item.Metadata metadata, SuccessListener<Item> listener) {
        checkDisposed("setItem");
        nativeSetItem(key, data, metadata, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void mutateItem(String key, SyncMutator mutator, SuccessListener<Item> listener) {
        checkDisposed("mutateItem");
        nativeMutateItem(key, mutator, null, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void mutateItem(String key, SyncMutator mutator, Item.Metadata metadata, SuccessListener<Item> listener) {
        checkDisposed("mutateItem");
        nativeMutateItem(key, mutator, metadata, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void setTtl(int ttl, SuccessListener<Void> listener) {
        checkDisposed("setTtl");
        nativeSetTtl(ttl, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void setItemTtl(String key, int ttl, SuccessListener<Void> listener) {
        checkDisposed("setItemTtl");
        nativeSetItemTtl(key, ttl, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void removeItem(String key, SuccessListener<Void> listener) {
        checkDisposed("removeItem");
        nativeRemoveItem(key, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void getItems(SuccessListener<SyncMapIterator> listener) {
        checkDisposed("getItems");
        nativeGetItems(new SuccessListenerForwarder<>(listener));
    }

    @Override
    public QueryOptions queryOptions() {
        // Builds a new options object on every call, starting at pageSize 100 and ASCENDING; no
        // disposed check runs here.
        return new QueryOptionsImpl();
    }

    @Override
    public void queryItems(QueryOptions queryOptions, SuccessListener<SyncMapPaginator> listener) {
        checkDisposed("queryItems");
        nativeQueryItems(queryOptions, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void removeMap(SuccessListener<Void> listener) {
        checkDisposed("removeMap");
        nativeRemoveMap(new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void dispose() {
        // The check runs first, so a second dispose throws instead of releasing the native object
        // again.
        checkDisposed("dispose");
        nativeDispose();
        // The handle is cleared and the flag set only after nativeDispose returns.
        this.nativeHandle = 0;
        this.isDisposed = true;
    }

    /**
     * Chainable builder: each with... call changes this instance and returns it, e.g.
     * withStartPosition("k").withPageSize(10) gives start "k", page 10, ASCENDING.
     */
    public static class QueryOptionsImpl implements QueryOptions {
        private String startPosition = "";
        /**
         * hasStartPosition reports this flag, not the string, to say whether a start was chosen.
         */
        private boolean startPositionSet = false;
        private QueryOrder queryOrder = QueryOrder.ASCENDING;
        private long pageSize = 100L;

        private QueryOptionsImpl() {
        }

        @Override
        public QueryOptions withStartPosition(String startPosition) {
            // Null or empty input clears the flag instead of throwing but keeps the earlier
            // string: withStartPosition("k1") followed by withStartPosition(null) leaves
            // hasStartPosition false and getStartPosition "k1".
            if (startPosition == null || startPosition.isEmpty()) {
                this.startPositionSet = false;
                return this;
            }
            this.startPosition = startPosition;
            this.startPositionSet = true;
            return this;
        }

        @Override
        public QueryOptions withQueryOrder(QueryOrder queryOrder) {
            this.queryOrder = queryOrder;
            return this;
        }

        @Override
        public QueryOptions withPageSize(long pageSize) {
            // Zero and negatives are rejected: withPageSize(0) throws, while withPageSize(1) is
            // stored.
            if (pageSize <= 0) {
                throw new IllegalArgumentException("Invalid pageSize parameter. Expected a positive integer, was: " + pageSize);
            }
            this.pageSize = pageSize;
            return this;
        }

        private String getStartPosition() {
            return this.startPosition;
        }

        private boolean hasStartPosition() {
            return this.startPositionSet;
        }

        /**
         * Returns the enum's int code widened to long: ASCENDING gives 0 and DESCENDING gives 1.
         */
        private long getQueryOrder() {
            return this.queryOrder.getValue();
        }

        private long getPageSize() {
            return this.pageSize;
        }
    }

    /**
     * Holds an item's key, data and update date in final fields set once; getData returns the
     * JSONObject reference that the constructor received.
     */
    public static class ItemImpl implements Item {
        private final String key;
        private final JSONObject data;
        private final Date dateUpdated;

        public ItemImpl(String key, JSONObject data, Date dateUpdated) {
            this.key = key;
            this.data = data;
            this.dateUpdated = dateUpdated;
        }

        @Override
        public String getKey() {
            return this.key;
        }

        @Override
        public JSONObject getData() {
            return this.data;
        }

        @Override
        public Date getDateUpdated() {
            return this.dateUpdated;
        }

        /**
         * Carries only a TTL in seconds; the private constructor means instances come from
         * withTtl, which SyncMap.Item.Metadata.withTtl calls.
         */
        public static class MetadataImpl implements Metadata {
            private int ttl;

            private MetadataImpl(int ttl) {
                this.ttl = ttl;
            }

            public static Metadata withTtl(int ttl) {
                return new SyncMapImpl.ItemImpl.MetadataImpl(ttl);
            }
        }
    }

    /**
     * Shared guard; the message names the method, e.g. "Attempt to use a disposed object in
     * SyncMap#getItem".
     */
    private void checkDisposed(String method) {
        if (isDisposed) {
            throw new IllegalStateException("Attempt to use a disposed object in SyncMap#" + method);
        }
    }

    private native void nativeDispose();
    private native void nativeGetItem(String key, SuccessListener<Item> listener);
    private native void nativeSetItem(String key, JSONObject data, Item.Metadata metadata, SuccessListener<Item> listener);
    private native void nativeMutateItem(String key, SyncMutator mutator, Item.Metadata metadata, SuccessListener<Item> listener);
    private native void nativeRemoveItem(String key, SuccessListener<Void> listener);
    private native void nativeGetItems(SuccessListener<SyncMapIterator> listener);
    private native void nativeQueryItems(QueryOptions options, SuccessListener<SyncMapPaginator> listener);
    private native void nativeSetTtl(int ttl, SuccessListener<Void> listener);
    private native void nativeSetItemTtl(String key, int ttl, SuccessListener<Void> listener);
    private native void nativeRemoveMap(SuccessListener<Void> listener);
    /**
     * These three getters call native code directly, with no disposed check.
     */
    public native String getSid();
    public native String getUniqueName();
    public native Date getDateUpdated();
}
