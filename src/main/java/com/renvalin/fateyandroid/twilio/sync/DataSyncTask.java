/*
 * Holds a sync task code plus an optional flag for whether the task came from an outgoing call.
 */
package com.renvalin.fateyandroid.twilio.sync;

public class DataSyncTask {
    private int task;
    private Boolean isFromOutgoing;

    public DataSyncTask(int task) {
        this.task = task;
    }

    /**
     * The one-argument constructor leaves isFromOutgoing null, so getFromOutgoing can return null.
     */
    public DataSyncTask(int task, Boolean isFromOutgoing) {
        this.task = task;
        this.isFromOutgoing = isFromOutgoing;
    }

    public int getTask() {
        return task;
    }

    public void setTask(int task) {
        this.task = task;
    }

    public Boolean getFromOutgoing() {
        return isFromOutgoing;
    }

    public void setFromOutgoing(Boolean fromOutgoing) {
        isFromOutgoing = fromOutgoing;
    }
}
