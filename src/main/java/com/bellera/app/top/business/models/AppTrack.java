package com.bellera.app.top.business.models;

/**
 * Row of table AppTrack: the usage and flow logs of one event.
 */
public class AppTrack {

    private String logId;
    private String eventType;
    private String flowLogs;
    private String systemLogs;
    private String logCat;
    private String createdDateAndTime;
    private String updatedDateAndTime;
    private String status;
    private String txnId;

    public int id;

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getFlowLogs() {
        return flowLogs;
    }

    public void setFlowLogs(String flowLogs) {
        this.flowLogs = flowLogs;
    }

    public String getSystemLogs() {
        return systemLogs;
    }

    public void setSystemLogs(String systemLogs) {
        this.systemLogs = systemLogs;
    }

    public String getLogCat() {
        return logCat;
    }

    public void setLogCat(String logCat) {
        this.logCat = logCat;
    }

    public String getCreatedDateAndTime() {
        return createdDateAndTime;
    }

    public void setCreatedDateAndTime(String createdDateAndTime) {
        this.createdDateAndTime = createdDateAndTime;
    }

    public String getUpdatedDateAndTime() {
        return updatedDateAndTime;
    }

    public void setUpdatedDateAndTime(String updatedDateAndTime) {
        this.updatedDateAndTime = updatedDateAndTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public int getId() {
        return id;
    }
}
