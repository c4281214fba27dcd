package com.renvalin.fateyandroid.custom.swipelib;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the open/closed state of SwipeRevealLayouts in a RecyclerView by item id, so a recycled
 * layout shows the state of the item it is bound to. With openOnlyOne, opening one layout closes
 * every other bound layout.
 */
public class ViewBinderHelper {
    private final Map<String, Integer> mapStates = Collections.synchronizedMap(new HashMap<String, Integer>());
    private final Map<String, SwipeRevealLayout> mapLayouts = Collections.synchronizedMap(new HashMap<String, SwipeRevealLayout>());
    private volatile boolean openOnlyOne = false;
    private final Object stateChangeLock = new Object();

    /**
     * Call from onBindViewHolder with the item's unique id.
     */
    public void bind(final SwipeRevealLayout swipeLayout, final String id) {
        // The layout is now showing this id; drop any other id it showed before.
        String oldId = null;
        for (Map.Entry<String, SwipeRevealLayout> entry : new HashMap<>(mapLayouts).entrySet()) {
            if (entry.getValue() == swipeLayout) {
                oldId = entry.getKey();
                break;
            }
        }
        if (oldId != null && !oldId.equals(id)) {
            mapLayouts.remove(oldId);
        }
        mapLayouts.put(id, swipeLayout);

        swipeLayout.setDragStateChangeListener(new SwipeRevealLayout.DragStateChangeListener() {
            @Override
            public void onDragStateChanged(int state) {
                mapStates.put(id, state);
                if (openOnlyOne && (state == SwipeRevealLayout.STATE_OPEN || state == SwipeRevealLayout.STATE_OPENING
                        || state == SwipeRevealLayout.STATE_DRAGGING)) {
                    closeOthers(id, swipeLayout);
                }
            }
        });

        if (!mapStates.containsKey(id)) {
            mapStates.put(id, SwipeRevealLayout.STATE_CLOSE);
            swipeLayout.close(false);
        } else {
            int state = mapStates.get(id);
            if (state == SwipeRevealLayout.STATE_CLOSE || state == SwipeRevealLayout.STATE_CLOSING
                    || state == SwipeRevealLayout.STATE_DRAGGING) {
                swipeLayout.close(false);
            } else {
                swipeLayout.open(false);
            }
        }
    }

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    private void closeOthers(String id, SwipeRevealLayout swipeLayout) {
        synchronized (stateChangeLock) {
            for (Map.Entry<String, SwipeRevealLayout> entry : new HashMap<>(mapLayouts).entrySet()) {
                if (!entry.getKey().equals(id) && entry.getValue() != swipeLayout) {
                    mapStates.put(entry.getKey(), SwipeRevealLayout.STATE_CLOSE);
                    if (!entry.getValue().isClosed()) {
                        entry.getValue().close(true);
                    }
                }
            }
        }
    }
}
