/*
 * Connects the SyncList interface to native code. Each method that takes a listener first checks
 * the disposed flag. It then hands its arguments, with the caller's listener wrapped in a
 * SuccessListenerForwarder, to a matching native method, so results arrive through the listener
 * rather than as return values. dispose releases the native object, and after that each checked
 * method throws IllegalStateException. The nested QueryOptionsImpl collects paging settings for
 * queryItems, ItemImpl holds one item's values, and MetadataImpl carries a per-item TTL for the
 * metadata overloads of addItem, setItem and mutateItem.
 */
package com.twilio.sync;

import com.twilio.sync.internal.SuccessListenerForwarder;

import java.util.Date;

import org.json.JSONObject;

class SyncListImpl implements SyncList, Disposable {
    /**
     * Handle to the native counterpart, stored as given by the constructor and set to 0 by
     * dispose.
     */
    private long nativeHandle;
    /**
     * Once true, checkDisposed makes every listener-taking method, and a second dispose, throw.
     */
    private boolean isDisposed = false;

    protected SyncListImpl(long handle) {
        nativeHandle = handle;
    }

    @Override
    public void addItem(JSONObject data, SuccessListener<Item> listener) {
        checkDisposed("addItem");
        // Passing null metadata selects the plain form in the native call; the overload below
        // forwards the caller's metadata instead, and setItem and mutateItem follow the same
        // pattern.
        nativeAddItem(data, null, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void addItem(JSONObject data, Item.Metadata metadata, SuccessListener<Item> listener) {
        checkDisposed("addItem");
        nativeAddItem(data, metadata, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void getItem(long index, SuccessListener<Item> listener) {
        checkDisposed("getItem");
        nativeGetItem(index, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void setItem(long index, JSONObject data, SuccessListener<Item> listener) {
        checkDisposed("setItem");
        nativeSetItem(index, data, null, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void setItem(long index, JSONObject data, Item.Metadata metadata, SuccessListener<Item> listener) {
        checkDisposed("setItem");
        nativeSetItem(index, data, metadata, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void mutateItem(long index, SyncMutator mutator, SuccessListener<Item> listener) {
        checkDisposed("mutateItem");
        nativeMutateItem(index, mutator, null, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void mutateItem(long index, SyncMutator mutator, Item.Metadata metadata, SuccessListener<Item> listener) {
        checkDisposed("mutateItem");
        nativeMutateItem(index, mutator, metadata, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void removeItem(long index, SuccessListener<Void> listener) {
        checkDisposed("removeItem");
        nativeRemoveItem(index, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void getItems(SuccessListener<SyncListIterator> listener) {
        checkDisposed("getItems");
        nativeGetItems(new SuccessListenerForwarder<>(listener));
    }

    @Override
    public QueryOptions queryOptions() {
        // Builds a new options object on every call, starting at pageSize 100 and ASCENDING, so
        // changes to one object never reach another; no disposed check runs here.
        return new QueryOptionsImpl();
    }

    @Override
    public void queryItems(SyncList.QueryOptions queryOptions, SuccessListener<SyncListPaginator> listener) {
        checkDisposed("queryItems");
        // The options object goes to native code as is; its start position and page size were
        // already range-checked by its with... setters.
        nativeQueryItems(queryOptions, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void setTtl(int ttl, SuccessListener<Void> listener) {
        checkDisposed("setTtl");
        nativeSetTtl(ttl, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void setItemTtl(long index, int ttl, SuccessListener<Void> listener) {
        checkDisposed("setItemTtl");
        nativeSetItemTtl(index, ttl, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void removeList(SuccessListener<Void> listener) {
        checkDisposed("removeList");
        nativeRemoveList(new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void dispose() {
        // The check runs before the native release, so calling dispose twice throws instead of
        // freeing the native object a second time.
        checkDisposed("dispose");
        nativeDispose();
        // The handle is cleared and the flag set only after nativeDispose returns, so if it
        // throws, the object is not marked disposed.
        this.nativeHandle = 0;
        this.isDisposed = true;
    }

    /**
     * Chainable builder: each with... call changes this same instance and returns it, e.g.
     * queryOptions().withStartPosition(5).withPageSize(20) yields start 5, page 20, ASCENDING.
     */
    public static class QueryOptionsImpl implements QueryOptions {
        private long startPosition = 0;
        /**
         * Tells an explicit start of 0 apart from the default: withStartPosition(0) sets this flag
         * to true while startPosition stays 0.
         */
        private boolean startPositionSet = false;
        private QueryOrder queryOrder = QueryOrder.ASCENDING;
        private long pageSize = 100L;

        private QueryOptionsImpl() {
        }

        @Override
        public QueryOptions withStartPosition(long startPosition) {
            // Negative starts are rejected: withStartPosition(-1) throws IllegalArgumentException
            // and leaves the earlier start and flag unchanged.
            if (startPosition < 0L) {
                throw new IllegalArgumentException("Invalid start position " + startPosition + " requested");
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

        private long getStartPosition() {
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
     * Holds an item's index, data and update date in final fields set once; getData returns the
     * same JSONObject reference that the constructor received.
     */
    public static class ItemImpl implements Item {
        private final long index;
        private final JSONObject data;
        private final Date dateUpdated;

        public ItemImpl(long index, JSONObject data, Date dateUpdated) {
            this.index = index;
            this.data = data;
            this.dateUpdated = dateUpdated;
        }

        @Override
        public long getIndex() {
            return this.index;
        }

        @Override
        public JSONObject getData() {
            return this.data;
        }


        @Override
        public Date getDateUpdated() { return this.dateUpdated; }

        /**
         * Carries only a TTL in seconds; the private constructor means instances come from
         * withTtl, which SyncList.Item.Metadata.withTtl calls.
         */
        public static class MetadataImpl implements Metadata {
            private int ttl;

            private MetadataImpl(int ttl) {
                this.ttl = ttl;
            }

            public static Metadata withTtl(int ttl) {
                return new MetadataImpl(ttl);
            }
        }
    }

    /**
     * Shared guard; the method name ends up in the message, e.g. "Attempt to use a disposed object
     * in SyncList#addItem".
     */
    private void checkDisposed(String method) {
        if (isDisposed) {
            throw new IllegalStateException("Attempt to use a disposed object in SyncList#" + method);
        }
    }

    private native void nativeDispose();
    private native void nativeAddItem(JSONObject data, Item.Metadata metadata, SuccessListener<Item> listener);
    private native void nativeGetItem(long index, SuccessListener<Item> listener);
    private native void nativeSetItem(long index, JSONObject data, Item.Metadata metadata, SuccessListener<Item> listener);
    private native void nativeMutateItem(long index, SyncMutator mutator, Item.Metadata metadata, SuccessListener<Item> listener);
    private native void nativeRemoveItem(long index, SuccessListener<Void> listener);
    private native void nativeGetItems(SuccessListener<SyncListIterator> listener);
    private native void nativeQueryItems(QueryOptions options, SuccessListener<SyncListPaginator> listener);
    private native void nativeSetTtl(int ttl, SuccessListener<Void> listener);
    private native void nativeSetItemTtl(long index, int ttl, SuccessListener<Void> listener);
    private native void nativeRemoveList(SuccessListener<Void> listener);
    /**
     * These three getters call native code directly, with no disposed check.
     */
    public native String getSid();
    public native String getUniqueName();
    public native Date getDateUpdated();
}
