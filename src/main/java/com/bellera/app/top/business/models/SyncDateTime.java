package com.bellera.app.top.business.models;

/**
 * Row of table SyncDateTime: when the next parameter sync is scheduled.
 */
public class SyncDateTime {

    private long scheduleTime;

    public int id;

    public long getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(long scheduleTime) {
        this.scheduleTime = scheduleTime;
    }
}
