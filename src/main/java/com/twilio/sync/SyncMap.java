package com.twilio.sync;

import java.util.Date;

import org.json.JSONObject;

/**
 * Java view of a map; every operation reports its result asynchronously through a listener instead
 * of a return value.
 */
public interface SyncMap {
    /**
     * TTL value meaning no expiry; setTtl and setItemTtl document 0 as infinite duration.
     */
    int INFINITE_DURATION = 0;

    interface Item {
        /**
         * Item-level copy of the same value, for use with Item.Metadata.withTtl.
         */
        int INFINITE_DURATION = 0;

        /**
         * Map items are addressed by a string key, unlike the long index of SyncList items.
         */
        String getKey();
        JSONObject getData();
        Date getDateUpdated();

        /**
         * Metadata for a Map Item:
         */
        interface Metadata {
            /**
             * Builds TTL-only metadata in seconds. It has no accessors and is only passed into
             * setItem or mutateItem.
             */
            static Metadata withTtl(int ttl) {
                return SyncMapImpl.ItemImpl.MetadataImpl.withTtl(ttl);
            }
        }
    }

    /**
     * SyncMaps's unique string identifier.
     */
    String getSid();

    /**
     * SyncMap's unique name.
     */
    String getUniqueName();

    /**
     * SyncMap's last updated date.
     */
    Date getDateUpdated();

    // Interface for Map's CRUD operations that can throw an exception.
    /**
     * Fetch an item from the SyncMap by given string key.
     */
    void getItem(String key, SuccessListener<Item> success);

    /**
     * Set or overwrite item at key with a new value.
     */
    void setItem(String key, JSONObject item, SuccessListener<Item> success);

    /**
     * Set or overwrite item at key with a new value and item metadata.
     */
    void setItem(String key, JSONObject item, Item.Metadata metadata, SuccessListener<Item> success);

    /**
     * Mutate item at key with a value defined by mutator.
     */
    void mutateItem(String key, SyncMutator mutator, SuccessListener<Item> success);

    /**
     * Mutate item at key with a value defined by mutator and with metadata.
     */
    void mutateItem(String key, SyncMutator mutator, Item.Metadata metadata, SuccessListener<Item> success);

    /**
     * Set Time-To-Live of a Map Item.
     * Marks an Item as ready to be removed from map
     * in case of inactivity for the time defined by Ttl argument, measured in seconds.
     * Value of 0 means Infinite Duration.
     */
    void setItemTtl(String key, int ttl, SuccessListener<Void> success);

    /**
     * Removes an item from SyncMap by given key.
     */
    void removeItem(String key, SuccessListener<Void> listener);

    /**
     * Fetch an item SyncMapIterator.
     */
    void getItems(SuccessListener<SyncMapIterator> listener);

    /**
     * Set Time-To-Live of a Map.
     * Marks a Map as ready to be removed in case of inactivity for the time defined by Ttl argument,
     * measured in seconds.
     * Value of 0 means Infinite Duration.
     */
    void setTtl(int ttl, SuccessListener<Void> success);

    /**
     * Get default QueryOptions object for queryItems().
     * Its pageSize parameter is initialized with default value of 100.
     * Its queryOrder parameter is initialized with default value of QueryOrder.ASCENDING
     */
    QueryOptions queryOptions();

    /**
     * Fetch a SyncMapPaginator for given QueryOptions.
     */
    void queryItems(QueryOptions options, SuccessListener<SyncMapPaginator> listener);

    /**
     * Remove a map from SyncClient.
     */
    void removeMap(SuccessListener<Void> listener);

    /**
     * Conveys pagination parameters in a QueryItems request.
     */
    interface QueryOptions {
        /**
         * Sets Start Position in QueryItems.
         */
        QueryOptions withStartPosition(String startPosition);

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
     * Same codes as SyncList.QueryOrder, but a separate type, so values of one cannot be passed
     * where the other is expected.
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
         * Returns null for any code other than 0 or 1.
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
