/*
 * Paging over SyncList items: hasNextPage and hasPreviousPage tell which requests make sense, and
 * results come back through Listener.
 */
package com.twilio.sync;

import java.util.ArrayList;

public interface SyncListPaginator {
    interface Listener {
        void onPageLoaded(SyncListPaginator syncListPaginator);
        void onError(ErrorInfo errorInfo);
    }
    boolean hasNextPage();
    boolean hasPreviousPage();
    void requestNextPage(Listener listener);
    void requestPreviousPage(Listener listener);
    ArrayList<SyncList.Item> getItems();
    long getPageSize();
}
