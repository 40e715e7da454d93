/*
 * Mutable record of one scheduled settlement task: taskID, the flags isScheduled, readyToFire and
 * fired, a status String, retryCount with retryMint, and a run time held as taskHour, taskMint and
 * taskSec Strings. Every field is public, so the accessors are optional and nothing enforces an
 * order in which the flags are set.
 */
package com.bellera.app.top.business.models;

public class AutoSettlementInfo {
    /**
     * id has no getter or setter, so it is only read or written as a public field.
     */
    public int id;

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String taskID;
    public boolean isScheduled;
    public boolean readyToFire;
    public boolean fired;

    public boolean isScheduled() {
        return isScheduled;
    }

    /**
     * Bean introspection pairs isScheduled() with this setter as a property named scheduled, not
     * isScheduled.
     */
    public void setScheduled(boolean scheduled) {
        isScheduled = scheduled;
    }

    public boolean isReadyToFire() {
        return readyToFire;
    }

    public void setReadyToFire(boolean readyToFire) {
        this.readyToFire = readyToFire;
    }

    public boolean isFired() {
        return fired;
    }

    public void setFired(boolean fired) {
        this.fired = fired;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getRetryMint() {
        return retryMint;
    }

    public void setRetryMint(String retryMint) {
        this.retryMint = retryMint;
    }

    public String getTaskHour() {
        return taskHour;
    }

    public void setTaskHour(String taskHour) {
        this.taskHour = taskHour;
    }

    public String getTaskMint() {
        return taskMint;
    }

    public void setTaskMint(String taskMint) {
        this.taskMint = taskMint;
    }

    public String getTaskSec() {
        return taskSec;
    }

    public void setTaskSec(String taskSec) {
        this.taskSec = taskSec;
    }

    public String status;
    /**
     * Starts at 0; nothing here increments or limits it.
     */
    public int retryCount;
    public String retryMint;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String taskHour;
    public String taskMint;
    public String taskSec;


}
