package com.bellera.app.top.business.models;

/**
 * Row of table AsosLogs: a network event, when the network went down and the log text.
 */
public class AsosLogs {

    private String eventType;
    private String networkDownTime;
    private String logInfo;

    public int id;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getNetworkDownTime() {
        return networkDownTime;
    }

    public void setNetworkDownTime(String networkDownTime) {
        this.networkDownTime = networkDownTime;
    }

    public String getLogInfo() {
        return logInfo;
    }

    public void setLogInfo(String logInfo) {
        this.logInfo = logInfo;
    }
}
