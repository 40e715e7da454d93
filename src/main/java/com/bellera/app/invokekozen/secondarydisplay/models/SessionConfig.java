package com.bellera.app.invokekozen.secondarydisplay.models;

/**
 * Settings of a display session; the session id is required.
 */
public class SessionConfig {
    private String sessionId;
    private boolean keepAwake;

    public SessionConfig(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() { return sessionId; }
    public boolean isKeepAwake() { return keepAwake; }
    public void setKeepAwake(boolean keepAwake) { this.keepAwake = keepAwake; }
}
