package com.bellera.app.top.uilayer.sdk;

/**
 * Result of a Tap-on-Phone registration handed to the calling app.
 */
public class DvPayResponse {

    private String message;
    private String sessionId;
    private String sessionExpireTime;
    private String sessionDate;
    private String ecomAuthToken;
    private String menuPassword;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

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

    public String getMenuPassword() {
        return menuPassword;
    }

    public void setMenuPassword(String menuPassword) {
        this.menuPassword = menuPassword;
    }
}
