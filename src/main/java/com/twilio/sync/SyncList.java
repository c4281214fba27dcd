package com.twilio.sync;

import java.util.Date;

import org.json.JSONObject;

/**
 * Java view of a list; every operation reports its result asynchronously through a SuccessListener
 * instead of a return value.
 */
public interface SyncList {
    /**
     * TTL value meaning no expiry; setTtl documents 0 as infinite duration.
     */
    int INFINITE_DURATION = 0;

    interface Item {
        /**
         * Same value as the list-level constant, for use with Item.Metadata.withTtl.
         */
        int INFINITE_DURATION = 0;

        /**
         * Position of the item in the list; the same long index that getItem, setItem and
         * removeItem take.
         */
        long getIndex();
        JSONObject getData();

        Date getDateUpdated();

        /**
         * Metadata for a List Item:
         */
        interface Metadata {
            /**
             * Builds metadata that carries only a TTL in seconds. The returned object has no
             * accessors, so it is only passed into addItem, setItem or mutateItem.
             */
            static Metadata withTtl(int ttl) {
                return SyncListImpl.ItemImpl.MetadataImpl.withTtl(ttl);
            }
        }
    }
    /**
     * SyncList's unique string identifier.
     */
    String getSid();

    /**
     * SyncList's unique name.
     */
    String getUniqueName();

    /**
     * SyncList's last updated date.
     */
    Date getDateUpdated();

    // Interface for List's CRUD operations that can throw an exception.

    /**
     * Append a new item to the end of this SyncList.
     */
    void addItem(JSONObject item, SuccessListener<Item> onItemAdded);

    /**
     * Append an item with metadata to the end of this SyncList.
     */
    void addItem(JSONObject item, Item.Metadata metadata, SuccessListener<Item> onItemAdded);

    /**
     * Fetch an item with given item index.
     */
    void getItem(long index, SuccessListener<Item> success);

    /**
     * Set or overwrite item at index with a new value.
     */
    void setItem(long index, JSONObject value, SuccessListener<Item> success);

    /**
     * Set or overwrite item at index with a new value and item metadata.
     */
    void setItem(long index, JSONObject value, Item.Metadata metadata, SuccessListener<Item> success);

    /**
     * Mutate item at index with a new value.
     */
    void mutateItem(long index, SyncMutator mutator, SuccessListener<Item> success);

    /**
     * Mutate item at index with a new value and metadata.
     */
    void mutateItem(long index, SyncMutator mutator, Item.Metadata metadata, SuccessListener<Item> success);

    /**
     * Remove an item from given index.
     */
    void removeItem(long index, SuccessListener<Void> success);

    /**
     * Fetch an item SyncListIterator.
     */
    void getItems(SuccessListener<SyncListIterator> success);

    /**
     * Get default QueryOptions object for queryItems().
     * Its pageSize parameter is initialized with default value of 100.
     * Its queryOrder parameter is initialized with default value of QueryOrder.ASCENDING
     */
    SyncList.QueryOptions queryOptions();

    /**
     * Fetch a SyncListPaginator for a given QueryOptions.
     */
    void queryItems(SyncList.QueryOptions queryOptions, SuccessListener<SyncListPaginator> success);

    /**
     * Set Time-To-Live of this List.
     * Marks the List as ready to be removed
     * in case of inactivity for the time defined by ttl argument, measured in seconds.
     * Value of 0 means Infinite Duration.
     */
    void setTtl(int ttl, SuccessListener<Void> success);

    /**
     * Set Time-To-Live of a List Item.
     * Marks an Item as ready to be removed from list
     * in case of inactivity for the time defined by Ttl argument, measured in seconds.
     */
    void setItemTtl(long index, int ttl, SuccessListener<Void> success);

    /**
     * Removes this SyncList from SyncClient.
     */
    void removeList(SuccessListener<Void> success);

    /**
     * Conveys pagination parameters in a QueryItems request.
     */
    interface QueryOptions {
        /**
         * Sets Start Position in QueryItems.
         */
        QueryOptions withStartPosition(long startPosition);

        /**
         * Sets Query Order in QueryItems.
         */
        QueryOptions withQueryOrder(QueryOrder queryOrder);

        /**
         * Sets Page Size in QueryItems.
         */
        QueryOptions withPageSize(long pageSize);
    }

    /**
     * Each constant carries a fixed int code; getValue returns it, and QueryOptionsImpl hands it
     * on widened to long.
     */
    enum QueryOrder {
        ASCENDING(0),
        DESCENDING(1);

        private final int value;

        QueryOrder(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }

        /**
         * Linear search over the two constants. Any code other than 0 or 1 returns null, so
         * callers must handle null.
         */
        static QueryOrder fromInt(int value) {
            for (QueryOrder order: QueryOrder.values()) {
                if (order.getValue() == value) {
                    return order;
                }
            }
            return null;
        }
    }
}
