package com.bellera.app.top.business.models;

/**
 * Row of table UserSdk: the Tap-on-Phone session handed to the calling app.
 */
public class UserSdk {

    private String sessionId;
    private String sessionExpireTime;
    private String sessionDate;
    private String ecomAuthToken;

    public int uid;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionExpireTime() {
        return sessionExpireTime;
    }

    public void setSessionExpireTime(String sessionExpireTime) {
        this.sessionExpireTime = sessionExpireTime;
    }

    public String getSessionDate() {
        return sessionDate;
    }

    public void setSessionDate(String sessionDate) {
        this.sessionDate = sessionDate;
    }

    public String getEcomAuthToken() {
        return ecomAuthToken;
    }

    public void setEcomAuthToken(String ecomAuthToken) {
        this.ecomAuthToken = ecomAuthToken;
    }
}
