/*
 * Paging over SyncMap items: hasNextPage and hasPreviousPage tell which requests make sense, and
 * results come back through Listener.
 */
package com.twilio.sync;

import java.util.ArrayList;

public interface SyncMapPaginator {
    interface Listener {
        void onPageLoaded(SyncMapPaginator syncMapPaginator);
        void onError(ErrorInfo errorInfo);
    }
    boolean hasNextPage();
    boolean hasPreviousPage();
    void requestNextPage(Listener listener);
    void requestPreviousPage(Listener listener);
    ArrayList<SyncMap.Item> getItems();
    long getPageSize();
}
